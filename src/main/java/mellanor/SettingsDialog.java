/*
 * Builds a modal, undecorated settings dialog with five tabs (General, Duplicates, Attachments,
 * Display and Licence) whose widgets mirror the fields of a Settings object. The constructor
 * creates and lays out every widget, then fills the preferred-calendar combo from
 * CalendarRegistry, keeping two parallel lists so that a combo index maps back to a calendar id.
 * loadSettings must run before saveSettings: it keeps the Settings reference and copies each value
 * into a widget. saveSettings checks the attachment tag, writes every widget back into that same
 * object, notifies the registered listeners, refreshes MellaNor and hides the dialog.
 * resetDefaults changes only widgets, so nothing is stored until a save succeeds.
 */
package mellanor;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

/**
 * Save and closeDialog hide the dialog with setVisible(false) rather than disposing it, so one
 * instance can be shown again; widget state carries over between showings until loadSettings or
 * resetDefaults overwrites it.
 */
public final class SettingsDialog extends JDialog
{
   /**
    * Assigned by loadSettings and written in place by saveSettings; it stays null until
    * loadSettings runs, so saveSettings needs loadSettings to have been called first.
    */
   private Settings settings;
   /**
    * Display names for the preferred-calendar combo, filled once in the constructor in the same
    * order as calendarIds.
    */
   private final List calendarNames = new ArrayList();
   /**
    * Calendar ids parallel to calendarNames: saveSettings turns the combo's selected index i into
    * calendarIds[i], and loadSettings finds the index to select by looking the stored id up here.
    */
   private final List calendarIds = new ArrayList();
   /**
    * Receivers of handle, called in the order they were added; an ArrayList keeps
    * duplicates, so a listener added twice is notified twice per save.
    */
   private List listeners = new ArrayList();
   private JCheckBox debugModeBox;
   private JCheckBox disconnectOnQuitBox;
   private JCheckBox quitWhenClosedBox;
   private JCheckBox matchBusyBox;
   private JCheckBox matchCalendarBox;
   private JCheckBox matchDescriptionsBox;
   private JCheckBox matchGuestsBox;
   private JCheckBox matchLocationsBox;
   private JCheckBox matchPrivacyBox;
   private JCheckBox matchRepeatRuleBox;
   private JCheckBox matchStartDatesBox;
   private JCheckBox matchTitlesBox;
   private JCheckBox removeFiltersBox;
   private JCheckBox showHintsBox;
   private JCheckBox showWarningsBox;
   private JCheckBox replaceTagBox;
   private JTextField registeredEmailField;
   private JPasswordField invoiceIdField;
   private JComboBox themeCombo;
   private JCheckBox guestsOnCopyBox;
   private JCheckBox attendeesOnCopyBox;
   private JSpinner fontSizeSpinner;
   private JCheckBox popupEditorsBox;
   private JButton saveButton;
   private JButton cancelButton;
   private JButton resetButton;
   private JComboBox preferredCalendarCombo;
   private JLabel registeredEmailLabel;
   private JLabel fontSizeLabel;
   private JLabel rowHeightLabel;
   private JLabel invoiceIdLabel;
   private JLabel preferredCalendarLabel;
   private JLabel licenceRestartLabel;
   private JLabel displayRestartLabel;
   private JLabel replaceTagLabel;
   private JLabel currentThemeLabel;
   private JLabel attachmentTagLabel;
   private JLabel replaceTagWithLabel;
   private JPanel mainPanel;
   private JPanel duplicatesPanel;
   private JPanel generalPanel;
   private JPanel displayPanel;
   private JPanel licencePanel;
   private JPanel attachmentsPanel;
   private JScrollPane attachmentsScrollPane;
   private JTabbedPane tabbedPane;
   private JTextArea attachmentsTextArea;
   private JCheckBox guestsOnMoveBox;
   private JSpinner rowHeightSpinner;
   private JTextField tagReplacementField;
   private JTextField attachmentTagField;

   /**
    * Creates every widget first, then configures and lays out each tab, packs, and finally loads
    * the calendar choices; checkbox and text values stay at Swing defaults until loadSettings or
    * resetDefaults sets them.
    */
   public SettingsDialog(Frame parent, boolean modal)
   {
      // Passing true to JDialog makes the dialog modal, so a caller's setVisible(true) blocks
      // until the dialog is hidden.
      super(parent, true);
        mainPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        generalPanel = new JPanel();
        showWarningsBox = new JCheckBox();
        showHintsBox = new JCheckBox();
        quitWhenClosedBox = new JCheckBox();
        removeFiltersBox = new JCheckBox();
        disconnectOnQuitBox = new JCheckBox();
        debugModeBox = new JCheckBox();
        guestsOnCopyBox = new JCheckBox();
        attendeesOnCopyBox = new JCheckBox();
        guestsOnMoveBox = new JCheckBox();
        popupEditorsBox = new JCheckBox();
        duplicatesPanel = new JPanel();
        matchTitlesBox = new JCheckBox();
        matchDescriptionsBox = new JCheckBox();
        matchLocationsBox = new JCheckBox();
        matchStartDatesBox = new JCheckBox();
        matchGuestsBox = new JCheckBox();
        matchRepeatRuleBox = new JCheckBox();
        matchBusyBox = new JCheckBox();
        matchPrivacyBox = new JCheckBox();
        matchCalendarBox = new JCheckBox();
        preferredCalendarCombo = new JComboBox();
        preferredCalendarLabel = new JLabel();
        attachmentsPanel = new JPanel();
        replaceTagLabel = new JLabel();
        replaceTagBox = new JCheckBox();
        attachmentsScrollPane = new JScrollPane();
        attachmentsTextArea = new JTextArea();
        attachmentTagLabel = new JLabel();
        attachmentTagField = new JTextField();
        replaceTagWithLabel = new JLabel();
        tagReplacementField = new JTextField();
        displayPanel = new JPanel();
        themeCombo = new JComboBox();
        displayRestartLabel = new JLabel();
        fontSizeSpinner = new JSpinner();
        currentThemeLabel = new JLabel();
        fontSizeLabel = new JLabel();
        rowHeightSpinner = new JSpinner();
        rowHeightLabel = new JLabel();
        licencePanel = new JPanel();
        registeredEmailField = new JTextField();
        registeredEmailLabel = new JLabel();
        invoiceIdLabel = new JLabel();
        invoiceIdField = new JPasswordField();
        licenceRestartLabel = new JLabel();
        saveButton = new JButton();
        cancelButton = new JButton();
        resetButton = new JButton();

        // Closing the window disposes the dialog, while saving and closeDialog only hide it;
        // because the dialog is undecorated it has no title-bar close button.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setUndecorated(true);
        setResizable(false);

        tabbedPane.setToolTipText("Adjust the row heights of the main Events list");
        // Odd-indexed columns of 20 px and rows of 15 px act as fixed spacers, so widgets sit only
        // at even gridx and gridy values 0, 2 and 4, giving a three-by-three grid with fixed gaps
        // between cells.
        GridBagLayout generalPanelLayout = new GridBagLayout();
        generalPanelLayout.columnWidths = new int[]{0, 20, 0, 20, 0};
        generalPanelLayout.rowHeights = new int[]{0, 15, 0, 15, 0};
        generalPanel.setLayout(generalPanelLayout);

        showWarningsBox.setText("Show Warnings");
        showWarningsBox.setToolTipText("Unchecking this removes the warnings before you take action");
        // Cell (0,0), anchored to the top-left so the box does not centre itself in a cell widened
        // by a longer label in the same column.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        generalPanel.add(showWarningsBox, gridBagConstraints);

        showHintsBox.setText("Show Hints");
        showHintsBox.setToolTipText("Uncheck this to hide hints like this one...");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        generalPanel.add(showHintsBox, gridBagConstraints1);

        quitWhenClosedBox.setText("Quit When Events Window Closes");
        quitWhenClosedBox.setToolTipText("Close MellaNor when you close the main Events window");
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 2;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
        generalPanel.add(quitWhenClosedBox, gridBagConstraints2);

        removeFiltersBox.setText("Remove Filters on Preview");
        removeFiltersBox.setToolTipText("When previewing changes, this option removes any filters");
        // AbstractButton.setSelected fires no ActionEvent, so this listener runs on user clicks
        // but not when loadSettings or resetDefaults change the box.
        removeFiltersBox.addActionListener(new RemoveFiltersListener(this));
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
        generalPanel.add(removeFiltersBox, gridBagConstraints3);

        disconnectOnQuitBox.setText("Disconnect On Quit");
        disconnectOnQuitBox.setToolTipText("Remove all traces of your calendar and Google tokens every time you close MellaNor");
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 4;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
        generalPanel.add(disconnectOnQuitBox, gridBagConstraints4);

        debugModeBox.setText("Debug Mode");
        debugModeBox.setToolTipText("Save a log 'mellanor.txt' to your Home folder");
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 4;
        gridBagConstraints5.gridy = 4;
        gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
        // Cell (4,4): third column, third row.
        generalPanel.add(debugModeBox, gridBagConstraints5);

        guestsOnCopyBox.setText("Add Guests on Copy");
        guestsOnCopyBox.setToolTipText("This should be disabled to prevent sending invitations to guests  when copying  events");
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 4;
        gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
        generalPanel.add(guestsOnCopyBox, gridBagConstraints6);

        attendeesOnCopyBox.setText("Add Guests on Copy");
        attendeesOnCopyBox.setToolTipText("This prevents sending invitations to Attendees");
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 4;
        gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
        generalPanel.add(attendeesOnCopyBox, gridBagConstraints7);

        guestsOnMoveBox.setText("Add Guests on Move");
        guestsOnMoveBox.setToolTipText("Do not use this under any circumstances: bad things will probably happen");
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 2;
        gridBagConstraints8.gridy = 4;
        gridBagConstraints8.anchor = GridBagConstraints.NORTHWEST;
        generalPanel.add(guestsOnMoveBox, gridBagConstraints8);

        popupEditorsBox.setText("Use Popup Editors");
        popupEditorsBox.setToolTipText("Use pop-ups for editable fields, and basic HTML in 'Descriptions'");
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 4;
        gridBagConstraints9.gridy = 2;
        gridBagConstraints9.anchor = GridBagConstraints.WEST;
        // Anchored WEST rather than NORTHWEST like its neighbours, so it is vertically centred in
        // its cell.
        generalPanel.add(popupEditorsBox, gridBagConstraints9);

        tabbedPane.addTab("General", generalPanel);

        GridBagLayout duplicatesPanelLayout = new GridBagLayout();
        // Same spacer scheme as the General tab with one more column and row: widgets use gridx 0,
        // 2 and 4 and gridy 0, 2, 4 and 6, with row 6 holding the preferred-calendar label and
        // combo.
        duplicatesPanelLayout.columnWidths = new int[]{0, 20, 0, 20, 0, 20, 0};
        duplicatesPanelLayout.rowHeights = new int[]{0, 15, 0, 15, 0, 15, 0};
        duplicatesPanel.setLayout(duplicatesPanelLayout);

        matchTitlesBox.setText("Match Titles");
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 0;
        // HORIZONTAL fill stretches each match box to the full width of its column, so boxes in
        // one column share the same width.
        gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
        duplicatesPanel.add(matchTitlesBox, gridBagConstraints10);

        matchDescriptionsBox.setText("Match Descriptions");
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 2;
        gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
        duplicatesPanel.add(matchDescriptionsBox, gridBagConstraints11);

        matchLocationsBox.setText("Match Locations");
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 4;
        gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
        duplicatesPanel.add(matchLocationsBox, gridBagConstraints12);

        matchStartDatesBox.setText("Match Start Dates");
        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 2;
        gridBagConstraints13.gridy = 0;
        gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
        duplicatesPanel.add(matchStartDatesBox, gridBagConstraints13);

        matchGuestsBox.setText("Match Guests Can Modify");
        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 2;
        gridBagConstraints14.gridy = 2;
        gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
        duplicatesPanel.add(matchGuestsBox, gridBagConstraints14);

        matchRepeatRuleBox.setText("Match Repeat Rule");
        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 2;
        gridBagConstraints15.gridy = 4;
        gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
        duplicatesPanel.add(matchRepeatRuleBox, gridBagConstraints15);

        matchBusyBox.setText("Match Busy / Free");
        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.gridx = 4;
        gridBagConstraints16.gridy = 0;
        gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
        duplicatesPanel.add(matchBusyBox, gridBagConstraints16);

        matchPrivacyBox.setText("Match Privacy");
        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.gridx = 4;
        gridBagConstraints17.gridy = 2;
        gridBagConstraints17.fill = GridBagConstraints.HORIZONTAL;
        duplicatesPanel.add(matchPrivacyBox, gridBagConstraints17);

        matchCalendarBox.setText("Match Calendar");
        GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
        gridBagConstraints18.gridx = 4;
        gridBagConstraints18.gridy = 4;
        gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
        duplicatesPanel.add(matchCalendarBox, gridBagConstraints18);

        preferredCalendarCombo.setToolTipText("Events on this calendar will not be deleted if duplicated in other calendars");
        GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
        gridBagConstraints19.gridx = 2;
        gridBagConstraints19.gridy = 6;
        // gridwidth 3 from gridx 2 covers columns 2, 3 and 4, so the combo spans the second and
        // third checkbox columns and the 20 px spacer between them.
        gridBagConstraints19.gridwidth = 3;
        gridBagConstraints19.fill = GridBagConstraints.HORIZONTAL;
        duplicatesPanel.add(preferredCalendarCombo, gridBagConstraints19);

        preferredCalendarLabel.setText("Preferred Calendar: ");
        preferredCalendarLabel.setToolTipText("Events on this calendar will not be deleted if duplicated in other calendars");
        GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
        gridBagConstraints20.gridx = 0;
        gridBagConstraints20.gridy = 6;
        duplicatesPanel.add(preferredCalendarLabel, gridBagConstraints20);

        tabbedPane.addTab("Duplicates", duplicatesPanel);

        replaceTagLabel.setText("Replace the GDrive Tag when a file is attached:");

        replaceTagBox.setText("Replace Tag");

        // Read-only help text; the only check on the tag the help describes is the two-character
        // length test in saveSettings.
        attachmentsTextArea.setEditable(false);
        attachmentsTextArea.setColumns(20);
        attachmentsTextArea.setLineWrap(true);
        attachmentsTextArea.setRows(5);
        attachmentsTextArea.setText("The AutoAttach GDrive option allows you to use tags to attach Google Drive Files to calendar events. MellaNor will scan your Google Drive and automatically attach the first file found with a name matching the text in the first tag found. Duplicates are ignored.\n\nUse the options below to define your tag (e.g <> for \"<filename>\"), whether the tag should be replaced when files are attached, and what it should be replaced with. The default settings will replace a single file <filename> with <+1>.\n\nYou can also add multiple files with a single tag using the following formats:\n\n<filename001-003> attach filename001, filename002 and filename003\n<filename1000-1234> attach filename1000.. to filename1234\n<filenameA-Z> attach filenameA, filenameB... to filenameZ\n<filenameAAA-ZZZ> attach filenameAAA, filenameAAB... to filenameZZZ\n<filename-2017-001-012> attach filename-2017-001... to filename-2017-012");
        attachmentsTextArea.setWrapStyleWord(true);
        attachmentsTextArea.setAutoscrolls(false);
        // The area cannot take focus by request and does not trigger the focus owner's
        // InputVerifier, so clicking the help text leaves focus and checking with the field being
        // edited.
        attachmentsTextArea.setRequestFocusEnabled(false);
        attachmentsTextArea.setVerifyInputWhenFocusTarget(false);
        attachmentsScrollPane.setViewportView(attachmentsTextArea);

        attachmentTagLabel.setText("TAG for Google Drive Attachments:");

        // A JTextField fires its action listener when Enter is pressed in it, not on setText, so
        // loading or resetting the tag does not trigger it.
        attachmentTagField.addActionListener(new AttachmentTagListener(this));

        replaceTagWithLabel.setText("Replace Tag with: ");

        GroupLayout attachmentsPanelLayout = new GroupLayout(attachmentsPanel);
        attachmentsPanel.setLayout(attachmentsPanelLayout);
        // Horizontally the scroll pane spans the full width; beneath it come the two labels (the
        // tag label followed by the tag field) in a non-resizable column, an 18 px gap, the
        // Replace Tag box over its label which starts at 206 px and may grow, another 18 px gap,
        // and the replacement field fixed at 109 px.
        attachmentsPanelLayout.setHorizontalGroup(attachmentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(attachmentsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(attachmentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(attachmentsScrollPane)
                    .addGroup(attachmentsPanelLayout.createSequentialGroup()
                        .addGroup(attachmentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(replaceTagLabel)
                            .addGroup(attachmentsPanelLayout.createSequentialGroup()
                                .addComponent(attachmentTagLabel)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(attachmentTagField)))
                        .addGap(18, 18, 18)
                        .addGroup(attachmentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(attachmentsPanelLayout.createSequentialGroup()
                                .addComponent(replaceTagBox)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(replaceTagWithLabel, GroupLayout.DEFAULT_SIZE, 206, Short.MAX_VALUE))
                        .addGap(18, 18, 18)
                        .addComponent(tagReplacementField, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically the help pane is fixed at 90 px; the gap before the tag row prefers 10 px but
        // may grow to Short.MAX_VALUE, so extra height collects there instead of stretching the
        // fields.
        attachmentsPanelLayout.setVerticalGroup(attachmentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(attachmentsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(attachmentsScrollPane, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(attachmentsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(replaceTagLabel)
                    .addComponent(replaceTagBox))
                .addPreferredGap(ComponentPlacement.RELATED, 10, Short.MAX_VALUE)
                .addGroup(attachmentsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(attachmentTagLabel)
                    .addComponent(attachmentTagField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(replaceTagWithLabel)
                    .addComponent(tagReplacementField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        );

        tabbedPane.addTab("Attachments", attachmentsPanel);

        themeCombo.setFont(themeCombo.getFont());
        // Settings stores the selected index, not the name, so the order of these ten entries
        // defines what a stored value means: index 3 is Nimbus, and inserting an entry earlier in
        // the list would shift every later stored index.
        themeCombo.setModel(new DefaultComboBoxModel(new String[]{"Standard", "Metal 1", "Metal 2", "Nimbus", "Motif", "Windows (Win only)", "System", "Dark", "IntelliJ", "Darcula"}));
        themeCombo.setToolTipText("Choose a different theme");
        // JComboBox fires an ActionEvent when setSelectedIndex is called, so this listener also
        // runs when loadSettings or resetDefaults set the theme, not only on user choice.
        themeCombo.addActionListener(new ThemeListener(this));

        // Pure red text (255, 0, 0) for the restart notice.
        displayRestartLabel.setForeground(new Color(255, 0, 0));
        displayRestartLabel.setText("Please restart MellaNor for changes here to be applied");

        fontSizeSpinner.setFont(fontSizeSpinner.getFont());
        // Starts at 13 and steps by 1 between 10 and 18; the model holds Integer values, which the
        // Integer cast in saveSettings depends on.
        fontSizeSpinner.setModel(new SpinnerNumberModel(13, 10, 18, 1));
        fontSizeSpinner.setToolTipText("Adjust the size of all text in MellaNor");

        currentThemeLabel.setFont(currentThemeLabel.getFont());
        currentThemeLabel.setText("Current Theme:");
        currentThemeLabel.setToolTipText("Choose a different took and feel");

        fontSizeLabel.setFont(fontSizeLabel.getFont());
        fontSizeLabel.setText("Font Size");
        fontSizeLabel.setToolTipText("Adjust the size of all text in MellaNor");

        rowHeightSpinner.setFont(rowHeightSpinner.getFont());
        // Holds Double values from 1.0 to 10.0 in steps of 0.1, matching the Double cast in
        // saveSettings; the starting 1.0 shows only until loadSettings, or resetDefaults with 1.3,
        // replaces it.
        rowHeightSpinner.setModel(new SpinnerNumberModel(1.0d, 1.0d, 10.0d, 0.1d));
        rowHeightSpinner.setToolTipText("Adjust the row heights of the main Events list");

        rowHeightLabel.setText("Row Height");
        rowHeightLabel.setToolTipText("Adjust the row heights of the main Events list");

        GroupLayout displayPanelLayout = new GroupLayout(displayPanel);
        displayPanel.setLayout(displayPanelLayout);
        // The theme combo is fixed at 247 px wide; the labels are right-aligned, and both spinners
        // share a non-resizable column placed after an 18 px gap and kept 76 px from the right
        // edge.
        displayPanelLayout.setHorizontalGroup(displayPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, displayPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(displayPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(displayPanelLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(rowHeightLabel))
                    .addGroup(displayPanelLayout.createSequentialGroup()
                        .addGroup(displayPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addGroup(displayPanelLayout.createSequentialGroup()
                                .addComponent(currentThemeLabel)
                                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(themeCombo, GroupLayout.PREFERRED_SIZE, 247, GroupLayout.PREFERRED_SIZE))
                            .addComponent(displayRestartLabel))
                        .addPreferredGap(ComponentPlacement.RELATED, 89, Short.MAX_VALUE)
                        .addComponent(fontSizeLabel)))
                .addGap(18, 18, 18)
                .addGroup(displayPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(fontSizeSpinner)
                    .addComponent(rowHeightSpinner))
                .addGap(76, 76, 76))
        );
        // A fixed 54 px top gap places the theme and font row, 18 px separate it from the
        // row-height row, and a gap of at least 16 px pushes the restart notice to the bottom.
        displayPanelLayout.setVerticalGroup(displayPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(displayPanelLayout.createSequentialGroup()
                .addGap(54, 54, 54)
                .addGroup(displayPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(themeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(fontSizeSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(currentThemeLabel)
                    .addComponent(fontSizeLabel))
                .addGap(18, 18, 18)
                .addGroup(displayPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(rowHeightSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(rowHeightLabel))
                .addPreferredGap(ComponentPlacement.RELATED, 16, Short.MAX_VALUE)
                .addComponent(displayRestartLabel)
                .addContainerGap())
        );

        tabbedPane.addTab("Display", displayPanel);

        registeredEmailField.setToolTipText("Please use the email with which you registered on calendar-tools.example");

        registeredEmailLabel.setText("MellaNor Registered Email:");
        registeredEmailLabel.setToolTipText("Please use the email with which you registered on calendar-tools.example");

        invoiceIdLabel.setText("MellaNor Invoice ID");
        invoiceIdLabel.setToolTipText("Requires either your Invoice ID from the confirmation email and Paypal invoice, or your calendar-tools.example password");

        // JPasswordField masks the typed characters on screen; saveSettings reads them back
        // through getText.
        invoiceIdField.setToolTipText("Requires either your Invoice ID from the confirmation email and Paypal invoice, or your calendar-tools.example password");

        // Same red restart notice as the Display tab.
        licenceRestartLabel.setForeground(new Color(255, 0, 0));
        licenceRestartLabel.setText("Please restart MellaNor for changes here to be applied");

        GroupLayout licencePanelLayout = new GroupLayout(licencePanel);
        licencePanel.setLayout(licencePanelLayout);
        // The two labels share a TRAILING column so their right ends line up, and after an 18 px
        // gap the two fields share a LEADING column so their left edges line up.
        licencePanelLayout.setHorizontalGroup(licencePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(licencePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(licencePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(licencePanelLayout.createSequentialGroup()
                        .addGroup(licencePanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(invoiceIdLabel)
                            .addComponent(registeredEmailLabel))
                        .addGap(18, 18, 18)
                        .addGroup(licencePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(registeredEmailField)
                            .addComponent(invoiceIdField)))
                    .addGroup(licencePanelLayout.createSequentialGroup()
                        .addComponent(licenceRestartLabel)
                        .addGap(0, 288, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // A 33 px top gap sits above the email row; a gap of at least 49 px pushes the restart
        // notice towards the bottom.
        licencePanelLayout.setVerticalGroup(licencePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(licencePanelLayout.createSequentialGroup()
                .addGap(33, 33, 33)
                .addGroup(licencePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(registeredEmailField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(registeredEmailLabel))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(licencePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(invoiceIdLabel)
                    .addComponent(invoiceIdField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED, 49, Short.MAX_VALUE)
                .addComponent(licenceRestartLabel)
                .addContainerGap())
        );

        tabbedPane.addTab("Licence", licencePanel);

        // mainPanel holds only the tabbed pane, surrounded by container gaps on each side.
        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPane)
                .addContainerGap())
        );
        mainPanelLayout.setVerticalGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPane)
                .addContainerGap())
        );

        saveButton.setText("Save");
        // Each button listener is given this dialog; saveSettings, resetDefaults and closeDialog
        // are package-private, so code in this package can call them.
        saveButton.addActionListener(new SaveListener(this));

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new CancelListener(this));

        resetButton.setText("Reset All To Defaults");
        // The tooltip matches resetDefaults, which leaves both licence fields as they were and
        // stores nothing by itself.
        resetButton.setToolTipText("Reset all user settings, except your licence details. Save to apply changes or Cancel");
        resetButton.addActionListener(new ResetListener(this));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // A leading gap that grows from 0 to Short.MAX_VALUE pushes the buttons to the right edge,
        // in the order Reset, Cancel, Save.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(resetButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(cancelButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(saveButton)
                        .addContainerGap())))
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(saveButton)
                    .addComponent(cancelButton)
                    .addComponent(resetButton))
                .addContainerGap())
        );

        // Sizes the dialog from the preferred sizes of all the layouts above, so it must follow
        // them; with setResizable(false) that size then stays fixed.
        pack();

        // Puts the caret back at the start of the help text, so the scroll pane opens at its first
        // line rather than where setText left the caret.
        attachmentsTextArea.setCaretPosition(0);

      // Offer the calendars picked by index as choices for the preferred calendar
      if (CalendarRegistry.getCalendarIndices() != null && CalendarRegistry.getCalendars().size() > 0)
      {
         // Each entry is a position in CalendarRegistry.getCalendars(), and an entry outside that
         // list's range would throw from get. For example, indices {2, 0} give names [calendar 2,
         // calendar 0] and ids in the same order, so combo index 1 maps to the id of calendar 0.
         int[] indices = CalendarRegistry.getCalendarIndices();
         int count = indices.length;

         for (int n = 0; n < count; ++n)
         {
            int index = indices[n];
            CalendarInfo calInfo = CalendarRegistry.getCalendars().get(index);
            calendarNames.add(calInfo.getName());
            calendarIds.add(calInfo.getId());
         }

         // Only names go into the combo; the DefaultComboBoxModel selects the first name by
         // default when the list is non-empty.
         preferredCalendarCombo.setModel(new DefaultComboBoxModel<>(calendarNames.toArray()));
      }
      else
      {
         // With no calendar choices the combo stays empty with selected index -1, so saveSettings
         // stores an empty id and loadSettings finds no match for any stored id.
         preferredCalendarCombo.setEnabled(false);
      }

   }

   /**
    * Appends with no check for null or duplicates; every entry gets handle after each
    * successful save, and a null entry would fail when saveSettings calls it.
    */
   public final void addListener(EventHandler listener)
   {
      listeners.add(listener);
   }

   /**
    * Sets only widget values, so nothing reaches Settings until saveSettings succeeds; the licence
    * fields, the preferred calendar and attendeesOnCopyBox keep their current values.
    */
   void resetDefaults()
   {
      matchTitlesBox.setSelected(true);
      matchDescriptionsBox.setSelected(true);
      matchLocationsBox.setSelected(true);
      matchStartDatesBox.setSelected(true);
      matchGuestsBox.setSelected(true);
      matchRepeatRuleBox.setSelected(true);
      matchBusyBox.setSelected(true);
      matchPrivacyBox.setSelected(true);
      matchCalendarBox.setSelected(true);
      showWarningsBox.setSelected(true);
      showHintsBox.setSelected(true);
      quitWhenClosedBox.setSelected(false);
      removeFiltersBox.setSelected(true);
      disconnectOnQuitBox.setSelected(false);
      popupEditorsBox.setSelected(true);
      debugModeBox.setSelected(false);
      // Selecting index 0 (Standard) fires the theme combo's action listener.
      themeCombo.setSelectedIndex(0);
      fontSizeSpinner.setValue(13);
      // 1.3D keeps the spinner holding a Double, which the cast in saveSettings needs.
      rowHeightSpinner.setValue(1.3D);
      replaceTagBox.setSelected(true);
      // "<>" is two characters long, so the defaults pass the length check in saveSettings.
      attachmentTagField.setText("<>");
      tagReplacementField.setText("<+>");
      guestsOnCopyBox.setSelected(false);
      guestsOnMoveBox.setSelected(false);
   }

   /**
    * The check comes before any write, so a bad tag changes nothing: with "<<>" (length 3) the
    * message shows, the dialog stays open and settings is untouched, while with "<>" every setter
    * runs, then the listeners are notified, MellaNor.refresh runs and the dialog is hidden.
    */
   void saveSettings()
   {
      // The length is counted without trimming, so " <>" (length 3) is rejected, and so is an
      // empty field (length 0).
      if (attachmentTagField.getText().length() != 2)
      {
         // A null parent makes JOptionPane use a default frame; the message box blocks until
         // dismissed, after which the user can edit the tag and save again.
         JOptionPane.showMessageDialog(null, "Attachments TAG must be exactly 2 Characters");
      }
      else
      {
         settings.setMatchTitles(matchTitlesBox.isSelected());
         settings.setMatchDescriptions(matchDescriptionsBox.isSelected());
         settings.setMatchLocations(matchLocationsBox.isSelected());
         settings.setMatchStartDates(matchStartDatesBox.isSelected());
         settings.setMatchGuests(matchGuestsBox.isSelected());
         settings.setMatchRepeatRule(matchRepeatRuleBox.isSelected());
         settings.setMatchBusy(matchBusyBox.isSelected());
         settings.setMatchPrivacy(matchPrivacyBox.isSelected());
         settings.setMatchCalendar(matchCalendarBox.isSelected());
         settings.setShowWarnings(showWarningsBox.isSelected());
         settings.setShowHints(showHintsBox.isSelected());
         settings.setQuitWhenClosed(quitWhenClosedBox.isSelected());
         settings.setRemoveFilters(removeFiltersBox.isSelected());
         settings.setDisconnectOnQuit(disconnectOnQuitBox.isSelected());
         settings.setPopupEditors(popupEditorsBox.isSelected());
         settings.setDebugMode(debugModeBox.isSelected());
         settings.setThemeIndex(themeCombo.getSelectedIndex());
         // The casts match the Integer and Double models set in the constructor; a spinner holding
         // another Number type would fail here.
         settings.setFontSize((Integer)fontSizeSpinner.getValue());
         settings.setRowHeight((Double)rowHeightSpinner.getValue());
         settings.setGuestsOnCopy(guestsOnCopyBox.isSelected());
         settings.setGuestsOnMove(guestsOnMoveBox.isSelected());
         // Email and invoice id are trimmed before storing, so " x " is saved as "x"; the tag
         // fields below are stored as typed.
         settings.setRegisteredEmail(registeredEmailField.getText().trim());
         settings.setInvoiceId(invoiceIdField.getText().trim());
         // -1 means no selection, as when the combo is empty and disabled, and leads to storing an
         // empty id; otherwise the index is a position in calendarIds, since both lists were built
         // in the same order.
         int selectedCalIndex = preferredCalendarCombo.getSelectedIndex();
         String selectedCalId = "";
         if (selectedCalIndex >= 0)
         {
            selectedCalId = (String)calendarIds.get(selectedCalIndex);
         }

         settings.setPreferredCalendar(selectedCalId);
         settings.setReplaceTag(replaceTagBox.isSelected());
         // Stored exactly as typed; only its length of 2 has been checked.
         settings.setAttachmentTag(attachmentTagField.getText());
         settings.setTagReplacement(tagReplacementField.getText());
         // Every listener receives the same Settings instance that has just been written, not a
         // copy.
         Iterator iterator = listeners.iterator();

         while (iterator.hasNext())
         {
            EventHandler listener = (EventHandler)iterator.next();
            listener.handle(settings);
         }

         // Runs after every listener has been notified, then the dialog is hidden but not
         // disposed.
         MellaNor.refresh();
         setVisible(false);
      }
   }

   /**
    * Keeps the caller's object rather than a copy, so a later saveSettings writes straight into
    * it.
    */
   public final void loadSettings(Settings newSettings)
   {
      settings = newSettings;
      matchTitlesBox.setSelected(newSettings.isMatchTitles());
      matchDescriptionsBox.setSelected(newSettings.isMatchDescriptions());
      matchLocationsBox.setSelected(newSettings.isMatchLocations());
      matchStartDatesBox.setSelected(newSettings.isMatchStartDates());
      matchGuestsBox.setSelected(newSettings.isMatchGuests());
      matchRepeatRuleBox.setSelected(newSettings.isMatchRepeatRule());
      matchBusyBox.setSelected(newSettings.isMatchBusy());
      matchPrivacyBox.setSelected(newSettings.isMatchPrivacy());
      matchCalendarBox.setSelected(newSettings.isMatchCalendar());
      showWarningsBox.setSelected(newSettings.isShowWarnings());
      showHintsBox.setSelected(newSettings.isShowHints());
      quitWhenClosedBox.setSelected(newSettings.isQuitWhenClosed());
      removeFiltersBox.setSelected(newSettings.isRemoveFilters());
      disconnectOnQuitBox.setSelected(newSettings.isDisconnectOnQuit());
      popupEditorsBox.setSelected(newSettings.isPopupEditors());
      debugModeBox.setSelected(newSettings.isDebugMode());
      // The stored index must be -1 or between 0 and 9; any other value makes JComboBox throw
      // IllegalArgumentException. This call also fires the theme combo's action listener.
      themeCombo.setSelectedIndex(newSettings.getThemeIndex());
      registeredEmailField.setText(newSettings.getRegisteredEmail());
      invoiceIdField.setText(newSettings.getInvoiceId());
      // indexOf compares with equals; an id not in calendarIds, such as an empty one, gives -1,
      // which clears the combo selection, so the next save stores an empty id unless the user
      // picks a calendar.
      int prefIndex = calendarIds.indexOf(newSettings.getPreferredCalendar());
      preferredCalendarCombo.setSelectedIndex(prefIndex);
      replaceTagBox.setSelected(newSettings.isReplaceTag());
      attachmentTagField.setText(newSettings.getAttachmentTag());
      tagReplacementField.setText(newSettings.getTagReplacement());
      // The value is passed to the spinner as is; an int from getFontSize is boxed to Integer,
      // which keeps the cast in saveSettings valid.
      fontSizeSpinner.setValue(newSettings.getFontSize());
      rowHeightSpinner.setValue(newSettings.getRowHeight());
      guestsOnCopyBox.setSelected(newSettings.isGuestsOnCopy());
      guestsOnMoveBox.setSelected(newSettings.isGuestsOnMove());
   }

   /**
    * Hides the dialog without reading any widget, so Settings is untouched; unsaved edits stay in
    * the widgets until the next loadSettings or resetDefaults.
    */
   void closeDialog()
   {
      setVisible(false);
   }
}
