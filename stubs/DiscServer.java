/*
 * Stand-in for the disc-writing server, for trying and testing the program on this machine:
 *     java -cp target/classes DiscServer PORT DIR
 * It listens on the loopback address, serves one connection after another and does each
 * command of the protocol on the folder DIR, which stands for the disc. It has no drive, so
 * copyCD copies nothing. It prints each command that it handles.
 */
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DiscServer
{
    File disc;
    InputStream in;
    /**
     * The file that putFileStart began and putFileContinue appends to.
     */
    File started;


    public static void main(String[] args)
		throws IOException
    {
	ServerSocket s = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
	for (;;)
	{
	    Socket c = s.accept();
	    DiscServer d = new DiscServer();
	    d.disc = new File(args[1]);
	    d.in = new BufferedInputStream(c.getInputStream());
	    try
	    {
		d.serve(c.getOutputStream());
	    }
	    catch (IOException e)
	    {
		System.out.println(e);
	    }
	    c.close();
	}
    }


    void serve(OutputStream out)
		throws IOException
    {
	for (String line; (line = readLine()) != null; )
	{
	    System.out.println(line);
	    String[] a = split(line);
	    String reply;
	    try
	    {
		reply = execute(a);
	    }
	    catch (EOFException e)
	    {
		throw e;
	    }
	    catch (Exception e)
	    {
		reply = a[0] + " failed: " + e;
	    }
	    out.write((reply + "\n").getBytes("ISO-8859-1"));
	    out.flush();
	}
    }


    String execute(String[] a)
		throws IOException
    {
	String c = a[0];
	if (c.equals("putFile"))
	{
	    File f = file(a[1]);
	    receive(f, Long.parseLong(a[2]), false);
	    finish(f, a[3], a[4]);
	}
	else if (c.equals("putFileStart"))
	{
	    started = file(a[1]);
	    receive(started, 0, false);
	}
	else if (c.equals("putFileContinue"))
	{
	    receive(started, Long.parseLong(a[1]), true);
	}
	else if (c.equals("putFileEnd"))
	{
	    finish(started, a[1], a[2]);
	}
	else if (c.equals("linkFile"))
	{
	    Path p = file(a[2]).toPath();
	    p.toFile().getParentFile().mkdirs();
	    Files.deleteIfExists(p);
	    Files.createSymbolicLink(p, Paths.get(a[1]));
	}
	else if (c.equals("mkdir"))
	{
	    File f = file(a[1]);
	    if (!f.isDirectory() && !f.mkdirs()) throw new IOException("cannot make " + f);
	    finish(f, a[2], a[3]);
	}
	else if (c.equals("blank"))
	{
	    delete(disc);
	}
	else if (c.equals("copyCD"))
	{
	    return "OK nothing copied: this stand-in has no drive";
	}
	else
	{
	    return "unknown command: " + c;
	}
	return "OK";
    }


    /**
     * A disc path, with or without its leading slash, in the disc's folder.
     */
    File file(String path)
    {
	return new File(disc, path);
    }


    /**
     * Reads len bytes of data into the file; they are read even when the file cannot be
     * written, so that the next command line is found.
     */
    void receive(File f, long len, boolean append)
		throws IOException
    {
	OutputStream o = null;
	IOException error = null;
	try
	{
	    f.getParentFile().mkdirs();
	    o = new FileOutputStream(f, append);
	}
	catch (IOException e)
	{
	    error = e;
	}

	byte[] buf = new byte[64*1024];
	while (len > 0)
	{
	    int n = in.read(buf, 0, (int) Math.min(buf.length, len));
	    if (n < 0) throw new EOFException();
	    if (o != null) o.write(buf, 0, n);
	    len -= n;
	}
	if (o != null) o.close();
	if (error != null) throw error;
    }


    /**
     * Gives the file the octal mode, plus the owner's write bit so that it can be replaced,
     * and the time in seconds.
     */
    static void finish(File f, String mode, String mtime)
		throws IOException
    {
	int m = Integer.parseInt(mode, 8) | 0200;
	PosixFilePermission[] all = PosixFilePermission.values();
	Set<PosixFilePermission> p = new HashSet<PosixFilePermission>();
	for (int i = 0; i < 9; i++)
	{
	    if ((m & (0400 >> i)) != 0) p.add(all[i]);
	}
	Files.setPosixFilePermissions(f.toPath(), p);
	f.setLastModified(Long.parseLong(mtime) * 1000);
    }


    /**
     * Deletes what the folder holds; links are deleted, not followed.
     */
    static void delete(File dir)
		throws IOException
    {
	File[] l = dir.listFiles();
	for (int i = 0; l != null && i < l.length; i++)
	{
	    if (!Files.isSymbolicLink(l[i].toPath()) && l[i].isDirectory()) delete(l[i]);
	    Files.delete(l[i].toPath());
	}
    }


    /**
     * One command line, without its newline; null at the end of the connection.
     */
    String readLine()
		throws IOException
    {
	ByteArrayOutputStream b = new ByteArrayOutputStream();
	int c;
	while (((c = in.read()) >= 0) && (c != '\n')) b.write(c);
	if ((c < 0) && (b.size() == 0)) return null;
	return b.toString("ISO-8859-1");
    }


    /**
     * The arguments of a command line: split on spaces, a backslash keeps the next character.
     */
    static String[] split(String line)
    {
	List<String> l = new ArrayList<String>();
	StringBuilder b = new StringBuilder();
	for (int i = 0; i < line.length(); i++)
	{
	    char c = line.charAt(i);
	    if ((c == '\\') && (i + 1 < line.length())) b.append(line.charAt(++i));
	    else if (c == ' ')
	    {
		l.add(b.toString());
		b.setLength(0);
	    }
	    else b.append(c);
	}
	l.add(b.toString());
	return l.toArray(new String[0]);
    }
}
