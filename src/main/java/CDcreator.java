/*
 * The start of the program: connects to the disc-writing server given by host and port, shows
 * the main window and then the new-project wizard, which cannot be closed until a project is
 * chosen. Holds the connection and the settings that the rest of the program reads.
 */
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;

import javax.swing.SwingUtilities;

public class CDcreator
{
    public static MainWin mainWin;
    public static DataOutputStream outStream;
    /**
     * The server's reply lines, read by Command.readResult.
     */
    public static BufferedReader inStream;

    public static boolean audioCDSupport = true;
    public static boolean copySupport = true;
    public static boolean DVDplusRWSupport = true;


    public static void connect(String host, int port)
		throws IOException
    {
	Socket s = new Socket(host, port);
	outStream = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
	inStream = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
    }


    /**
     * A resource of the program, found on the class path.
     */
    public static URL getURL(String name)
    {
	return CDcreator.class.getClassLoader().getResource(name);
    }


    public static boolean isNetscapeVM()
    {
	return System.getProperty("java.vendor", "").startsWith("Netscape");
    }


    public static void main(String[] args)
		throws IOException
    {
	connect(args[0], Integer.parseInt(args[1]));

	SwingUtilities.invokeLater(new Runnable()
	{
	    public void run()
	    {
		mainWin = new MainWin();
		mainWin.setVisible(true);
		new NewProjectDialog(false).setVisible(true);
	    }
	});
    }
}
