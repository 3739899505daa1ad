/*
 * Base of the wizard dialogs: a modal dialog with Help, Back, Next and OK buttons that steps
 * through numbered pages. Subclasses build each page in enterState and its help in
 * enterHelpState, tell whether a page follows, and apply the choices on OK. Also looks up the
 * program's texts.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public abstract class SequenceDialog extends JDialog
{
    static ResourceBundle texts = ResourceBundle.getBundle("CDcreator");

    /**
     * The page shown, from 0.
     */
    protected int state = 0;
    protected boolean help = false;

    protected JButton helpButton;
    protected JButton backButton;
    protected JButton nextButton;
    protected JButton okButton;


    public SequenceDialog(String title)
    {
	super(CDcreator.mainWin, i18n(title), true);

	JPanel p = new JPanel();
	helpButton = createButton(p, "help");
	backButton = createButton(p, "back");
	nextButton = createButton(p, "next");
	okButton = createButton(p, "ok");
	getContentPane().add(p, BorderLayout.SOUTH);
	updateButtons();
    }


    private JButton createButton(JPanel p, String n)
    {
	JButton b = new JButton(i18n(n));
	b.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		pressed(e.getSource());
	    }
	});
	p.add(b);
	return b;
    }


    /**
     * The text of a key; a key that the texts lack comes back unchanged.
     */
    public static String i18n(String key)
    {
	try
	{
	    return texts.getString(key);
	}
	catch (MissingResourceException e)
	{
	    return key;
	}
    }


    /**
     * Help shows the page's help and a second press the page again; Next and Back change the
     * page; OK closes the dialog when apply accepts the choices.
     */
    private void pressed(Object b)
    {
	if (b == helpButton)
	{
	    help = !help;
	    if (help)
	    {
		enterHelpState(state);
		return;
	    }
	}
	else if (b == backButton)
	{
	    state--;
	}
	else if (b == nextButton)
	{
	    state++;
	}
	else
	{
	    if (apply()) dispose();
	    return;
	}

	help = false;
	enterState(state);
	updateButtons();
	pack();
    }


    private void updateButtons()
    {
	backButton.setEnabled(state > 0);
	nextButton.setEnabled(hasMore());
	okButton.setEnabled(!hasMore());
    }


    protected abstract boolean apply();

    protected abstract void enterHelpState(int h);

    protected abstract void enterState(int s);

    protected abstract boolean hasMore();
}
