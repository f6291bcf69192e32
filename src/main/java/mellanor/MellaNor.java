/*
 * The main window: the calendar list with its group combo, the start and end date pickers, the
 * events table, the target-calendar combo, the log area and the status line, with the buttons and
 * menus that start every job. One window exists at a time, so the members that other classes call
 * without a window (preferences, logger, sync state, the unmark and dialog commands) are static and
 * act on that window.
 */
package mellanor;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.AbstractTableComparatorChooser;
import ca.odell.glazedlists.swing.DefaultEventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import com.formdev.flatlaf.FlatDarculaLaf;
import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatIntelliJLaf;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;

import org.jdesktop.swingx.JXDatePicker;

/**
 * Building the window also sets the static instance, so the static commands below act on whichever
 * window was constructed last. Work that talks to the calendars runs in SwingWorker subclasses
 * started from here, with the table or the whole frame disabled while they run.
 */
public final class MellaNor extends JFrame {

    /**
     * Every option key and the "groups" child node used for calendar groups live under this one
     * per-package node.
     */
    static Preferences prefs = Preferences.userNodeForPackage(MellaNor.class);
    /**
     * applySettings attaches or detaches the debug file handler on this named logger.
     */
    static final Logger logger = Logger.getLogger("mellanor");
    /**
     * Both flags are set from the same debug-mode option in applySettings. debugLogging also
     * decides whether the file handler is opened or closed.
     */
    static boolean debugLogging;
    static boolean debug;
    /**
     * startSync sets this and returns at once while it is true, so a second sync request made
     * during a running sync is dropped.
     */
    static boolean syncing;
    static String appTitle = "MellaNor";
    static String accountName;
    /**
     * Created in the constructor. applySettings updates its look and feel separately, because it
     * is its own window and the frame's component tree does not reach it.
     */
    static SyncStatusDialog syncStatus;
    /** The open main window. */
    static MellaNor instance;
    /**
     * Null whenever debug mode is off. When on, it appends to mellanor.txt in the user's home
     * directory.
     */
    private static FileHandler debugLog;

    /**
     * Positions in this list are taken as positions in CalendarRegistry.getCalendars().
     * refreshView, selectCalendar and saved groups all index that list with the selected indices.
     */
    final JList calendarList = new JList(new DefaultListModel());
    /**
     * Starts disabled. Each action on it runs selectGroup, which picks the calendars of the chosen
     * group.
     */
    final JComboBox groupCombo = new JComboBox();
    final JXDatePicker startDateChooser = new JXDatePicker();
    final JXDatePicker endDateChooser = new JXDatePicker();
    /**
     * Holds calendar names, not ids, and backs the target combo. targetCalendarId maps the
     * selected name back to an id.
     */
    final DefaultComboBoxModel calendarModel = new DefaultComboBoxModel();
    final JTextArea logArea = new JTextArea(6, 80);
    final JButton syncButton = new JButton("Connect");
    final JButton refreshButton = new JButton("Reload");
    /**
     * A single space rather than an empty string, so the label keeps one line of height before the
     * first status text arrives.
     */
    private final JLabel statusLabel = new JLabel(" ");
    /** The rows shown, in the table's sort order, so a table row number is a position here. */
    private final EventList<CalendarEventWrapper> shown = new BasicEventList<>();
    /**
     * A null comparator keeps the order of shown until a header click installs one through
     * TableComparatorChooser. The table model reads this list, so a view row number indexes it
     * directly.
     */
    final SortedList<CalendarEventWrapper> events = new SortedList<>(shown, null);
    /**
     * The model is built on the sorted list, so re-sorting or refilling shown updates the table
     * without further calls.
     */
    final JTable eventTable = new JTable(new DefaultEventTableModel<>(events, new EventTableFormat("en_us")));
    /**
     * The constructor registers a SavedSettingsHandler as the first entry.
     */
    final List<EventHandler> eventHandlers = new ArrayList<>();
    ProgressDialog loadingDialog;
    /**
     * Set by refreshEvents before the loading worker starts. While it is true, selectGroup ignores
     * combo actions, so filling the group combo during a load does not change the calendar
     * selection.
     */
    boolean loading;
    /**
     * The most recently started sync or attach-files worker.
     */
    SwingWorker activeWorker;
    /**
     * True for a full sync started by runSync and false for syncSelected.
     */
    boolean reloadWhenDone;
    /**
     * These three counters are reset to zero by startSync at the start of each sync.
     */
    int updatedCount;
    int copiedCount;
    int movedCount;

    public static void main(String[] args) {
        // Swing components must be built on the event dispatch thread, so start-up is queued there
        // instead of running on the main thread.
        SwingUtilities.invokeLater(new LaunchTask());
    }

    MellaNor() {
        super(appTitle);
        // Assigned before anything else, so the listeners and static methods wired up below can
        // reach this window while the constructor is still running.
        instance = this;
        syncStatus = new SyncStatusDialog(this);
        // The frame neither hides nor exits by itself when its close box is clicked; a window
        // listener has to act on the close.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        eventHandlers.add(new SavedSettingsHandler(this));

        Calendar cal = Calendar.getInstance();
        startDateChooser.setDate(cal.getTime());
        // The default range runs from today to the same day next month. Calendar.add clamps the
        // day, so 31 January becomes 28 or 29 February rather than rolling into March.
        cal.add(Calendar.MONTH, 1);
        endDateChooser.setDate(cal.getTime());
        // Each picker gets a listener that keeps the two dates in order and one that rebuilds the
        // view when the date changes.
        startDateChooser.addActionListener(new StartDateClampListener(this));
        startDateChooser.addActionListener(new ReloadListener(this));
        endDateChooser.addActionListener(new EndDateClampListener(this));
        endDateChooser.addActionListener(new ReloadListener(this));
        calendarList.addListSelectionListener(e -> {
            // Skips the intermediate events fired during a drag selection, so the table is rebuilt
            // once per finished selection.
            if (!e.getValueIsAdjusting()) {
                refreshView();
            }
        });
        groupCombo.setEnabled(false);
        groupCombo.addActionListener(e -> selectGroup());
        syncButton.addActionListener(new SyncActionListener(this));
        refreshButton.addActionListener(new ReloadCalendarsListener(this));
        refreshButton.setEnabled(false);

        // SINGLE_COLUMN means a header click sorts by that one column only, replacing any earlier
        // sort key.
        TableComparatorChooser.install(eventTable, events, AbstractTableComparatorChooser.SINGLE_COLUMN);
        eventTable.addMouseListener(new ListDoubleClickAdapter(this));
        // Any change to the table model, including the row updates fired by refresh(), redraws the
        // status line counts.
        eventTable.getModel().addTableModelListener(e -> refreshStatus());
        // The popup reuses the listener classes of the buttons and menus, but each item gets its
        // own instance, so the same command runs whichever control triggers it.
        JPopupMenu popup = new JPopupMenu();
        popup.add(item("Copy to Target Calendar", new MarkCopyListener(this)));
        popup.add(item("Move to Target Calendar", new MarkMoveListener(this)));
        popup.add(item("Attach Drive Files", new AttachFilesListener(this)));
        popup.add(item("Find & Replace...", new FindReplaceListener(this)));
        popup.add(item("Sync Selected", new SyncSelectedListener(this)));
        popup.addPopupMenuListener(new PopupMenuHandler(this));
        eventTable.setComponentPopupMenu(popup);
        logArea.setEditable(false);

        // Shares calendarModel, so refreshViews filling that model also fills this combo.
        JComboBox targetCombo = new JComboBox(calendarModel);
        targetCombo.addActionListener(new NoOpActionListener(this));
        JPanel left = new JPanel(new BorderLayout(4, 4));
        JPanel groupPanel = new JPanel(new BorderLayout(4, 4));
        groupPanel.add(new JLabel("Group:"), BorderLayout.WEST);
        groupPanel.add(groupCombo, BorderLayout.CENTER);
        left.add(groupPanel, BorderLayout.NORTH);
        left.add(new JScrollPane(calendarList), BorderLayout.CENTER);
        // Four rows in one column, stacking the labels above their pickers.
        JPanel dates = new JPanel(new GridLayout(4, 1, 2, 2));
        dates.add(new JLabel("Start:"));
        dates.add(startDateChooser);
        dates.add(new JLabel("End:"));
        dates.add(endDateChooser);
        left.add(dates, BorderLayout.SOUTH);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(syncButton);
        buttons.add(refreshButton);
        buttons.add(button("New Event", new NewEventListener(this)));
        buttons.add(new JLabel("Target:"));
        buttons.add(targetCombo);
        buttons.add(button("Copy", new MarkCopyListener(this)));
        buttons.add(button("Move", new MarkMoveListener(this)));
        buttons.add(button("Sync", new RunSyncListener(this)));
        buttons.add(button("Sync Selected", new SyncSelectedListener(this)));

        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(new JScrollPane(logArea), BorderLayout.CENTER);
        bottom.add(statusLabel, BorderLayout.SOUTH);
        // A resize weight of 0.8 gives the table 80% of any extra height and the log the remaining
        // 20%.
        JSplitPane centre = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(eventTable), bottom);
        centre.setResizeWeight(0.8);
        JPanel right = new JPanel(new BorderLayout());
        right.add(buttons, BorderLayout.NORTH);
        right.add(centre, BorderLayout.CENTER);
        JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
        main.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        getContentPane().add(main);

        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu("File");
        file.add(item("Settings...", new SettingsListener(this)));
        file.add(item("Registration...", new RegistrationListener(this)));
        file.add(item("Disconnect", new DisconnectListener(this)));
        JMenu edit = new JMenu("Edit");
        edit.add(item("New Event...", new NewEventListener(this)));
        edit.add(item("Find Duplicates", new FindDuplicatesListener(this)));
        edit.add(item("Find & Replace...", new FindReplaceListener(this)));
        edit.add(item("Attach Drive Files", new AttachFilesListener(this)));
        edit.addSeparator();
        edit.add(item("Unmark Deletes", new UnmarkDeletesListener(this)));
        edit.add(item("Unmark Copies", new UnmarkCopiesListener(this)));
        edit.add(item("Unmark Moves", new UnmarkMovesListener(this)));
        edit.add(item("Unmark All", new UnmarkAllListener(this)));
        JMenu calendars = new JMenu("Calendars");
        calendars.add(item("Save Group...", new SaveGroupListener(this)));
        calendars.add(item("Delete Group", new DeleteGroupListener(this)));
        calendars.add(item("Reload Calendars", new ReloadCalendarsListener(this)));
        JMenu view = new JMenu("View");
        view.add(item("Refresh", new RefreshListener(this)));
        view.add(item("Clear Log", new ClearLogListener(this)));
        JMenu help = new JMenu("Help");
        help.add(item("About", new AboutListener(this)));
        bar.add(file);
        bar.add(edit);
        bar.add(calendars);
        bar.add(view);
        bar.add(help);
        setJMenuBar(bar);

        // The hook runs SaveOptionsTask when the JVM shuts down, including exits that bypass the
        // window.
        Runtime.getRuntime().addShutdownHook(new Thread(new SaveOptionsTask()));
        // The stored options, with the defaults from readSettings for any missing key, are applied
        // once at start-up through StartSettingsHandler.
        new StartSettingsHandler(this).handle(readSettings());
        setSize(1300, 800);
    }

    private static JMenuItem item(String text, ActionListener listener) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(listener);
        return item;
    }

    private static JButton button(String text, ActionListener listener) {
        JButton button = new JButton(text);
        button.addActionListener(listener);
        return button;
    }

    /**
     * Returns the same shared node that readSettings and applySettings use.
     */
    static Preferences getPreferences() {
        return prefs;
    }

    /** The options as stored in the preferences, with their defaults. */
    static Settings readSettings() {
        // Each key here must match the key that applySettings writes, or a saved value is read
        // back as its default. Defaults include a 13-point font, a row height factor of 1.3 and
        // theme index 0.
        Settings s = new Settings();
        s.setMatchTitles(prefs.getBoolean("dupeMatchTitle", true));
        s.setMatchDescriptions(prefs.getBoolean("dupeMatchDescription", true));
        s.setMatchLocations(prefs.getBoolean("dupeMatchLocation", true));
        s.setMatchStartDates(prefs.getBoolean("dupeMatchStart", true));
        // The guests option is stored under the key "dupeMatchGCM".
        s.setMatchGuests(prefs.getBoolean("dupeMatchGCM", true));
        s.setMatchRepeatRule(prefs.getBoolean("dupeMatchRepeatRule", true));
        s.setMatchBusy(prefs.getBoolean("dupeMatchBusy", true));
        s.setMatchPrivacy(prefs.getBoolean("dupeMatchPrivate", true));
        s.setMatchCalendar(prefs.getBoolean("dupeMatchCalendar", true));
        s.setShowWarnings(prefs.getBoolean("showWarnings", true));
        s.setShowHints(prefs.getBoolean("showHints", true));
        s.setQuitWhenClosed(prefs.getBoolean("quitWhenClosed", false));
        s.setRemoveFilters(prefs.getBoolean("removeFilters", true));
        s.setDisconnectOnQuit(prefs.getBoolean("disconnectOnQuit", false));
        s.setPopupEditors(prefs.getBoolean("popupEditors", true));
        s.setDebugMode(prefs.getBoolean("debugMode", false));
        s.setThemeIndex(prefs.getInt("themeIndex", 0));
        s.setFontSize(prefs.getInt("fontSize", 13));
        s.setRowHeight(prefs.getDouble("rowHeight", 1.3D));
        s.setGuestsOnCopy(prefs.getBoolean("copyGuests", false));
        s.setGuestsOnMove(prefs.getBoolean("moveGuests", false));
        s.setRegisteredEmail(prefs.get("registeredEmail", ""));
        s.setInvoiceId(prefs.get("invoiceId", ""));
        s.setPreferredCalendar(prefs.get("preferredCalendar", ""));
        s.setReplaceTag(prefs.getBoolean("replaceTag", true));
        s.setAttachmentTag(prefs.get("tagString", "<>"));
        s.setTagReplacement(prefs.get("tagReplacement", "<+>"));
        return s;
    }

    /** Stores the options and applies the theme, font, row height, hints and debug log. */
    void applySettings(Settings s) {
        // Writes every option under the same keys readSettings uses, before any of them is applied
        // to the UI.
        prefs.putBoolean("dupeMatchTitle", s.isMatchTitles());
        prefs.putBoolean("dupeMatchDescription", s.isMatchDescriptions());
        prefs.putBoolean("dupeMatchLocation", s.isMatchLocations());
        prefs.putBoolean("dupeMatchStart", s.isMatchStartDates());
        prefs.putBoolean("dupeMatchGCM", s.isMatchGuests());
        prefs.putBoolean("dupeMatchRepeatRule", s.isMatchRepeatRule());
        prefs.putBoolean("dupeMatchBusy", s.isMatchBusy());
        prefs.putBoolean("dupeMatchPrivate", s.isMatchPrivacy());
        prefs.putBoolean("dupeMatchCalendar", s.isMatchCalendar());
        prefs.putBoolean("showWarnings", s.isShowWarnings());
        prefs.putBoolean("showHints", s.isShowHints());
        prefs.putBoolean("quitWhenClosed", s.isQuitWhenClosed());
        prefs.putBoolean("removeFilters", s.isRemoveFilters());
        prefs.putBoolean("disconnectOnQuit", s.isDisconnectOnQuit());
        prefs.putBoolean("popupEditors", s.isPopupEditors());
        prefs.putBoolean("debugMode", s.isDebugMode());
        prefs.putInt("themeIndex", s.getThemeIndex());
        prefs.putInt("fontSize", s.getFontSize());
        prefs.putDouble("rowHeight", s.getRowHeight());
        prefs.putBoolean("copyGuests", s.isGuestsOnCopy());
        prefs.putBoolean("moveGuests", s.isGuestsOnMove());
        prefs.put("registeredEmail", s.getRegisteredEmail());
        prefs.put("invoiceId", s.getInvoiceId());
        prefs.put("preferredCalendar", s.getPreferredCalendar());
        prefs.putBoolean("replaceTag", s.isReplaceTag());
        prefs.put("tagString", s.getAttachmentTag());
        prefs.put("tagReplacement", s.getTagReplacement());
        // Runs on the calling thread, straight after the writes above.
        new SaveOptionsTask().run();

        try {
            // Indexes 1 to 9 pick a specific look and feel. 0 and any other value fall to the
            // cross-platform default.
            switch (s.getThemeIndex()) {
                // The Metal theme has to be set before the Metal look and feel is installed,
                // because the look and feel reads the current theme when it is installed.
                case 1: MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme()); UIManager.setLookAndFeel(new MetalLookAndFeel()); break;
                case 2: MetalLookAndFeel.setCurrentTheme(new OceanTheme()); UIManager.setLookAndFeel(new MetalLookAndFeel()); break;
                case 3: UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel"); break;
                case 4: UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel"); break;
                case 5: UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"); break;
                case 6: UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); break;
                case 7: UIManager.setLookAndFeel(new FlatDarkLaf()); break;
                case 8: UIManager.setLookAndFeel(new FlatIntelliJLaf()); break;
                case 9: UIManager.setLookAndFeel(new FlatDarculaLaf()); break;
                default: UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName()); break;
            }
        } catch (Exception e) {
            // When a look and feel cannot be loaded, the warning is logged and the font and
            // row-height steps below still run on the current look and feel.
            logger.log(Level.WARNING, "Theme not available here", e);
        }
        // Walks a copy of the key set, so writing fonts back inside the loop does not disturb the
        // set being iterated.
        for (Object key : new ArrayList<>(UIManager.getLookAndFeelDefaults().keySet())) {
            if (UIManager.get(key) instanceof Font) {
                // Every font is set to the same size. With the default of 13, a 12-point and a
                // 14-point font both become 13 points. FontUIResource marks them as look-and-feel
                // values that a later theme switch may replace.
                UIManager.put(key, new FontUIResource(UIManager.getFont(key).deriveFont((float) s.getFontSize())));
            }
        }
        // Read after the resize so the row height below uses the new table font.
        Font font = UIManager.getFont("Table.font");
        SwingUtilities.updateComponentTreeUI(this);
        SwingUtilities.updateComponentTreeUI(syncStatus);
        // The row height is the font's line height times the factor, rounded. A 17-pixel line at
        // 1.3 gives 22.1, which becomes 22 pixels.
        eventTable.setRowHeight((int) Math.round(eventTable.getFontMetrics(font).getHeight() * s.getRowHeight()));
        // Turns tool tips on or off for the whole application, not just this window.
        ToolTipManager.sharedInstance().setEnabled(s.isShowHints());

        debugLogging = s.isDebugMode();
        debug = s.isDebugMode();
        // Opens the file only if none is open, in append mode, so the debug log grows across runs
        // and across repeated Settings saves.
        if (debugLogging && debugLog == null) {
            try {
                debugLog = new FileHandler(new File(System.getProperty("user.home"), "mellanor.txt").getPath(), true);
                debugLog.setFormatter(new LogFormatter(this));
                logger.addHandler(debugLog);
            } catch (IOException e) {
                logger.log(Level.WARNING, "Cannot open the debug log", e);
            }
        } else if (!debugLogging && debugLog != null) {
            logger.removeHandler(debugLog);
            debugLog.close();
            debugLog = null;
        }
    }

    /**
     * Appends the text verbatim; callers supply their own trailing newline.
     */
    void appendLog(String text) {
        logArea.append(text);
    }

    // ---- connecting and loading

    void doSync() {
        // Queues SyncRunnable on the event thread, so the action that called this finishes before
        // the connection work starts.
        SwingUtilities.invokeLater(new SyncRunnable(this));
    }

    void beginSync() {
        // Disables the whole frame, not just the buttons, for the length of the connection.
        setEnabled(false);
        appendLog("Connecting to Google...\n");
    }

    void finishSync() {
        new InitialSyncWorker(this).execute();
    }

    /** Loads calendars, colours, groups and events behind the loading dialog. */
    void refreshEvents() {
        // With no calendar service there is nothing to load. Connect is re-enabled and Reload
        // disabled so the user can connect first.
        if (CalendarRegistry.service == null) {
            appendLog("Not connected\n");
            syncButton.setEnabled(true);
            refreshButton.setEnabled(false);
            return;
        }
        // The flag is set before the dialog is shown and the worker starts, so group-combo actions
        // fired by the load are ignored from the start.
        loading = true;
        loadingDialog = new ProgressDialog(this, "Loading calendars and events...");
        loadingDialog.setVisible(true);
        new LoadCalendarsWorker(this).execute();
    }

    void reloadCalendars() {
        // A full reload, the same as refreshEvents.
        refreshEvents();
    }

    /** Fills the target-calendar combo from the loaded calendars. */
    void refreshViews() {
        // Clears the model first, then adds names in CalendarRegistry.getCalendars() order, so a
        // repeated call does not duplicate entries.
        calendarModel.removeAllElements();
        for (CalendarInfo info : CalendarRegistry.getCalendars()) {
            calendarModel.addElement(info.getName());
        }
    }

    /** Makes the named calendar the target; null takes the first calendar picked in the list. */
    void selectCalendar(String name) {
        // With a null name and no list selection, setSelectedItem(null) clears the target combo.
        int index = calendarList.getSelectedIndex();
        if (name == null && index >= 0) {
            name = CalendarRegistry.getCalendars().get(index).getName();
        }
        calendarModel.setSelectedItem(name);
    }

    static void refreshSelection() {
        // Static entry point for code that holds no window reference; it acts on the current
        // instance.
        instance.refreshView();
    }

    void reload() {
        refreshView();
    }

    /** Shows the events of the picked calendars that start between the two dates. */
    void refreshView() {
        List<String> ids = new ArrayList<>();
        for (int index : calendarList.getSelectedIndices()) {
            // Skips indices beyond the loaded calendars, for example those of a group saved when
            // the account had more calendars.
            if (index < CalendarRegistry.getCalendars().size()) {
                ids.add(CalendarRegistry.getCalendars().get(index).getId());
            }
        }
        // The range is half-open, from midnight of the start day to midnight after the end day, so
        // the end day is included. Start 3 March and end 5 March give [3 March 00:00, 6 March
        // 00:00).
        Date from = startOfDay(startDateChooser.getDate(), 0);
        Date to = startOfDay(endDateChooser.getDate(), 1);
        List<CalendarEventWrapper> rows = new ArrayList<>();
        for (CalendarEventWrapper wrapper : CalendarRegistry.getEvents()) {
            // All-day events carry only a date, which is moved to local midnight for the
            // comparison. Timed events use their dateTime in milliseconds.
            long start = wrapper.event.getStart().getDate() != null ? startOfDay(new Date(wrapper.event.getStart().getDate().getValue()), 0).getTime()
                    : wrapper.event.getStart().getDateTime().getValue();
            // A null picker date leaves that side of the range open. Events of calendars that are
            // not selected are never listed.
            if (ids.contains(wrapper.calendarId) && (from == null || start >= from.getTime()) && (to == null || start < to.getTime())) {
                rows.add(wrapper);
            }
        }
        // shown is the source of the sorted table list, so replacing its contents re-sorts and
        // redraws the table in one step.
        shown.clear();
        shown.addAll(rows);
        refreshStatus();
    }

    /** Midnight of the given day in the default zone, plus the given days; null stays null. */
    private static Date startOfDay(Date date, int plusDays) {
        // A null date stays null, which refreshView treats as no bound on that side.
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The days are added after the time is zeroed. Calendar.add rolls over month ends, so 31
        // January plus one day gives 1 February at 00:00.
        cal.add(Calendar.DATE, plusDays);
        return cal.getTime();
    }

    void refreshStatus() {
        // Only the status label is wanted here; the count is discarded.
        pendingCount();
    }

    /** Counts the events with a change or a delete, copy or move mark, and shows the count. */
    int pendingCount() {
        // Counts across all loaded events, not only the listed ones, and never counts locked
        // events. An event with several marks counts once. Example label: "40 events listed, 3
        // pending changes".
        int pending = 0;
        for (CalendarEventWrapper wrapper : CalendarRegistry.getEvents()) {
            if (!wrapper.locked && (wrapper.modified || wrapper.selected || wrapper.markedForCopy || wrapper.markedForMove)) {
                pending++;
            }
        }
        statusLabel.setText(events.size() + " events listed, " + pending + " pending changes");
        return pending;
    }

    /** Refreshes the table display. */
    static void refresh() {
        ((DefaultEventTableModel) instance.eventTable.getModel()).fireTableRowsUpdated(0, instance.events.size() - 1);
        // Marks change wrapper fields in place, which the lists do not notice, so every row is
        // redrawn explicitly and the counts are updated.
        instance.refreshStatus();
    }

    static void clearLog() {
        instance.logArea.setText("");
    }

    // ---- calendar groups

    /** The saved calendar groups, name to positions in the calendar list. */
    static Map<String, int[]> calendarGroups() {
        // Keeps the order in which the backing store returns the keys. A stored value such as
        // "0,2,5" parses to [0, 2, 5], and empty parts are dropped, so an empty value gives an
        // empty array. A non-numeric part throws NumberFormatException, which is not caught here.
        Map<String, int[]> groups = new LinkedHashMap<>();
        try {
            Preferences node = prefs.node("groups");
            for (String name : node.keys()) {
                groups.put(name, Arrays.stream(node.get(name, "").split(",")).filter(p -> !p.isEmpty()).mapToInt(Integer::parseInt).toArray());
            }
        } catch (BackingStoreException e) {
            // If the store fails, the groups read so far are returned.
            logger.log(Level.SEVERE, "Error reading calendar groups", e);
        }
        return groups;
    }

    /** Stores the picked calendars as a group under a name the user gives. */
    void saveGroup() {
        int[] indices = calendarList.getSelectedIndices();
        if (indices.length == 0) {
            appendLog("Pick the calendars of the group first\n");
            return;
        }
        String name = JOptionPane.showInputDialog(this, "Name of the calendar group:");
        if (name == null || name.trim().isEmpty()) {
            return;
        }
        // Arrays.toString gives "[0, 2, 5]". Stripping the brackets and spaces leaves "0,2,5", the
        // form calendarGroups parses. Saving under an existing trimmed name replaces that group.
        prefs.node("groups").put(name.trim(), Arrays.toString(indices).replaceAll("[\\[\\] ]", ""));
        new SaveOptionsTask().run();
        // The registry reloads the groups from the preferences just written, so the combo shows
        // the new group.
        CalendarRegistry.loadGroups();
        CalendarRegistry.refreshGroups();
        appendLog("Saved calendar group '" + name.trim() + "'\n");
    }

    /** Picks the calendars of the chosen group and remembers the group for the next start. */
    private void selectGroup() {
        Object name = groupCombo.getSelectedItem();
        int[] indices = name == null ? null : calendarGroups().get(name.toString());
        // Ignored while loading, and for names that have no stored group.
        if (indices != null && !loading) {
            calendarList.setSelectedIndices(indices);
            // Stores the combo position rather than the group name, so the group chosen here is
            // picked again at the next start.
            prefs.putInt("DefaultCalGroup", groupCombo.getSelectedIndex());
        }
    }

    /** Deletes the chosen calendar group. */
    static void deleteGroup() {
        Object name = instance.groupCombo.getSelectedItem();
        if (name != null) {
            // Also removes the stored default group position, which could otherwise point at a
            // different group once this one is gone.
            prefs.node("groups").remove(name.toString());
            prefs.remove("DefaultCalGroup");
            new SaveOptionsTask().run();
            CalendarRegistry.loadGroups();
            CalendarRegistry.refreshGroups();
            instance.appendLog("Deleted calendar group '" + name + "'\n");
        }
    }

    // ---- marks

    private List<CalendarEventWrapper> selectedRows() {
        List<CalendarEventWrapper> rows = new ArrayList<>();
        for (int row : eventTable.getSelectedRows()) {
            // View row numbers index the sorted list directly, so sorting by any column still
            // yields the events the user selected.
            rows.add(events.get(row));
        }
        return rows;
    }

    /** The id of the calendar picked in the target combo, or null. */
    private String targetCalendarId() {
        // Matches by name and returns the first calendar with that name, so two calendars with the
        // same name always resolve to the earlier one.
        for (CalendarInfo info : CalendarRegistry.getCalendars()) {
            if (info.getName().equals(calendarModel.getSelectedItem())) {
                return info.getId();
            }
        }
        return null;
    }

    /** Marks the selected rows to be copied (copy true) or moved to the target calendar. */
    private void markTarget(boolean copy) {
        String target = targetCalendarId();
        if (target == null) {
            appendLog("Pick a target calendar first\n");
            return;
        }
        int marked = 0;
        for (CalendarEventWrapper wrapper : selectedRows()) {
            // Locked events are skipped and are not counted. Setting one mark clears the other, so
            // an event is never marked for both copy and move.
            if (!wrapper.locked) {
                wrapper.targetCalendarId = target;
                wrapper.markedForCopy = copy;
                wrapper.markedForMove = !copy;
                marked++;
            }
        }
        appendLog(marked + " events marked to " + (copy ? "copy" : "move") + " to " + calendarModel.getSelectedItem() + "\n");
        refresh();
    }

    void markCopy() {
        markTarget(true);
    }

    void markMove() {
        markTarget(false);
    }

    static void unmarkDeletes() {
        for (CalendarEventWrapper wrapper : CalendarRegistry.getEvents()) {
            // Clearing the selected flag removes the delete mark from every loaded event, listed
            // or not.
            wrapper.setSelected(false);
        }
        refresh();
    }

    static void unmarkCopies() {
        for (CalendarEventWrapper wrapper : CalendarRegistry.getEvents()) {
            wrapper.markedForCopy = false;
        }
        refresh();
    }

    static void unmarkMoves() {
        for (CalendarEventWrapper wrapper : CalendarRegistry.getEvents()) {
            wrapper.markedForMove = false;
        }
        refresh();
    }

    static void unmarkAll() {
        // Each of the three steps calls refresh, so the table is redrawn three times.
        unmarkDeletes();
        unmarkCopies();
        unmarkMoves();
    }

    // ---- sync

    void runSync() {
        // Copies the listed rows, so re-sorting or refreshView during the sync does not change the
        // list the worker walks.
        startSync(new ArrayList<>(events), true);
    }

    void syncSelected() {
        startSync(selectedRows(), false);
    }

    private void startSync(List<CalendarEventWrapper> rows, boolean reload) {
        // Returns without any message when a sync is already running or there is no connection.
        if (syncing || CalendarRegistry.service == null) {
            return;
        }
        syncing = true;
        reloadWhenDone = reload;
        updatedCount = 0;
        copiedCount = 0;
        movedCount = 0;
        // Commits a cell edit still in progress, so the value typed into the editor reaches its
        // wrapper before the worker starts.
        if (eventTable.isEditing()) {
            eventTable.getCellEditor().stopCellEditing();
        }
        // The table stays disabled while the worker runs, so rows cannot be edited during the
        // sync.
        eventTable.setEnabled(false);
        syncStatus.setLocationRelativeTo(this);
        syncStatus.setVisible(true);
        activeWorker = new SyncWorker(this, rows.size(), rows);
        activeWorker.execute();
    }

    // ---- other jobs

    void newEvent() {
        // A null wrapper opens the form for a new event rather than an existing one.
        new EventFormDialog(this, null).setVisible(true);
    }

    void editSelected() {
        int row = eventTable.getSelectedRow();
        // Only the lead selected row is opened, and locked events do not open at all.
        if (row >= 0 && !events.get(row).locked) {
            new EventFormDialog(this, events.get(row)).setVisible(true);
        }
    }

    /** Attaches the Drive files named by the tags of the selected rows. */
    void attachFiles() {
        // Does nothing, silently, without a Drive service or with no rows selected.
        if (CalendarRegistry.driveService == null || eventTable.getSelectedRowCount() == 0) {
            return;
        }
        AttachProgress progress = new AttachProgress(this);
        eventTable.setEnabled(false);
        progress.setVisible(true);
        activeWorker = new AttachFilesWorker(this, progress);
        activeWorker.execute();
    }

    /**
     * Marks all but one of each set of equal listed events for delete; the one kept is on the
     * preferred calendar when one of the set is.
     */
    void findDuplicates() {
        // An empty preferred id matches no calendar, so the first event of each set is kept.
        String preferred = prefs.get("preferredCalendar", "");
        Map<CalendarEventWrapper, List<CalendarEventWrapper>> sets = new LinkedHashMap<>();
        for (CalendarEventWrapper wrapper : events) {
            if (!wrapper.locked) {
                // Events are grouped through CalendarEventWrapper's equals and hashCode. The first
                // event of each set becomes the map key, and only listed, unlocked events take
                // part.
                sets.computeIfAbsent(wrapper, k -> new ArrayList<>()).add(wrapper);
            }
        }
        int marked = 0;
        for (List<CalendarEventWrapper> set : sets.values()) {
            // For a set A (calendar 1), B (preferred), C (calendar 1), B is kept and A and C are
            // marked, so marked grows by 2. A set of one marks nothing.
            CalendarEventWrapper keep = set.get(0);
            for (CalendarEventWrapper wrapper : set) {
                if (wrapper.calendarId.equals(preferred)) {
                    keep = wrapper;
                    break;
                }
            }
            for (CalendarEventWrapper wrapper : set) {
                if (wrapper != keep) {
                    // Events that already carried a delete mark are counted again in marked.
                    wrapper.setSelected(true);
                    marked++;
                }
            }
        }
        appendLog("Found " + marked + " duplicates, marked for delete\n");
        refresh();
    }

    /** Find & replace in the title, description or location of the selected rows. */
    void findAndReplace() {
        JTextField find = new JTextField(20);
        JTextField replace = new JTextField(20);
        JCheckBox title = new JCheckBox("Title", true);
        JCheckBox description = new JCheckBox("Description");
        JCheckBox location = new JCheckBox("Location");
        JCheckBox matchCase = new JCheckBox("Match case");
        JCheckBox wholeWord = new JCheckBox("Whole word");
        JCheckBox regex = new JCheckBox("Regular expression");
        // Zero rows and two columns lets the grid add rows as needed. The fields fill the first
        // two rows, then each field checkbox sits beside a matching option.
        JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
        panel.add(new JLabel("Find:"));
        panel.add(find);
        panel.add(new JLabel("Replace with:"));
        panel.add(replace);
        panel.add(title);
        panel.add(matchCase);
        panel.add(description);
        panel.add(wholeWord);
        panel.add(location);
        panel.add(regex);
        // Cancel or closing the dialog changes nothing.
        if (JOptionPane.showConfirmDialog(this, panel, "Find & Replace", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            replaceInSelected(find.getText(), replace.getText(), title.isSelected(), description.isSelected(), location.isSelected(),
                    matchCase.isSelected(), wholeWord.isSelected(), regex.isSelected());
        }
    }

    void replaceInSelected(String find, String replace, boolean title, boolean description, boolean location,
            boolean matchCase, boolean wholeWord, boolean regex) {
        // An empty search string leaves every event unchanged.
        if (find.isEmpty()) {
            return;
        }
        int changed = 0;
        for (CalendarEventWrapper wrapper : selectedRows()) {
            // Locked events and events marked for delete are left alone.
            if (wrapper.locked || wrapper.selected) {
                continue;
            }
            if (title) {
                wrapper.replaceInSummary(find, replace, matchCase, wholeWord, regex);
            }
            if (description) {
                wrapper.replaceInDescription(find, replace, matchCase, wholeWord, regex);
            }
            if (location) {
                wrapper.replaceInLocation(find, replace, matchCase, wholeWord, regex);
            }
            // Counts events whose modified flag is set after this pass, which includes events
            // changed before it.
            changed += wrapper.modified ? 1 : 0;
        }
        appendLog("Find & replace: " + changed + " events changed\n");
        refresh();
    }

    static void showSettings() {
        // The dialog starts with the stored values, and CompositeModelListener is attached to it
        // before it is shown.
        SettingsDialog dialog = new SettingsDialog(instance, true);
        dialog.addListener(new CompositeModelListener(instance));
        dialog.loadSettings(readSettings());
        dialog.setLocationRelativeTo(instance);
        dialog.setVisible(true);
    }

    /** The registration dialog; the values are kept only when "remember" is ticked. */
    static void showRegistration() {
        AuthenticationDialog dialog = new AuthenticationDialog(instance, true);
        // The dialog is filled from the stored values. Its fields are read once setVisible
        // returns, and they are stored only when the user confirms with "remember" ticked.
        dialog.email = prefs.get("registeredEmail", "");
        dialog.invoiceId = prefs.get("invoiceId", "");
        dialog.populateFields();
        dialog.setLocationRelativeTo(instance);
        dialog.setVisible(true);
        if (dialog.confirmed && dialog.rememberRegistration) {
            prefs.put("registeredEmail", dialog.email);
            prefs.put("invoiceId", dialog.invoiceId);
            new SaveOptionsTask().run();
        }
    }

    /** Deletes the stored tokens and empties the lists. */
    static void disconnect() {
        // Replacing the list model clears the calendar selection, so the refreshView call below
        // shows an empty table.
        CalendarRegistry.disconnect();
        CalendarInfo.reloadAll();
        instance.calendarList.setModel(new DefaultListModel());
        instance.calendarModel.removeAllElements();
        instance.refreshView();
        instance.syncButton.setEnabled(true);
        instance.refreshButton.setEnabled(false);
        // Resets the title set on connection, so a following connect starts from the plain title.
        instance.setTitle("MellaNor");
        instance.appendLog("Disconnected\n");
    }

    void showAbout() {
        // A plain information message, shown over this window.
        JOptionPane.showMessageDialog(this, "MellaNor\nBulk editing for Google Calendar events", "About MellaNor",
                JOptionPane.INFORMATION_MESSAGE);
    }
}
