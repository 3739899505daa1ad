/*
 * The panel of one page of the new-project wizard.
 */
import javax.swing.JPanel;

public class NewProjectDialogPanel extends JPanel
{
    public NewProjectDialogPanel(NewProjectDialog dialog)
    {
	super();
    }
}
