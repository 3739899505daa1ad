/*
 * The new-project wizard: the program's start with blanking a disc, the choices that OK
 * applies, the medium rules and the help pages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.junit.Test;

public class NewProjectDialogTest
{
    NewProjectDialog dialog;


    NewProjectDialog create()
		throws Exception
    {
	// The dialog is built on the event thread but never shown, so no modal loop holds the event
	// thread. doClick fires the buttons of a hidden window as well.
	SwingUtilities.invokeAndWait(new Runnable()
	{
	    public void run()
	    {
		dialog = new NewProjectDialog(true);
	    }
	});
	return dialog;
    }


    @Test
    public void startShowsWizardAndBlanksDisc()
		throws Exception
    {
	int port = Gui.server();
	// A folder on the disc gives blank something to delete, and the last check expects the disc's
	// folder to be empty.
	new File(Gui.disc, "old").mkdir();
	CDcreator.main(new String[] { "localhost", "" + port });

	Dialog w = Gui.window("New project");
	assertEquals(WindowConstants.DO_NOTHING_ON_CLOSE, ((JDialog) w).getDefaultCloseOperation());
	assertTrue(CDcreator.mainWin.isShowing());
	Gui.click(w, "Blank a rewritable disc");
	Gui.click(w, "Next >");
	Gui.click(w, "Next >");
	assertTrue(Gui.texts(w).contains("Press the OK button to continue!"));
	Gui.click(w, "OK");

	// The wizard is already closed when blank's reply shows up. Pressing OK on that message lets
	// the command's thread finish.
	Dialog info = Gui.window("Information");
	assertFalse(w.isShowing());
	Gui.click(info, "OK");
	assertEquals(0, Gui.disc.list().length);
    }


    @Test
    public void okAppliesChoices()
		throws Exception
    {
	NewProjectDialog d = create();
	Gui.click(d, "Write a disc image file");
	Gui.click(d, "Next >");
	Gui.click(d, "CD-RW");
	Gui.click(d, "80/700 MB");
	Gui.click(d, "Overwrite it");
	Gui.click(d, "Next >");
	// Going back and then forward again must not reset the choices on the second page.
	Gui.click(d, "< Back");
	assertTrue(d.overwriteButton.isSelected());
	Gui.click(d, "Next >");
	assertTrue(Gui.texts(d).contains("\"Write\" sends them to the server."));
	Gui.click(d, "OK");

	// 80/700 MB on a CD-RW gives CD-R/RW 80, and Overwrite it sets blankTOC and clears the other
	// two choices for a disc that is not empty.
	assertEquals(1, Mode.type);
	assertFalse(Mode.makeImage);
	assertEquals("CD-R/RW 80", Mode.medium);
	assertTrue(Options.blankTOC);
	assertFalse(Options.warnIfNotEmpty);
	assertFalse(Options.hideContents);
    }


    @Test
    public void mediumRules()
		throws Exception
    {
	NewProjectDialog d = create();
	Gui.click(d, "Next >");
	// With the first page's defaults, Overwrite starts disabled.
	assertFalse(d.overwriteButton.isEnabled());
	// A choice that becomes disabled moves to warn.
	Gui.click(d, "Hide its contents");
	Gui.click(d, "DVD+RW");
	assertTrue(d.MB4482Button.isSelected());
	assertFalse(d.MB650Button.isEnabled());
	assertFalse(d.hideButton.isEnabled());
	assertFalse(d.hideButton.isSelected());
	Gui.click(d, "Overwrite it");
	Gui.click(d, "CD-R");
	assertFalse(d.overwriteButton.isSelected());
	assertTrue(d.warnButton.isSelected());
	Gui.click(d, "< Back");

	// Audio offers neither DVD+RW nor "add": the choices move to CD-R, 74/650 MB and warn.
	Gui.click(d, "Make an audio CD");
	Gui.click(d, "Next >");
	assertFalse(d.DVDPlusRWButton.isEnabled());
	assertTrue(d.CDRButton.isSelected());
	assertTrue(d.MB650Button.isSelected());
	assertTrue(d.warnButton.isSelected());
	Gui.click(d, "Next >");
	Gui.click(d, "OK");
	assertEquals(0, Mode.type);
	assertEquals("CD-R/RW 74", Mode.medium);
    }


    @Test
    public void helpShowsPageAndReturns()
		throws Exception
    {
	NewProjectDialog d = create();
	Gui.click(d, "Help");
	// The editor loads the help page on a thread of its own.
	for (int i = 0; (i < 100) && (!Gui.texts(d).contains("Kinds of project")); i++) Thread.sleep(50);
	assertTrue(Gui.texts(d).contains("Kinds of project"));
	// While help is shown, the page's own buttons are gone.
	assertNull(Gui.button(d, "Store files on a disc"));
	Gui.click(d, "Help");
	assertNotNull(Gui.button(d, "Store files on a disc"));

	Gui.click(d, "Next >");
	Gui.click(d, "Help");
	// The second page has no help of its own, and a second press of Help brings the page back.
	assertTrue(Gui.texts(d).contains("no help available"));
	Gui.click(d, "Help");
	assertNotNull(Gui.button(d, "DVD+RW"));
    }
}
