/*
 * Builds and runs a three-page wizard for starting a new disc project: the first page picks a mode
 * (files, image, audio, copy or blank), the second picks the medium type, its size and what to do
 * when the disc is not empty, and a final page shows instructions. Both option boxes are built
 * once in the constructor and reused, so selections survive moving between pages. One shared
 * listener re-checks medium options whenever any button is clicked on the medium page. On finish,
 * apply writes the choices into the static Mode and Options settings, or starts a copy or blank
 * action on the main window.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

public class NewProjectDialog extends SequenceDialog
{
    protected JPanel panel;
    /**
     * Shared by every radio button created through createButton, so each click on any page runs
     * the same handler.
     */
    protected ActionListener eventHandler;

    protected JComponent modesBox;
    protected JRadioButton dataButton;
    protected JRadioButton imageButton;
    protected JRadioButton audioButton;
    protected JRadioButton copyButton;
    protected JRadioButton blankButton;

    protected JComponent mediumBox;
    protected JRadioButton CDRButton;
    protected JRadioButton CDRWButton;
    protected JRadioButton DVDPlusRWButton;
    protected JRadioButton MB650Button;
    protected JRadioButton MB700Button;
    protected JRadioButton MB800Button;
    protected JRadioButton MB4482Button;
    protected JRadioButton warnButton;
    protected JRadioButton overwriteButton;
    protected JRadioButton hideButton;
    protected JRadioButton addButton;


    /**
     * When canClose is false, the window's close button does nothing. The boxes must be built
     * before the handler is invoked and before entering state 0, because both touch the button
     * fields.
     */
    public NewProjectDialog(boolean canClose)
    {
	super("NewProjectDialog.title");

	if (!canClose)
	{
	    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}

	eventHandler = new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		// Choosing DVD+RW also selects the single DVD size, 4482 MB.
		if (e.getSource() == DVDPlusRWButton)
		{
		    MB4482Button.setSelected(true);
		}
	
		// Medium rules are only re-checked while the medium page is showing.
		if (state == 1)
		{
		    validateMediumBox();
		}
	    }
	};

	initModesBox();
	initMediumBox();
	// Runs the handler once with the dialog as source, so the DVD+RW branch is skipped and only
	// the page check applies.
	eventHandler.actionPerformed(new ActionEvent(this, 0, ""));

	enterState(0);
	pack();
    }


    /**
     * Maps the selected buttons onto Mode and Options and always returns true. Copy and blank
     * leave Mode.type unchanged and hand control to the main window after hiding the dialog.
     */
    protected boolean apply()
    {
	if (dataButton.isSelected()) 
	{
	    Mode.type = 1;
	    Mode.makeImage = true;
	}
	else if (imageButton.isSelected()) 
	{
	    Mode.type = 1;
	    Mode.makeImage = false;
	}
	else if (audioButton.isSelected())
	{
	    Mode.type = 0;
	}

	// CD sizes are only applied for CD-R or CD-RW; with DVD+RW the 4482 MB button is the one
	// expected to be selected.
	if ((CDRButton.isSelected()) || (CDRWButton.isSelected()))
	{
	    if (MB650Button.isSelected()) 
	    {
		Mode.setMedium("CD-R/RW 74");
	    }
	    else if (MB700Button.isSelected()) 
	    {
		Mode.setMedium("CD-R/RW 80");
	    }
	    else if (MB800Button.isSelected()) 
	    {
		Mode.setMedium("CD-R 90");
	    }
	}

	if (MB4482Button.isSelected()) 
	{
	    Mode.setMedium("DVD+RW");
	}

	// The three flags are set from mutually exclusive buttons, so choosing "add" leaves all three
	// false.
	Options.reset();
	Options.warnIfNotEmpty = warnButton.isSelected();
	Options.blankTOC = overwriteButton.isSelected();
	Options.hideContents = hideButton.isSelected();

	if (copyButton.isSelected())
	{
	    setVisible(false);
	    CDcreator.mainWin.burnCopy();
	}
	else if (blankButton.isSelected())
	{
	    setVisible(false);
	    CDcreator.mainWin.blank();
	}

	return true;
    }


    /**
     * Keys beginning with a dot get the class prefix, e.g. ".add" becomes "NewProjectDialog.add";
     * other keys are looked up unchanged. The button joins both the container and the group, so
     * only one button per group can be selected.
     */
    private JRadioButton createButton(JComponent c, ButtonGroup b, String n)
    {
	if (n.startsWith(".")) n = "NewProjectDialog" + n;
	String l = SequenceDialog.i18n(n);

	JRadioButton r = new JRadioButton(l);
	r.addActionListener(eventHandler);
	c.add(r);
	b.add(r);
	return r;
    }


    protected JComponent createHeader(String n)
    {
	if (n.startsWith(".")) n = "NewProjectDialog" + n;
	String s = SequenceDialog.i18n(n);

	// The label sits at the left and a separator fills the rest of the row, forming a section
	// heading.
	Box b = new Box(BoxLayout.X_AXIS);
	b.setAlignmentX(0.0f);

	JComponent c = new JLabel(s);
	c.setAlignmentY(0.5f);
	b.add(c);

	b.add(Box.createHorizontalStrut(5));

	c = new JSeparator();
	c.setAlignmentY(0);
	b.add(c);

	return b;
    }


    /**
     * Splits the translated text on "<br>" into one label per line. Tracing "a<br><br>b": the
     * first pass adds "a" and leaves "<br>b", the second finds the tag at index 0 and adds a
     * single-space label to keep the blank line, and the last part "b" is added after the loop.
     */
    protected JComponent createText(String n)
    {
	if (n.startsWith(".")) n = "NewProjectDialog" + n;
	String s = SequenceDialog.i18n(n);

	Box b = new Box(BoxLayout.Y_AXIS);
	b.setAlignmentX(0.0f);

	b.add(Box.createVerticalGlue());

	for (;;)
	{
	    int l = s.indexOf("<br>");
	    if (l < 0) break;
	    if (l == 0)
	    {
		b.add(new JLabel(" "));
	    }
	    else
	    {
		b.add(new JLabel(s.substring(0,l)));
	    }
	    s = s.substring(l+4);
	}

	b.add(new JLabel(s));
	b.add(Box.createVerticalGlue());
	return b;
    }


    /**
     * Help topic 0 shows the modes help page in a scrolling editor; any other topic shows a fixed
     * message. If loading the page throws, the panel is added empty.
     */
    protected void enterHelpState(int h)
    {
	if (panel != null)
	{
	    getContentPane().remove(panel);
	}
	validate();
	repaint();

	panel = new JPanel();
	panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	if (h == 0)
	{
	    try 
	    {
		JEditorPane helpPane = new JEditorPane(CDcreator.getURL("doc/NewProjectModesHelp.html"));
		helpPane.setEditable(false);
		JScrollPane s = new JScrollPane();
		s.getViewport().add(helpPane);
		panel.add(s);
	    }
	    catch (Exception e) 
	    {
	    }
	}
	else
	{
	    panel.add(new JLabel("no help available"));
	}

	getContentPane().add(panel, BorderLayout.CENTER);
	validate();
	repaint();
    }


    /**
     * Replaces the content panel with a new one for page s. Pages 0 and 1 reuse the prebuilt
     * boxes, page 2 shows text, and any other value shows a placeholder label.
     */
    protected void enterState(int s)
    {
	if (panel != null)
	{
	    getContentPane().remove(panel);
	}

	panel = new NewProjectDialogPanel(this);
	panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			
	if (s == 0)
	{
	    panel.add(modesBox);
	}
	else if (s == 1)
	{
	    // DVD+RW is offered only when DVD+RW support is enabled and the mode is neither audio nor
	    // copy.
	    DVDPlusRWButton.setEnabled(CDcreator.DVDplusRWSupport && 
		    			!audioButton.isSelected() && 
					!copyButton.isSelected());
	    // Appending is only possible for data projects, so entering this page with data mode
	    // selects "add" again.
	    if (dataButton.isSelected()) 
	    {
		addButton.setEnabled(true);
		addButton.setSelected(true);
	    }
	    else
	    {
		addButton.setEnabled(false);
	    }

	    validateMediumBox();
	    panel.add(mediumBox);
	}
	else if (s == 2)
	{
	    // Copy and blank need no further setup, so the last page shows a short continue message
	    // instead of the instructions.
	    if (copyButton.isSelected() || blankButton.isSelected())
	    {
		panel.add(createText("Press the OK button to continue!"));
	    }
	    else
	    {
		panel.add(createText("NewProjectDialog.instructions"));
	    }
	}
	else
	{
	    panel.add(new JLabel("state " + s));
	}

	getContentPane().add(panel, BorderLayout.CENTER);
	validate();
    }


    /**
     * Pages run 0, 1, 2; there is a next page while the current one is below 2.
     */
    protected boolean hasMore()
    {
	return state < 2;
    }


    /**
     * Defaults are CD-R, 74/650 MB and "add". Labels without a leading dot are passed to the
     * lookup as they are.
     */
    protected void initMediumBox()
    {
	Box b = new Box(BoxLayout.Y_AXIS);
	b.add(createHeader(".typeLabel"));
	JComponent a = new Box(BoxLayout.X_AXIS);
	a.setAlignmentX(0.0f);
	{
	    ButtonGroup x = new ButtonGroup();
	    CDRButton = createButton(a, x, "CD-R");
	    CDRButton.setSelected(true);
	    CDRWButton = createButton(a, x, "CD-RW");
	    DVDPlusRWButton = createButton(a, x, "DVD+RW");
	}
	b.add(a);
	b.add(Box.createVerticalStrut(10));

	b.add(createHeader(".mediumSize"));
	a = new Box(BoxLayout.X_AXIS);
	a.setAlignmentX(0.0f);
	{
	    ButtonGroup x = new ButtonGroup();
	    MB650Button     = createButton(a, x, "74/650 MB");
	    MB700Button     = createButton(a, x, "80/700 MB");
	    MB800Button     = createButton(a, x, "90/800 MB");
	    MB4482Button    = createButton(a, x, "4482 MB");
	    MB650Button.setSelected(true);
	}
	b.add(a);
	b.add(Box.createVerticalStrut(10));

	b.add(createHeader(".ifNotEmpty"));
	a = new Box(BoxLayout.Y_AXIS);
	a.setAlignmentX(0.0f);
	{
	    ButtonGroup x = new ButtonGroup();
	    warnButton      = createButton(a, x, ".warnIfNotEmpty");
	    overwriteButton = createButton(a, x, ".overwrite");
	    hideButton      = createButton(a, x, ".hide");
	    addButton       = createButton(a, x, ".add");
	    addButton.setSelected(true);
	}
	b.add(a);
	b.add(Box.createVerticalGlue());

	mediumBox = b;
    }


    /**
     * Data storage is the default mode. Audio and copy are disabled unless the matching support
     * flags are set, while blank is always enabled.
     */
    protected void initModesBox()
    {
	ButtonGroup x = new ButtonGroup();

	JComponent b = new JPanel();
	b.setLayout(new BoxLayout(b, BoxLayout.Y_AXIS));

	b.add(createHeader("NewProjectDialog.selectMode"));
	dataButton  = createButton(b, x, ".storeFiles");
	dataButton.setSelected(true);
	imageButton = createButton(b, x, ".imageCD");
	audioButton = createButton(b, x, ".audioCD");
	audioButton.setEnabled(CDcreator.audioCDSupport);
	copyButton  = createButton(b, x, ".copyCD");
	copyButton.setEnabled(CDcreator.copySupport);
	blankButton = createButton(b, x, ".blank");

	b.add(Box.createVerticalGlue());
	modesBox = b;
    }


    /**
     * Enables buttons from the current selection and moves the selection off any button that
     * became disabled. The pass repeats because a move changes what should be enabled: with DVD+RW
     * chosen while it is disabled, pass one switches to CD-R but 4482 MB was still enabled when
     * checked; pass two disables 4482 MB and selects 650 MB.
     */
    protected void validateMediumBox()
    {
	for (int i = 0; i < 3; i++)
	{
	    MB650Button.setEnabled(!DVDPlusRWButton.isSelected());
	    MB700Button.setEnabled(!DVDPlusRWButton.isSelected());
	    MB800Button.setEnabled(!DVDPlusRWButton.isSelected());
	    MB4482Button.setEnabled(DVDPlusRWButton.isSelected());
	    // Overwriting the table of contents is not offered for CD-R.
	    overwriteButton.setEnabled(!CDRButton.isSelected());
	    hideButton.setEnabled(dataButton.isSelected() && 
		    		  !DVDPlusRWButton.isSelected());
	    addButton.setEnabled(dataButton.isSelected());

	    if (DVDPlusRWButton.isSelected() && !DVDPlusRWButton.isEnabled())
	    {
		CDRButton.setSelected(true);
	    }
	    if (MB4482Button.isSelected() && !MB4482Button.isEnabled())
	    {
		MB650Button.setSelected(true);
	    }
	    if ((addButton.isSelected() && !addButton.isEnabled()) ||
		(overwriteButton.isSelected() && !overwriteButton.isEnabled()) ||
		(hideButton.isSelected() && !hideButton.isEnabled()))
	    {
		warnButton.setSelected(true);
	    }
	}
    }
}
