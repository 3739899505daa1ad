/*
 * A node of the disc's tree: a file or a folder, shown by the name that it gets on the disc. A
 * folder's node holds a node for each of its entries and is never a leaf; the root has no file.
 */
import java.io.File;
import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;

public class DirTreeNode extends DefaultMutableTreeNode
{
    protected File file;


    public DirTreeNode(File f)
    {
	super(f == null ? "/" : f.getName());
	file = f;

	File[] l = (f == null) ? null : f.listFiles();
	if (l != null)
	{
	    Arrays.sort(l);
	    for (int i = 0; i < l.length; i++)
	    {
		add(new DirTreeNode(l[i]));
	    }
	}
    }


    public File getFile()
    {
	return file;
    }


    public boolean isExecutable()
    {
	return file.canExecute();
    }


    public boolean isLeaf()
    {
	return (file != null) && (!file.isDirectory());
    }
}
