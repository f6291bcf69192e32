/*
 * The form for a new event, or for editing the event of a table row: title, description,
 * location, calendar, all-day, dates and times, colour, busy and visibility, guest permissions,
 * notifications, guests, Meet, reminders and recurrence. Saving runs EventSaveWorker, which reads
 * the fields below; Save keeps the form open for another event, Save & Close closes it.
 */
package mellanor;

import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventAttendee;
import com.google.api.services.calendar.model.EventReminder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;

import org.jdesktop.swingx.JXDatePicker;

/**
 * Builds a Swing form that creates a new calendar event or edits the one in a table row. The
 * constructor lays out every field, hands each helper listener this dialog, and then either seeds
 * today's date with the next whole hour or copies an existing event in through fill. Recurrence
 * comes from one of three sources: a preset, the custom builder that buildRRule turns into an
 * RRULE string, or the raw RRULE field. updateRecurrenceVisibility decides which of the last two
 * is active. Each save goes through save, which shows a ProgressDialog and starts an
 * EventSaveWorker with this dialog; the fields are package-visible, so the worker can read them.
 */
final class EventFormDialog extends JDialog {

    /**
     * Monday-first iCalendar day codes; position i labels dayBoxes[i], and buildRRule writes
     * checked days in this order.
     */
    private static final String[] DAYS = {"MO", "TU", "WE", "TH", "FR", "SA", "SU"};
    /**
     * Loose address match that is run with find, so addresses are picked out of any surrounding
     * text such as names, commas or angle brackets.
     */
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

    final MellaNor frame;
    /**
     * Set to true, together with editedEvent, only by fill; a new-event form keeps false and null.
     */
    boolean editing;
    CalendarEventWrapper editedEvent;
    final java.util.Calendar calendar = java.util.Calendar.getInstance();
    int createdCount;

    final JTextField titleField = new JTextField(30);
    final JTextArea descriptionArea = new JTextArea(4, 30);
    final JTextField locationField = new JTextField(30);
    /**
     * Shares the main window's calendar model, so it lists the same calendars; fill selects an
     * entry by calendar name.
     */
    final JComboBox calendarBox;
    final JCheckBox allDayBox = new JCheckBox("All day");
    JXDatePicker startDatePicker = new JXDatePicker();
    JXDatePicker endDatePicker = new JXDatePicker();
    /**
     * Both boxes hold the 96 entries from times(), where index i is i × 15 minutes after midnight,
     * so index hour × 4 is a whole hour.
     */
    final JComboBox startTimeBox = new JComboBox(times());
    final JComboBox endTimeBox = new JComboBox(times());
    /**
     * Holds "default" and then the palette's hex values, which come in numeric colour-id order
     * because of the TreeMap comparator in CalendarRegistry.
     */
    final JComboBox colorBox = new JComboBox();
    private final JLabel colorPreview = new JLabel("      ");
    final JComboBox transparencyBox = new JComboBox(new String[]{"busy", "free"});
    final JComboBox visibilityBox = new JComboBox(new String[]{"default", "public", "private", "confidential"});
    final JCheckBox modifyBox = new JCheckBox("Guests can modify");
    final JCheckBox inviteOthersBox = new JCheckBox("Guests can invite others", true);
    final JCheckBox seeGuestsBox = new JCheckBox("Guests can see guest list", true);
    final JComboBox notifyBox = new JComboBox(new String[]{"All", "External Only", "None"});
    final JTextArea attendeesArea = new JTextArea(3, 30);
    final JCheckBox meetBox = new JCheckBox("Add Google Meet");
    final JPanel remindersPanel = new JPanel();
    /**
     * Positions matter: index 5 shows the custom builder and index 6 enables rruleField, and fill
     * selects 6 for an existing rule.
     */
    final JComboBox recurrenceBox = new JComboBox(new String[]{"Does not repeat", "Daily", "Weekly", "Monthly", "Yearly", "Custom...", "Custom RRULE"});
    final JTextField rruleField = new JTextField(25);
    final JLabel createdLabel = new JLabel(" ");

    private final JPanel builderPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    /**
     * Range 1 to 99; buildRRule writes INTERVAL only when the value is above 1.
     */
    final JSpinner intervalSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 99, 1));
    final JRadioButton weekRadio = new JRadioButton("week", true);
    final JRadioButton monthRadio = new JRadioButton("month");
    final JRadioButton yearRadio = new JRadioButton("year");
    final JCheckBox[] dayBoxes = new JCheckBox[7];
    private final JPanel weekOnPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    /**
     * Day 1–31 of the month, used by both monthly and yearly rules; monthSpinner (1–12) is shown
     * and used only for yearly rules.
     */
    final JSpinner monthDaySpinner = new JSpinner(new SpinnerNumberModel(1, 1, 31, 1));
    final JSpinner monthSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 12, 1));
    private final JPanel monthOnPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    private final JPanel timesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));

    EventFormDialog(MellaNor frame, CalendarEventWrapper edited) {
        super(frame, edited == null ? "New Event" : "Edit Event");
        this.frame = frame;
        // Assigned here rather than at the declaration because it needs the frame's model.
        calendarBox = new JComboBox(frame.calendarModel);
        colorBox.addItem("default");
        for (String hex : CalendarRegistry.colorNames.values()) {
            colorBox.addItem(hex);
        }
        colorBox.setRenderer(new ColorCellRenderer(this));
        colorBox.addActionListener(new UpdateColorPreviewAction(this));
        colorPreview.setOpaque(true);
        allDayBox.addActionListener(new UpdateAllDayVisibilityAction(this));
        startDatePicker.addActionListener(new EndDateAdjuster(this));
        endDatePicker.addActionListener(new StartDateAdjuster(this));
        attendeesArea.addKeyListener(new TabKeyHandler(this));
        notifyBox.addActionListener(new NoOpAction(this));
        meetBox.addActionListener(new IdleActionListener(this));
        remindersPanel.setLayout(new BoxLayout(remindersPanel, BoxLayout.Y_AXIS));
        recurrenceBox.addActionListener(e -> updateRecurrenceVisibility());
        weekRadio.addActionListener(new SelectWeekOnAction(this));
        monthRadio.addActionListener(new SelectMonthOnAction(this));
        yearRadio.addActionListener(new SelectYearOnAction(this));
        // Grouping makes the three frequency radios exclusive, so buildRRule's week/month/year
        // chain sees exactly one of them selected.
        javax.swing.ButtonGroup freq = new javax.swing.ButtonGroup();
        freq.add(weekRadio);
        freq.add(monthRadio);
        freq.add(yearRadio);
        for (int i = 0; i < 7; i++) {
            dayBoxes[i] = new JCheckBox(DAYS[i]);
            weekOnPanel.add(dayBoxes[i]);
        }
        monthOnPanel.add(new JLabel("on day"));
        monthOnPanel.add(monthDaySpinner);
        monthOnPanel.add(new JLabel("of month"));
        monthOnPanel.add(monthSpinner);
        builderPanel.add(new JLabel("Every"));
        builderPanel.add(intervalSpinner);
        builderPanel.add(weekRadio);
        builderPanel.add(monthRadio);
        builderPanel.add(yearRadio);
        builderPanel.add(weekOnPanel);
        builderPanel.add(monthOnPanel);

        timesPanel.add(startTimeBox);
        timesPanel.add(new JLabel("to"));
        timesPanel.add(endTimeBox);
        // Zero rows means any number of two-column rows; addRow adds exactly one label and one
        // field per call, which keeps labels beside their fields.
        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        addRow(fields, "Title", titleField);
        addRow(fields, "Location", locationField);
        addRow(fields, "Calendar", calendarBox);
        addRow(fields, "Start date", startDatePicker);
        addRow(fields, "End date", endDatePicker);
        addRow(fields, "", allDayBox);
        addRow(fields, "Time", timesPanel);
        JPanel colorPanel = new JPanel(new BorderLayout(4, 0));
        colorPanel.add(colorBox, BorderLayout.CENTER);
        colorPanel.add(colorPreview, BorderLayout.EAST);
        addRow(fields, "Colour", colorPanel);
        addRow(fields, "Show as", transparencyBox);
        addRow(fields, "Visibility", visibilityBox);
        addRow(fields, "Notify guests", notifyBox);
        addRow(fields, "", modifyBox);
        addRow(fields, "", inviteOthersBox);
        addRow(fields, "", seeGuestsBox);
        addRow(fields, "", meetBox);
        addRow(fields, "Repeat", recurrenceBox);
        addRow(fields, "RRULE", rruleField);

        JButton addReminder = new JButton("Add Reminder");
        addReminder.addActionListener(new AddReminderAction(this));
        JPanel lower = new JPanel();
        lower.setLayout(new BoxLayout(lower, BoxLayout.Y_AXIS));
        lower.add(builderPanel);
        lower.add(labelled("Description", new JScrollPane(descriptionArea)));
        lower.add(labelled("Guests (e-mail addresses)", new JScrollPane(attendeesArea)));
        lower.add(labelled("Reminders", remindersPanel));
        lower.add(addReminder);

        JButton saveButton = new JButton("Save");
        saveButton.addActionListener(new SaveEventAction(this));
        JButton saveCloseButton = new JButton("Save & Close");
        saveCloseButton.addActionListener(new SaveAndCloseAction(this));
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new CloseDialogAction(this));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(createdLabel);
        buttons.add(cancelButton);
        buttons.add(saveButton);
        buttons.add(saveCloseButton);
        // Ctrl+S and Ctrl+Enter work anywhere in the window; the key names in the input map must
        // match those put into the action map below.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK), "save");
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK), "saveClose");
        getRootPane().getActionMap().put("save", new SaveShortcutAction(this));
        getRootPane().getActionMap().put("saveClose", new SaveAndCloseShortcutAction(this));

        JPanel content = new JPanel(new BorderLayout(4, 4));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(fields, BorderLayout.NORTH);
        content.add(lower, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        // The whole form sits in a scroll pane so it stays usable when it is taller than the
        // screen.
        setContentPane(new JScrollPane(content));

        if (edited == null) {
            java.util.Calendar now = java.util.Calendar.getInstance();
            startDatePicker.setDate(now.getTime());
            endDatePicker.setDate(now.getTime());
            // The start is the next whole hour, capped at 22 so the end index hour × 4 + 4 stays
            // within the 96 entries. At 14:20, hour is 15 and the form shows 3:00 PM to 4:00 PM;
            // at 23:10 the cap gives 10:00 PM to 11:00 PM instead of index 96, which would make
            // setSelectedIndex throw.
            int hour = Math.min(now.get(java.util.Calendar.HOUR_OF_DAY) + 1, 22);
            startTimeBox.setSelectedIndex(hour * 4);
            endTimeBox.setSelectedIndex(hour * 4 + 4);
        } else {
            fill(edited);
        }
        // These run after fill so the shown panels match the loaded values. selectWeekOn resets
        // the builder to its weekly layout and packs the window.
        updateAllDayVisibility();
        updateRecurrenceVisibility();
        selectWeekOn();
        pack();
        setLocationRelativeTo(frame);
    }

    private static void addRow(JPanel panel, String label, JComponent field) {
        panel.add(new JLabel(label));
        panel.add(field);
    }

    private static JPanel labelled(String label, JComponent field) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel(label), BorderLayout.NORTH);
        panel.add(field, BorderLayout.CENTER);
        return panel;
    }

    /** Display times every 15 minutes, "12:00 AM" to "11:45 PM". */
    private static String[] times() {
        String[] times = new String[96];
        for (int i = 0; i < 96; i++) {
            int hour = i / 4;
            // Example: i = 54 gives hour 13, shown as 13 % 12 = 1 with 54 % 4 × 15 = 30 minutes,
            // so "1:30 PM"; i = 0 gives hour 0, shown as "12:00 AM".
            times[i] = String.format("%d:%02d %s", hour % 12 == 0 ? 12 : hour % 12, i % 4 * 15, hour < 12 ? "AM" : "PM");
        }
        return times;
    }

    /** Turns a displayed time such as "1:30 PM" into the stored form "13:30". */
    String toStoredTime(String shown) {
        try {
            // Locale.US lets the AM/PM marker parse whatever the default locale is; the output is
            // 24-hour HH:mm.
            Date time = new SimpleDateFormat("h:mm a", Locale.US).parse(shown.trim());
            return new SimpleDateFormat("HH:mm").format(time);
        } catch (ParseException e) {
            // Text that doesn't parse comes back trimmed and unchanged. A value without AM/PM,
            // such as "13:30", therefore passes through as it is.
            return shown.trim();
        }
    }

    /** Every e-mail address in the text, in order and once each. */
    static ArrayList<String> extractEmails(String text) {
        ArrayList<String> emails = new ArrayList<>();
        Matcher matcher = EMAIL.matcher(text);
        while (matcher.find()) {
            if (!emails.contains(matcher.group())) {
                emails.add(matcher.group());
            }
        }
        return emails;
    }

    private void fill(CalendarEventWrapper edited) {
        editing = true;
        editedEvent = edited;
        Event event = edited.event;
        titleField.setText(event.getSummary());
        descriptionArea.setText(event.getDescription());
        locationField.setText(event.getLocation());
        // Matches by id but selects by name; if the combo has no equal entry, setSelectedItem
        // leaves the current selection unchanged.
        for (CalendarInfo cal : CalendarRegistry.getCalendars()) {
            if (cal.getId().equals(edited.calendarId)) {
                calendarBox.setSelectedItem(cal.getName());
            }
        }
        // Only all-day events carry a date-only start, so this decides between the two branches
        // below.
        boolean allDay = event.getStart().getDate() != null;
        allDayBox.setSelected(allDay);
        if (allDay) {
            startDatePicker.setDate(localDate(event.getStart().getDate().toStringRfc3339()));
            java.util.Calendar end = java.util.Calendar.getInstance();
            end.setTime(localDate(event.getEnd().getDate().toStringRfc3339()));
            // The stored end date of an all-day event is exclusive, so one day is taken off for
            // display: a one-day event stored as D to D+1 shows D in both pickers.
            end.add(java.util.Calendar.DATE, -1);
            endDatePicker.setDate(end.getTime());
        } else {
            Date start = new Date(event.getStart().getDateTime().getValue());
            Date end = new Date(event.getEnd().getDateTime().getValue());
            startDatePicker.setDate(start);
            endDatePicker.setDate(end);
            // The time is shown as "h:mm a" text; a time off the 15-minute grid, such as 1:10 PM,
            // is not in the list, and the box keeps its previous selection.
            startTimeBox.setSelectedItem(new SimpleDateFormat("h:mm a", Locale.US).format(start));
            endTimeBox.setSelectedItem(new SimpleDateFormat("h:mm a", Locale.US).format(end));
        }
        if (event.getColorId() != null) {
            // Turns the colour id into its hex value for the combo; an id that is missing from the
            // loaded palette looks up null.
            colorBox.setSelectedItem(CalendarRegistry.colorNames.get(event.getColorId()));
        }
        // Only "transparent" maps to free; null or any other value shows busy.
        transparencyBox.setSelectedItem("transparent".equals(event.getTransparency()) ? "free" : "busy");
        visibilityBox.setSelectedItem(event.getVisibility() == null ? "default" : event.getVisibility());
        // A missing flag falls back to a default: modify defaults to unchecked, while
        // invite-others and see-guests default to checked through the !FALSE test.
        modifyBox.setSelected(Boolean.TRUE.equals(event.getGuestsCanModify()));
        inviteOthersBox.setSelected(!Boolean.FALSE.equals(event.getGuestsCanInviteOthers()));
        seeGuestsBox.setSelected(!Boolean.FALSE.equals(event.getGuestsCanSeeOtherGuests()));
        if (event.getAttendees() != null) {
            StringBuilder guests = new StringBuilder();
            for (EventAttendee attendee : event.getAttendees()) {
                guests.append(attendee.getEmail()).append('\n');
            }
            attendeesArea.setText(guests.toString());
        }
        // The Meet box is checked when either conference data or a legacy hangout link is present.
        meetBox.setSelected(event.getConferenceData() != null || event.getHangoutLink() != null);
        if (event.getReminders() != null && event.getReminders().getOverrides() != null) {
            for (EventReminder reminder : event.getReminders().getOverrides()) {
                int minutes = reminder.getMinutes();
                int[] sizes = {60 * 24 * 7, 60 * 24, 60, 1};
                String[] units = {"weeks", "days", "hours", "minutes"};
                int unit = 0;
                // Picks the largest unit that divides the minutes exactly. For example, 2880 is
                // not a multiple of 10080 but is a multiple of 1440, so it becomes 2 days, and 90
                // becomes 90 minutes. The loop always stops by index 3, since every value is
                // divisible by 1, and 0 minutes becomes 0 weeks.
                while (minutes % sizes[unit] != 0) {
                    unit++;
                }
                addReminderRow(reminder.getMethod(), minutes / sizes[unit], units[unit]);
            }
        }
        String rule = edited.getRecurrenceRule();
        // A non-empty rule selects Custom RRULE and puts the raw text in rruleField; the builder
        // controls are not set from it.
        if (!rule.isEmpty()) {
            recurrenceBox.setSelectedIndex(6);
            rruleField.setText(rule);
        }
    }

    private static Date localDate(String date) {
        try {
            // Parsed in the default time zone, which gives local midnight of that date;
            // unparseable text falls back to the current moment.
            return new SimpleDateFormat("yyyy-MM-dd").parse(date);
        } catch (ParseException e) {
            return new Date();
        }
    }

    void onAddReminder() {
        // New rows start as a popup reminder 10 minutes before.
        addReminderRow("popup", 10, "minutes");
    }

    private void addReminderRow(String method, int count, String unit) {
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        JComboBox methodBox = new JComboBox(new String[]{"popup", "email", "none"});
        methodBox.setSelectedItem(method);
        JComboBox unitBox = new JComboBox(new String[]{"minutes", "hours", "days", "weeks"});
        unitBox.setSelectedItem(unit);
        JButton remove = new JButton("Remove");
        remove.addActionListener(new RemoveComponentAction(this));
        row.add(methodBox);
        // The count spinner accepts 0 to 40320 in whatever unit is chosen beside it.
        row.add(new JSpinner(new SpinnerNumberModel(count, 0, 40320, 1)));
        row.add(unitBox);
        row.add(remove);
        // revalidate makes the panel lay out again so the new row appears without repacking.
        remindersPanel.add(row);
        remindersPanel.revalidate();
    }

    /** The rule of the custom builder, e.g. "FREQ=WEEKLY;BYDAY=MO,WE". */
    String buildRRule() {
        StringBuilder rule = new StringBuilder("FREQ=");
        // Example: weekly with interval 2 and MO and WE checked gives
        // "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE"; yearly with month 3 and day 15 gives
        // "FREQ=YEARLY;BYMONTH=3;BYMONTHDAY=15".
        rule.append(weekRadio.isSelected() ? "WEEKLY" : monthRadio.isSelected() ? "MONTHLY" : "YEARLY");
        int interval = (Integer) intervalSpinner.getValue();
        if (interval > 1) {
            rule.append(";INTERVAL=").append(interval);
        }
        if (weekRadio.isSelected()) {
            StringBuilder days = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                if (dayBoxes[i].isSelected()) {
                    days.append(days.length() > 0 ? "," : "").append(DAYS[i]);
                }
            }
            // With no day checked, BYDAY is left out altogether rather than written empty.
            if (days.length() > 0) {
                rule.append(";BYDAY=").append(days);
            }
        } else {
            if (yearRadio.isSelected()) {
                rule.append(";BYMONTH=").append(monthSpinner.getValue());
            }
            rule.append(";BYMONTHDAY=").append(monthDaySpinner.getValue());
        }
        return rule.toString();
    }

    void selectWeekOn() {
        weekOnPanel.setVisible(true);
        monthOnPanel.setVisible(false);
        // pack resizes the window to fit the panel that has just been shown.
        pack();
    }

    void selectMonthOn() {
        weekOnPanel.setVisible(false);
        monthOnPanel.setVisible(true);
        // Monthly rules reuse the day row but hide the month spinner, because buildRRule ignores
        // it unless yearly is selected.
        monthSpinner.setVisible(false);
        pack();
    }

    void selectYearOn() {
        weekOnPanel.setVisible(false);
        monthOnPanel.setVisible(true);
        monthSpinner.setVisible(true);
        pack();
    }

    private void updateRecurrenceVisibility() {
        // Only index 5 shows the builder and only index 6 allows typing a raw rule; the other
        // presets use neither.
        builderPanel.setVisible(recurrenceBox.getSelectedIndex() == 5);
        rruleField.setEnabled(recurrenceBox.getSelectedIndex() == 6);
    }

    void updateAllDayVisibility() {
        timesPanel.setVisible(!allDayBox.isSelected());
    }

    void updateColorPreview() {
        Object hex = colorBox.getSelectedItem();
        // With null or "default" the background is cleared so the label takes its parent's colour;
        // anything else must be a hex string that Color.decode accepts, such as "#RRGGBB".
        colorPreview.setBackground(hex == null || "default".equals(hex) ? null : Color.decode(hex.toString()));
    }

    void showSaveError(String msg) {
        // A null message, which the registry's update and copy calls can produce on failure, is
        // replaced with a generic text.
        JOptionPane.showMessageDialog(this, msg == null ? "Could not save the event" : msg, "Save Error", JOptionPane.ERROR_MESSAGE);
    }

    void save(boolean createAnother) {
        ProgressDialog progress = new ProgressDialog(this, "Saving event...");
        // The progress dialog is shown before the worker starts, and the worker receives it along
        // with the createAnother flag.
        progress.setVisible(true);
        new EventSaveWorker(this, progress, createAnother).execute();
    }

    void saveEvent() {
        save(true);
    }

    void saveAndClose() {
        save(false);
    }

    void closeDialog() {
        // Hiding and then disposing releases the window's native resources; the dialog is not
        // reused afterwards.
        setVisible(false);
        dispose();
    }
}
