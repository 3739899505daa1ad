/*
 * The main window: the tree of the disc's contents, with buttons to start a new project, add
 * files and folders to the disc's root and write them to the server.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

/**
 * Keeps one tree model whose root has no file. Add puts each chosen file or folder under that
 * root. Write adds up the sizes of the tree's files and hands the root to PutFiles on a thread of
 * its own. The other buttons and methods only start work: New project opens the wizard, and blank
 * and burnCopy each send one fixed command line through Command, which shows the server's reply.
 */
public class MainWin extends JFrame
{
    /**
     * The node of the boot image; PutFiles records its disc path.
     */
    public static DirTreeNode bootImageNode;

    protected DirTreeNode root = new DirTreeNode(null);
    /**
     * Changes go through the model and not through the root node, so that the JTree hears of them
     * and redraws.
     */
    protected DefaultTreeModel model = new DefaultTreeModel(root);


    public MainWin()
    {
	super(SequenceDialog.i18n("MainWin.title"));
	setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

	getContentPane().add(new JScrollPane(new JTree(model)), BorderLayout.CENTER);

	JPanel p = new JPanel();
	JButton b = new JButton(SequenceDialog.i18n("MainWin.newProject"));
	b.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		new NewProjectDialog(true).setVisible(true);
	    }
	});
	p.add(b);

	b = new JButton(SequenceDialog.i18n("MainWin.add"));
	b.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		JFileChooser c = new JFileChooser();
		c.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		c.setMultiSelectionEnabled(true);
		if (c.showOpenDialog(MainWin.this) != JFileChooser.APPROVE_OPTION) return;

		File[] f = c.getSelectedFiles();
		for (int i = 0; i < f.length; i++)
		{
		    // A folder's node reads its entries now, so files put into that folder later are not
		    // in the tree.
		    model.insertNodeInto(new DirTreeNode(f[i]), root, root.getChildCount());
		}
	    }
	});
	p.add(b);

	b = new JButton(SequenceDialog.i18n("MainWin.write"));
	b.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		int sizeInKB = 0;
		for (Enumeration n = root.depthFirstEnumeration(); n.hasMoreElements(); )
		{
		    File f = ((DirTreeNode) n.nextElement()).getFile();
		    if ((f != null) && (f.isFile()))
		    {
			// Each file is rounded up to whole KB: 1025 bytes give (1025 + 1023) / 1024 = 2, and 0
			// bytes give 0. Folders and the root add nothing.
			sizeInKB += (f.length() + 1023) / 1024;
		    }
		}
		new PutFiles(root, sizeInKB).start();
	    }
	});
	p.add(b);

	getContentPane().add(p, BorderLayout.SOUTH);
	setSize(500, 400);
    }


    public void blank()
    {
	new Command("blank").start();
    }


    public void burnCopy()
    {
	new Command("copyCD").start();
    }
}
