/*
 * Test helper: the stand-in server on a free loopback port with its disc folder, and finding the
 * program's windows, reading their texts and pressing their buttons.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class Gui
{
    static int port;
    static File disc;


    /**
     * Starts the server once and closes the program's earlier connection, as the server serves
     * one connection after another.
     */
    static int server()
		throws Exception
    {
	if (CDcreator.outStream != null) CDcreator.outStream.close();
	if (disc != null) return port;

	disc = Files.createTempDirectory("disc").toFile();
	ServerSocket s = new ServerSocket(0);
	port = s.getLocalPort();
	s.close();
	Thread t = new Thread(new Runnable()
	{
	    public void run()
	    {
		try
		{
		    DiscServer.main(new String[] { "" + port, disc.getPath() });
		}
		catch (IOException e)
		{
		}
	    }
	});
	t.setDaemon(true);
	t.start();
	for (;;)
	{
	    try
	    {
		new Socket("localhost", port).close();
		return port;
	    }
	    catch (IOException e)
	    {
		Thread.sleep(50);
	    }
	}
    }


    /**
     * Connects the program to the server, as CDcreator.main does.
     */
    static void connect()
		throws Exception
    {
	CDcreator.connect("localhost", server());
    }


    /**
     * Waits for a showing window with the title.
     */
    static Dialog window(String title)
		throws Exception
    {
	for (int i = 0; i < 200; i++)
	{
	    Window[] w = Window.getWindows();
	    for (int j = 0; j < w.length; j++)
	    {
		if ((w[j] instanceof Dialog) && (w[j].isShowing()) && (title.equals(((Dialog) w[j]).getTitle())))
		{
		    return (Dialog) w[j];
		}
	    }
	    Thread.sleep(50);
	}
	throw new AssertionError("no window " + title);
    }


    /**
     * All texts of the labels and text fields in c.
     */
    static String texts(Container c)
    {
	String s = "";
	Component[] a = c.getComponents();
	for (int i = 0; i < a.length; i++)
	{
	    if (a[i] instanceof JLabel) s += ((JLabel) a[i]).getText() + "\n";
	    if (a[i] instanceof JTextComponent)
	    {
		// The document's plain text, read under its lock: a page may still be loading.
		Document d = ((JTextComponent) a[i]).getDocument();
		try
		{
		    s += d.getText(0, d.getLength()) + "\n";
		}
		catch (BadLocationException e)
		{
		}
	    }
	    if (a[i] instanceof Container) s += texts((Container) a[i]);
	}
	return s;
    }


    static AbstractButton button(Container c, String text)
    {
	Component[] a = c.getComponents();
	for (int i = 0; i < a.length; i++)
	{
	    if ((a[i] instanceof AbstractButton) && (text.equals(((AbstractButton) a[i]).getText())))
	    {
		return (AbstractButton) a[i];
	    }
	    if (a[i] instanceof Container)
	    {
		AbstractButton b = button((Container) a[i], text);
		if (b != null) return b;
	    }
	}
	return null;
    }


    /**
     * Presses the button with the text on the event thread.
     */
    static void click(Container c, String text)
		throws Exception
    {
	final AbstractButton b = button(c, text);
	if (b == null) throw new AssertionError("no button " + text);
	SwingUtilities.invokeAndWait(new Runnable()
	{
	    public void run()
	    {
		b.doClick();
	    }
	});
    }
}
