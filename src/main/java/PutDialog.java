/*
 * The progress window of a transfer: the name of the file being sent, the progress in KB of the
 * session size, and a Cancel button that cancels the running command.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class PutDialog extends JDialog
{
    Command command;
    JLabel message = new JLabel(" ");
    JProgressBar bar = new JProgressBar();
    JButton cancelButton = new JButton(SequenceDialog.i18n("cancel"));


    public PutDialog()
    {
	super(CDcreator.mainWin);

	JPanel p = new JPanel(new BorderLayout(0, 10));
	p.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
	p.add(message, BorderLayout.NORTH);
	bar.setStringPainted(true);
	p.add(bar, BorderLayout.CENTER);
	cancelButton.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		command.cancel = true;
	    }
	});
	p.add(cancelButton, BorderLayout.SOUTH);
	getContentPane().add(p);
	setSize(450, 150);
    }


    public void setMessage(String s)
    {
	message.setText(s);
    }


    public void setProgress(int value)
    {
	bar.setValue(value);
	bar.setString(value + " KB / " + bar.getMaximum() + " KB");
    }


    public void setRange(int min, int max)
    {
	bar.setMinimum(min);
	bar.setMaximum(max);
    }
}
