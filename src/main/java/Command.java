/*
 * A command to the server, run on its own thread. With a command line of its own, run sends it
 * and shows the server's reply; subclasses such as PutFiles send their commands through
 * execCommand and readResult and call run at their end. It is a Runnable, not a Thread, so
 * that State in a subclass is the program's State and not Thread.State.
 */
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class Command implements Runnable
{
    /**
     * The options of a one-button message window.
     */
    static Object[] okButton = { i18n("ok") };

    /**
     * Set by the progress window's Cancel button.
     */
    public volatile boolean cancel = false;
    /**
     * 2 when the command failed.
     */
    public int status = 0;
    /**
     * The server's last reply line.
     */
    public String lastResult;

    protected String command;
    protected PutDialog dialog;


    public Command()
    {
    }


    public Command(String cmd)
    {
	command = cmd;
    }


    /**
     * Runs the command on a thread of its own.
     */
    public void start()
    {
	new Thread(this).start();
    }


    public void execCommand(String cmd)
		throws IOException
    {
	CDcreator.outStream.writeBytes(cmd + "\n");
	readResult();
    }


    /**
     * Hides the progress window shown by showDialog.
     */
    protected void hideDialog()
    {
	SwingUtilities.invokeLater(new Runnable()
	{
	    public void run()
	    {
		dialog.dispose();
	    }
	});
    }


    static String i18n(String key)
    {
	return SequenceDialog.i18n(key);
    }


    public boolean lastResultOK()
    {
	return (lastResult != null) && (lastResult.startsWith("OK"));
    }


    /**
     * Sends what is written so far and reads the server's reply line.
     */
    public String readResult()
		throws IOException
    {
	CDcreator.outStream.flush();
	lastResult = CDcreator.inStream.readLine();
	if (lastResult == null) throw(new IOException("connection closed"));
	return lastResult;
    }


    public void run()
    {
	if (command == null) return;

	try
	{
	    execCommand(command);
	}
	catch (IOException e)
	{
	    lastResult = e.toString();
	}

	if (!lastResultOK()) status = 2;

	showInfoWin(new JOptionPane(lastResult,
				    lastResultOK() ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE,
				    JOptionPane.DEFAULT_OPTION, null, okButton)
		    .createDialog(CDcreator.mainWin, i18n(lastResultOK() ? "information" : "error")));
    }


    /**
     * Shows the progress window without waiting; its Cancel button cancels this command.
     */
    protected void showDialog(final PutDialog d)
    {
	dialog = d;
	d.command = this;
	SwingUtilities.invokeLater(new Runnable()
	{
	    public void run()
	    {
		d.setLocationRelativeTo(CDcreator.mainWin);
		d.setVisible(true);
	    }
	});
    }


    /**
     * Shows a modal message and waits until it is closed.
     */
    protected void showInfoWin(final JDialog d)
    {
	try
	{
	    SwingUtilities.invokeAndWait(new Runnable()
	    {
		public void run()
		{
		    d.setVisible(true);
		    d.dispose();
		}
	    });
	}
	catch (Exception e)
	{
	}
    }


    /**
     * Puts a backslash before each space and backslash, so that the argument stays one.
     */
    public static String spaceToEsc(String s)
    {
	StringBuffer b = new StringBuffer();
	for (int i = 0; i < s.length(); i++)
	{
	    char c = s.charAt(i);
	    if ((c == ' ') || (c == '\\')) b.append('\\');
	    b.append(c);
	}
	return b.toString();
    }
}
