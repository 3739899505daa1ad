/*
 * Writing the disc's files through PutFiles against the stand-in server: the tree with chunks,
 * modes, times, links and checksums, the long-name and unreadable-file prompts, a refused
 * command and the progress window's Cancel.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Random;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class PutFilesTest
{
    File src;


    @Before
    public void connect()
		throws Exception
    {
	Gui.connect();
	// Options are static, so they are reset for each test: MD5File is on and no boot image is set.
	Options.reset();
	src = Files.createTempDirectory("src").toFile();
    }


    File file(String name, byte[] data)
		throws Exception
    {
	File f = new File(src, name);
	f.getParentFile().mkdirs();
	Files.write(f.toPath(), data);
	return f;
    }


    static DirTreeNode tree(File[] f)
    {
	DirTreeNode root = new DirTreeNode(null);
	for (int i = 0; i < f.length; i++) root.add(new DirTreeNode(f[i]));
	return root;
    }


    static Thread start(PutFiles p)
    {
	Thread t = new Thread(p);
	t.start();
	return t;
    }


    @Test
    public void writesTree()
		throws Exception
    {
	byte[] big = new byte[300000];
	new Random(1).nextBytes(big);
	file("my dir/big", big);
	file("my dir/a b.txt", "text\n".getBytes());
	file("my dir/run.sh", "echo\n".getBytes()).setExecutable(true);
	file("my dir/empty", new byte[0]);
	new File(src, "my dir/sub").mkdir();
	file("lib/x", "x".getBytes());
	File[] l = new File(src, "my dir").listFiles();
	// 1000000000000 ms is a whole second count, 1000000000 s. The server sets times in whole
	// seconds, so the later check can ask for an exact match.
	for (int i = 0; i < l.length; i++) l[i].setLastModified(1000000000000L);
	File[] md5 = Gui.disc.listFiles();
	// Earlier .md5 files are deleted, so that the one found after the run is this run's.
	for (int i = 0; i < md5.length; i++) if (md5[i].getName().endsWith(".md5")) md5[i].delete();

	// /Server/tool does not exist here and lib does, but both are ServerFiles, and so both become
	// links on the disc and not copies.
	PutFiles p = new PutFiles(tree(new File[] { new File(src, "my dir"), new ServerFile("/Server/tool"),
						    new ServerFile(new File(src, "lib").getPath()) }), 300);
	p.run();
	assertEquals(0, p.status);

	File d = new File(Gui.disc, "my dir");
	assertArrayEquals(big, Files.readAllBytes(new File(d, "big").toPath()));
	assertEquals("text\n", new String(Files.readAllBytes(new File(d, "a b.txt").toPath())));
	assertEquals(0, new File(d, "empty").length());
	assertTrue(new File(d, "sub").isDirectory());
	Set e = Files.getPosixFilePermissions(new File(d, "run.sh").toPath());
	assertTrue(e.contains(PosixFilePermission.OTHERS_EXECUTE));
	e = Files.getPosixFilePermissions(new File(d, "a b.txt").toPath());
	assertFalse(e.contains(PosixFilePermission.OTHERS_EXECUTE));
	assertEquals(1000000000000L, new File(d, "big").lastModified());
	assertEquals(Paths.get("/Server/tool"), Files.readSymbolicLink(new File(Gui.disc, "tool").toPath()));
	assertEquals(new File(src, "lib").toPath(), Files.readSymbolicLink(new File(Gui.disc, "lib").toPath()));
	assertEquals(Paths.get("/Server/MD5Verify.jar"), Files.readSymbolicLink(new File(Gui.disc, "MD5Verify.jar").toPath()));

	md5 = Gui.disc.listFiles();
	String m = null;
	for (int i = 0; i < md5.length; i++) if (md5[i].getName().endsWith(".md5")) m = md5[i].getName();
	assertTrue(m.matches("\\d{8}_\\d{4}\\.md5"));
	// Four lines are expected, and the test sends four regular files: big, a b.txt, run.sh and
	// empty.
	assertEquals(4, Files.readAllLines(new File(Gui.disc, m).toPath()).size());
	// md5sum -c, run in the disc folder, reads each listed file and exits with 0 only when all of
	// them match.
	Process c = new ProcessBuilder("md5sum", "-c", m).directory(Gui.disc).inheritIO().start();
	assertEquals(0, c.waitFor());
    }


    @Test
    public void longNamePrompt()
		throws Exception
    {
	String x = "";
	for (int i = 0; i < 70; i++) x += "x";
	File f = file(x + ".txt", "long".getBytes());

	Thread t = start(new PutFiles(tree(new File[] { f }), 1));
	Dialog w = Gui.window("Warning");
	assertTrue(Gui.texts(w).contains(x + ".txt"));
	Gui.click(w, "Shorten");
	t.join();
	// The 74-character name is cut to its last 58 characters plus ~1.txt, which makes 64
	// characters in all.
	assertEquals("long", new String(Files.readAllBytes(new File(Gui.disc, x.substring(12) + "~1.txt").toPath())));

	// Three-byte characters: the name is cut so that it fits in 64 bytes with "~1.txt".
	String y = "";
	for (int i = 0; i < 30; i++) y += "\u65e5";
	DirTreeNode root = tree(new File[] { file(y + ".txt", "y".getBytes()) });
	t = start(new PutFiles(root, 1));
	Gui.click(Gui.window("Warning"), "Shorten");
	t.join();
	// The shortened name also replaces the node's name in the tree.
	assertEquals(y.substring(12) + "~1.txt", root.getChildAt(0).toString());

	PutFiles p = new PutFiles(tree(new File[] { f }), 1);
	t = start(p);
	Gui.click(Gui.window("Warning"), "Cancel");
	t.join();
	// Cancel at the prompt fails the whole command with status 2.
	assertEquals(2, p.status);
    }


    @Test
    public void unreadableFilePrompt()
		throws Exception
    {
	// This file is never created on disk, but its length claims 10 bytes, so reading it fails.
	File f = new File(src, "gone")
	{
	    public long length()
	    {
		return 10;
	    }
	};
	file("after", "a".getBytes());

	PutFiles p = new PutFiles(tree(new File[] { f, new File(src, "after") }), 1);
	Thread t = start(p);
	Dialog w = Gui.window("Error");
	assertTrue(Gui.texts(w).contains("This file cannot be read:"));
	Gui.click(w, "Ignore");
	t.join();
	// Ignore skips the file and goes on with the next one, so the command still succeeds.
	assertEquals(0, p.status);
	assertFalse(new File(Gui.disc, "gone").exists());
	assertTrue(new File(Gui.disc, "after").exists());

	p = new PutFiles(tree(new File[] { f }), 1);
	t = start(p);
	Gui.click(Gui.window("Error"), "Cancel");
	t.join();
	assertEquals(2, p.status);
    }


    @Test
    public void refusedCommandShowsReply()
		throws Exception
    {
	// A folder named taken on the disc makes the server fail to open the file. The server still
	// reads the data and replies "putFile failed" with the reason.
	new File(Gui.disc, "taken").mkdir();
	PutFiles p = new PutFiles(tree(new File[] { file("taken", "t".getBytes()) }), 1);
	Thread t = start(p);
	Dialog w = Gui.window("Error");
	assertTrue(Gui.texts(w).contains("putFile failed"));
	Gui.click(w, "OK");
	t.join();
	assertEquals(2, p.status);
    }


    @Test
    public void cancelStopsBetweenFiles()
		throws Exception
    {
	String x = "";
	// A 70-character name raises the long-name warning, which keeps PutFiles waiting while the
	// progress window's Cancel is pressed.
	for (int i = 0; i < 70; i++) x += "c";
	PutFiles p = new PutFiles(tree(new File[] { file(x, "c".getBytes()), file("later", "l".getBytes()) }), 1);
	Thread t = start(p);
	Dialog w = Gui.window("Warning");
	Gui.click(Gui.window("Writing files to the server"), "Cancel");
	Gui.click(w, "Ignore");
	t.join();
	// Ignore keeps the long name, and the cancel flag is seen before the next file, so later is
	// never sent.
	assertTrue(new File(Gui.disc, x).exists());
	assertFalse(new File(Gui.disc, "later").exists());
    }
}
