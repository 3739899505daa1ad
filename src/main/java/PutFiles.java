/*
 * Copies a local directory tree onto the server by sending text commands over the shared output
 * stream, each followed by raw file data where needed. run walks the tree through putTree, which
 * names each child, shortening long names first, and sends files through putFile; putFile uses
 * execute, which sends the command, streams the data with copy and checks the reply. Large files
 * are split into chunks whose size grows with the measured transfer rate. When enabled, an MD5
 * digest of each file is collected and written to a checksum file at the end. Unreadable files and
 * names over 64 bytes prompt the user, and the answers can apply to the rest of the run.
 */
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import netscape.security.PrivilegeManager;

public class PutFiles extends Command
{
    /**
     * Progress window, with its range in kilobytes of the session size.
     */
    PutDialog view = new PutDialog();

    protected DataOutputStream outStream;
    DirTreeNode CDRootNode;
    /**
     * The digest when checksums are on and null otherwise; every digest step checks for null
     * first.
     */
    MessageDigest MD5Sum;
    /**
     * Accumulates one "digest  path" line per file, sent as a file after the tree.
     */
    ByteArrayOutputStream MD5Sums;
    /**
     * Largest data block sent in one command; starts at 64 KiB and only grows.
     */
    long maxCommandDataSize = 64*1024;
    int sessionSizeKB;
    int transmittedKB;

    /**
     * Answers from the long-name and unreadable-file prompts; run resets the "all" and "always"
     * flags so they last for one transfer.
     */
    boolean doNotShorten = false;
    boolean ignoreUnreadable;
    boolean ignoreAllUnreadable;
    boolean shorten;
    boolean shortenAll;


    /**
     * Checksums are enabled only when Options.MD5File is set and the Netscape VM is not in use; if
     * MD5 is unavailable they are turned off.
     */
    public PutFiles(DirTreeNode treeRoot, int sessionSize)
    {
	outStream = CDcreator.outStream;
	CDRootNode = treeRoot;

	try
	{
	    if ((Options.MD5File) && (!CDcreator.isNetscapeVM()))
	    {
		MD5Sum = MessageDigest.getInstance("MD5");
		MD5Sums = new ByteArrayOutputStream();
	    }
	    else
	    {
		MD5Sum = null;
	    }
	}
	catch (NoSuchAlgorithmException e)
	{
	    MD5Sum = null;
	}

	// Display some kind of progress bar for the CDR
	sessionSizeKB = sessionSize;
	transmittedKB = 0;
    }


    /**
     * Writes each byte as two lowercase hex digits, high nibble first. Masking before the shift
     * avoids sign extension: the byte 0xAF gives 10 for 'a' and 15 for 'f', so "af".
     */
    static String bytesToHex(byte[] bytes)
    {
	String result = "";
	for (int i = 0; i < bytes.length; i++)
	{
	    int d = (bytes[i] & 0xf0) >> 4;
	    if (d < 10)
	    {
		d = '0' + d;
	    }
	    else
	    {
		d = 'a' + d - 10;
	    }
	    int e = bytes[i] & 0x0f;
	    if (e < 10)
	    {
		e = '0' + e;
	    }
	    else
	    {
		e = 'a' + e - 10;
	    }

	    result = result + (char) d + (char) e;
	}
	return result;
    }

    /**
     * Sends exactly len bytes from the stream, reading at most 64 KiB at a time and never more
     * than remains.
     */
    private void copy(InputStream iS, long len)
    		throws IOException
    {
	int bytesRead;
	long size = len;

	try
	{
	    for (size = len; size > 0; )
	    {
		int bufsize = 64*1024;	// buffer size for reading the file
		if (bufsize > size) 
		{
		    bufsize = (int)size;
		}

		byte buf[] = new byte[bufsize];
		bytesRead = iS.read(buf);
		if (bytesRead == -1)	// end of file encountered
		{
		    break;
		}

		outStream.write(buf, 0, bytesRead);
		if (MD5Sum != null)
		{
		    MD5Sum.update(buf, 0 ,bytesRead);
		}

		size -= bytesRead;
		// Progress rounds each read up to whole kilobytes, so a 1500-byte read counts as 2.
		transmittedKB += (bytesRead + 1023) / 1024;
		view.setProgress(transmittedKB);
	    }
	}
	finally  // fill remaining bytes with zero
	{
	    // Pads with zero bytes until len bytes are written, even if the file ended early or a read
	    // threw, so the server always receives the size announced in the command.
	    for (; size > 0; size--)
	    {
		outStream.write(0);
	    }			
	}
    }


    /*
     * try to shorten file names so that they are not longer than 64 characters
     */ 
    protected void editFileName(DirTreeNode dirNode, int pos)
    	    	throws Exception
    {
	to64Characters(dirNode, pos);
    }


    // Send a command to the server and check its result
    protected void execute(String cmd)
    	throws IOException, CommandError, Exception
    {
	outStream.writeBytes(cmd + "\n");
	readResult();

	if (!lastResultOK()) throw(new CommandError());
    }


    // Send a command followed by len bytes of data and adapt the chunk size
    // to the measured transfer rate
    protected void execute(String cmd, InputStream iS, long len)
    	throws IOException, CommandError, Exception
    {
	// Times the command, the data and the reply together, in milliseconds.
	long d = new Date().getTime();

	outStream.writeBytes(cmd + "\n");
	copy(iS, len);
	readResult();
	if (!lastResultOK()) throw(new CommandError());

	d = new Date().getTime() - d;
	// A zero duration is skipped to avoid dividing by zero.
	if (d > 0)
	{
	    // For 100000 bytes in 500 ms, bytesPerSecond is 200000; twice that, 400000, is rounded up
	    // to a multiple of 1024, giving 391 * 1024 = 400384 as the new chunk size.
	    long bytesPerSecond = 1000 * len / d;

	    if (2 * bytesPerSecond > maxCommandDataSize)
	    {
		maxCommandDataSize = 2 * bytesPerSecond;
		maxCommandDataSize = 1024 * ((maxCommandDataSize + 1023) / 1024);
		System.out.println("bytesPerSecond = " + bytesPerSecond);
	    }
	}
    }


    // Open a local file; ask the user what to do if it cannot be read
    FileInputStream open(File file)
    	    	throws Exception
    {
	// Returns null when the user chooses to skip the file, either now or for all later unreadable
	// files, and throws if the dialog is cancelled or closed.
	try
	{
	    return new FileInputStream(file);
	}
	catch (IOException e)
	{
	    if (ignoreAllUnreadable) return null;

	    final String name = file.getPath();

	    try
	    {
		ignoreUnreadable = false;

		// invokeAndWait shows the prompt on the event thread and blocks this worker until the user
		// answers.
		SwingUtilities.invokeAndWait(new Runnable()
		{
		    public void run()
		    {
			final String[] optionArray = 
			{
			    i18n("PutFiles.ignore"),
			    i18n("PutFiles.ignoreAll"),
			    i18n("cancel")
			};

			Container panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

			JComponent c;
			c = new JLabel(i18n("PutFiles.cannotRead"));
			c.setAlignmentX(0);
			panel.add(c);
			c = new JTextArea(name);
			c.setAlignmentX(0);
			((JTextArea)c).setEditable(false);
			panel.add(c);
			
			int result = JOptionPane.showOptionDialog(CDcreator.mainWin,
										panel,
										i18n("error"),
										JOptionPane.DEFAULT_OPTION,
										JOptionPane.ERROR_MESSAGE,
										null,
										optionArray,
										optionArray[0]);
			if (result == 0) ignoreUnreadable = true;
			else if (result == 1) ignoreAllUnreadable = true;
		    }
		});
	    }
	    catch (Exception ee)
	    {
	    }

	    if ((!ignoreUnreadable) && (!ignoreAllUnreadable))
	    {
		throw(new Exception("open cancelled"));
	    }
	}

	return null;	// in case ignoreUnreadable == true
    }


    // Write a file node from the directory tree to the server
    // using the "putFile" command
    protected void putFile(String parent, DirTreeNode fileNode)
    		throws IOException, CommandError, Exception
    {
	// The path starts with "/" because the root's own name is empty.
	File file = fileNode.getFile();
	String filename = parent + "/" + fileNode.toString();

	Version.showDebugInfo(1, filename + " " + file);
	view.setMessage(filename);

	// Files that already exist on the server are linked rather than uploaded.
	if (file instanceof ServerFile)
	{
	    execute("linkFile " + Command.spaceToEsc(file.getPath()) + " " +
		    Command.spaceToEsc(filename));
	}
	else
	{
	    long len = file.length();

	    FileInputStream iS = null;
	    // Empty files are not opened; copy with a length of zero reads nothing, so the null stream
	    // is never used.
	    if (len > 0)
	    {
		iS = open(file);
		if (iS == null) return;
	    }

	    try
	    {
		if (MD5Sum != null)
		{
		    MD5Sum.reset();
		}

		// Octal permissions, sent as "444", or "555" for executables; the timestamp is sent in
		// seconds.
		int mode = 0444;
		if (fileNode.isExecutable()) 
		{
		    mode |= 0111;
		}

		if (len <= maxCommandDataSize)
		{
		    execute("putFile " + Command.spaceToEsc(filename) + " " +
			    len + " " +
			    Integer.toOctalString(mode) + " " + 
			    (file.lastModified()/1000), 
			    iS, len);
		}
		else
		{
		    // Large files go as a start command, several continue chunks and an end command with mode
		    // and time. The chunk size can grow between chunks, since each execute re-measures the
		    // rate, and the loop checks cancel between chunks.
		    execute("putFileStart " + Command.spaceToEsc(filename));

		    while ((!cancel) && (len > 0))
		    {
			long nextChunk = maxCommandDataSize;
			if (nextChunk > len) nextChunk = len;

			execute("putFileContinue " + nextChunk, iS, nextChunk);
			len -= nextChunk;
		    }

		    execute("putFileEnd " + Integer.toOctalString(mode) + " " + (file.lastModified()/1000));
		}

		if (MD5Sum != null)
		{
		    // Line format is hex digest, two spaces and the path without its leading slash, as
		    // md5sum-style checkers read it.
		    String m = bytesToHex(MD5Sum.digest()) + "  " + filename.substring(1) + "\n";
	    
		    MD5Sums.write(m.getBytes("UTF-8"));
		}
	    }
	    finally
	    {
		if (iS != null)
		{
		    iS.close();
		}
	    }
	}

	view.setProgress(transmittedKB);

	// Counts every file handled here, whether linked or uploaded; the boot image's path is
	// recorded by node identity.
	State.numOfFiles++;
	if (fileNode == MainWin.bootImageNode)
	{
	    Options.bootImage = filename;
	}
    }


    // Go through the tree recursively and push all nodes to the server 
    void putTree (String parent, DirTreeNode node)
		throws IOException, CommandError, Exception
    {
	String name;
	// The root maps to an empty name so that children become "/child".
	if (parent.equals("/"))
	{
	    name = "";
	}
	else 
	{
	    name = parent + '/' + node.toString();
	}

	File file = node.getFile();
	// A server-side directory is linked as a whole and its children are not visited.
	if (file instanceof ServerFile)
	{
	    execute("linkFile " + Command.spaceToEsc(file.getPath()) + " " + Command.spaceToEsc(name));
	    return;
	}

	for (int i = 0; i < node.getChildCount(); i++)
	{
	    if (cancel) return;

	    // Shortening runs before the child is fetched so the possibly renamed node is used for the
	    // path.
	    editFileName(node, i);
	    DirTreeNode child = (DirTreeNode) node.getChildAt(i);
	    if (child.isLeaf())
	    {
		// Push out a file
		putFile(name, child);
	    } 
	    else 						// store directories with
	    {							// permission 555
		putTree(name, child);
	    }
	}

	// A directory is created after its contents, with mode 555; the root and nodes without a file
	// get no mkdir.
	if ((file != null) && (name.length() != 0))
	{
	    execCommand("mkdir " + Command.spaceToEsc(name) + " " + "555 " + (file.lastModified() / 1000));
	}
    }


    public void run()
    {
	view.setTitle(i18n("titlePutFiles"));
	view.setRange(0, sessionSizeKB);
	showDialog(view); 

	if (CDcreator.isNetscapeVM())
	{
	    try
	    {
		PrivilegeManager.enablePrivilege("UniversalFileRead");
	    }
	    catch (Exception e)
	    {
	    }
	}

	boolean error = false;
	doNotShorten = false;
	ignoreAllUnreadable = false;
	shortenAll = false;

	try
	{
	    putTree("/", CDRootNode);
	    // The checksum file is named from local time as YYYYMMDD_HHMM.md5 and placed in the root,
	    // and a verifier jar from the server is linked beside it.
	    if (MD5Sum != null)
	    {
		Calendar c = new GregorianCalendar();
		String name = Format.right(c.get(Calendar.YEAR), 4, '0') +
			   Format.right(c.get(Calendar.MONTH) - Calendar.JANUARY + 1, 2, '0') +
			   Format.right(c.get(Calendar.DAY_OF_MONTH), 2, '0') + "_" +
			   Format.right(c.get(Calendar.HOUR_OF_DAY), 2, '0') +
			   Format.right(c.get(Calendar.MINUTE), 2, '0') +  
			   ".md5";

		execute("putFile " + Command.spaceToEsc(name) + " " + MD5Sums.size() + " " + Integer.toOctalString(0444) + " " + (new Date().getTime()/1000), 
			new ByteArrayInputStream(MD5Sums.toByteArray()),
			MD5Sums.size());
		execute("linkFile " + Command.spaceToEsc("/Server/MD5Verify.jar") + " " + Command.spaceToEsc("/MD5Verify.jar"));
	    }
	}
	catch (IOException e)
	{
	    // Any failure sets status 2. Only a command error shows the server's last reply, after the
	    // progress window is hidden.
	    status = 2;
	    System.out.println("PutFiles: " + e);
	}
	catch (CommandError e)
	{
	    status = 2;
	    error = true;
	}
	catch (Exception e)
	{
	    status = 2;
	}
       
	hideDialog();

	if (error)
	{
	    showInfoWin(new JOptionPane(lastResult, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, okButton)
		    .createDialog(CDcreator.mainWin, i18n("error")));
	}

	super.run();  
    }


    /**
     * The limit counts UTF-8 bytes: maxlen is 64 less the extra bytes beyond one per character. A
     * 60-character name with five 2-byte characters takes 65 bytes, so maxlen is 59 and the name
     * is shortened.
     */
    private void to64Characters(DirTreeNode parent, int pos)
    		throws Exception
    {
	final DirTreeNode node = (DirTreeNode)parent.getChildAt(pos);
        final String name = node.toString();
	int l = name.length();

	int maxlen;    
	try
	{
	    maxlen = 64 - (name.getBytes("UTF-8").length - l);
	}
	catch (Exception e)
	{
	    maxlen = 64;
	}

	if (l <= maxlen) return;

	// No prompt once "ignore always" or "shorten all" was chosen earlier in this run.
	if ((!doNotShorten) && (!shortenAll))
	{
	    try
	    {
		shorten = false;

		SwingUtilities.invokeAndWait(new Runnable()
		{
		    public void run()
		    {
			final String[] optionArray = 
			{
			    i18n("PutFiles.shorten"),
			    i18n("PutFiles.shortenAll"),
			    i18n("PutFiles.ignore"),
			    i18n("PutFiles.ignoreAlways"),
			    i18n("cancel")
			};

			Container panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

			JComponent c;
			c = new JLabel(i18n("PutFiles.above64characters"));
			c.setAlignmentX(0);
			panel.add(c);
			c = new JTextArea(name);
			c.setAlignmentX(0);
			((JTextArea)c).setEditable(false);
			panel.add(c);
			
			c.setAlignmentX(0);
			panel.add(new JLabel(i18n("PutFiles.problem")));

			int result = JOptionPane.showOptionDialog(
					CDcreator.mainWin,
					panel,
					i18n("warning"),
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					optionArray,
					optionArray[0]);

			// Choices: 0 shortens this name, 1 shortens all names without asking, 2 or closing the
			// dialog skips this name, 3 skips all, and 4 sets both flags to signal cancel.
			if (result == 0) shorten = true;
			else if (result == 1) shortenAll = true;
			else if (result == 3) doNotShorten = true;
			else if (result == 4) 
			{
			    doNotShorten = shorten = true;
			}
		    }
		});
	    }
	    catch (Exception ee)
	    {
	    }
	}

	if ((shorten) && (doNotShorten))
	{
	    throw(new Exception("shorten cancelled"));
	}

	if ((!shorten) && (!shortenAll)) return;

	// A dot counts as the start of the suffix only within the last five characters; otherwise,
	// including when there is no dot, the suffix is empty. For "report.final.txt" (length 16) the
	// dot at 12 is kept, so the suffix is ".txt".
	int pnt = name.lastIndexOf('.');
	if (pnt < l-5)
	{
	    pnt = l;
	}
	int suffixLength = l - pnt;

	// The characters cut off take their extra bytes with them, so maxlen becomes the suffix and
	// as many leading characters as fit beside it in 64 bytes.
	String suffix = name.substring(pnt);
	maxlen = suffixLength;
	while ((name.substring(0, maxlen - suffixLength + 1) + suffix).getBytes("UTF-8").length <= 64)
	{
	    maxlen++;
	}

	/*
	 * A collision is very unlikely. Nevertheless be sure they do not occur
	 */
	for (int number = 1, len = 2; len <= maxlen; number *= 10, len++)
	{
	    for (int n = number; n < 10 * number; n++)
	    {
		String shortname = name.substring(0, maxlen - len - suffixLength) +
				   "~" + n +
				   suffix;
		int i;
		// The first candidate matching no sibling name is used; the node's own long name never
		// equals a candidate.
		for (i = 0; i < parent.getChildCount(); i++)
		{
		    if (parent.getChildAt(i).toString().equals(shortname))
		    {
			break;
		    }
		}
		if (i == parent.getChildCount())
		{
		    node.setUserObject(shortname);
		    return;
		}
	    }
	}
    }
}
