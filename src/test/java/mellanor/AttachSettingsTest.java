/*
 * Tests attaching Drive files by a tag in the location, saving and reapplying settings, refusing a
 * bad tag, and remembering registration details. Each test prepares the shared window with
 * connectAndLoad or start from Harness and does its Swing work inside onEdt. It then waits with
 * waitForWorker, waitFor or showing before reading the window, MellaNor.prefs or a dialog's own
 * fields. A call that raises a message box is queued with SwingUtilities.invokeLater instead, and
 * the box is then closed and read with dismissMessageBox.
 */
package mellanor;

import static mellanor.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.junit.jupiter.api.Test;

/** Jobs 1, 13, 16 and 17: attach Drive files, the settings dialog and the registration dialog. */
class AttachSettingsTest {

    /**
     * Dentist is given the tag notes and Book club the tag notes-a; then every row is selected and
     * attachFiles runs, so each tagged location is looked up.
     */
    @Test
    void attachGivesTaggedRowsTheirDriveFilesAndLeavesAnUnknownTag() throws Exception {
        connectAndLoad();
        onEdt(() -> {
            // the Drive search answers one file a page; a descending range holds only its end
            window.events.get(row("Dentist")).setLocation("Desk <notes>");
            window.events.get(row("Book club")).setLocation("Cafe <notes-a>");
            window.eventTable.setRowSelectionInterval(0, window.events.size() - 1);
            window.attachFiles();
            return null;
        });
        waitForWorker();
        CalendarEventWrapper report = onEdt(() -> window.events.get(row("Quarterly report review")));
        // A tag that found files becomes a plus and the number attached: Quarterly report review
        // ends with <+1> and holds report.pdf, and Dentist ends with <+2> with notes02.txt second.
        // The tags missing and notes-a find nothing, and those rows keep their location and get no
        // attachments.
        assertEquals("Room 4 <+1>", report.event.getLocation());
        assertEquals("report.pdf", report.event.getAttachments().get(0).getTitle());
        assertTrue(report.modified);
        CalendarEventWrapper reading = onEdt(() -> window.events.get(row("Reading group")));
        assertEquals("Library <missing>", reading.event.getLocation());
        assertNull(reading.event.getAttachments());
        CalendarEventWrapper dentist = onEdt(() -> window.events.get(row("Dentist")));
        assertEquals("Desk <+2>", dentist.event.getLocation());
        assertEquals("notes02.txt", dentist.event.getAttachments().get(1).getTitle());
        assertNull(onEdt(() -> window.events.get(row("Book club"))).event.getAttachments());
        assertFalse(onEdt(() -> find(AttachProgress.class) != null));
    }

    /**
     * Runs two saves: defaults first, which store moveGuests as false, then changed options whose
     * effects are checked on the shared window and on a second window built afterwards.
     */
    @Test
    void savedSettingsAreStoredFollowedAndAppliedToANewWindow() throws Exception {
        connectAndLoad();
        SwingUtilities.invokeLater(MellaNor::showSettings);
        SettingsDialog dialog = showing(SettingsDialog.class);
        onEdt(() -> {
            dialog.resetDefaults();
            dialog.saveSettings();
            return null;
        });
        assertFalse(MellaNor.prefs.getBoolean("moveGuests", true));
        onEdt(() -> {
            Settings s = MellaNor.readSettings();
            s.setMatchCalendar(false);
            s.setAttachmentTag("[]");
            s.setShowHints(false);
            s.setRowHeight(2.0);
            dialog.loadSettings(s);
            dialog.saveSettings();
            return null;
        });
        assertFalse(onEdt(dialog::isShowing));
        assertFalse(MellaNor.prefs.getBoolean("dupeMatchCalendar", true));
        assertEquals("[]", MellaNor.readSettings().getAttachmentTag());
        assertFalse(ToolTipManager.sharedInstance().isEnabled());

        // With the saved options in force, searching calendars 0 and 2 must log exactly one
        // duplicate.
        onEdt(() -> {
            window.calendarList.setSelectedIndices(new int[]{0, 2});
            window.findDuplicates();
            return null;
        });
        assertTrue(onEdt(() -> window.logArea.getText()).contains("Found 1 duplicates"));

        // Tooltips are switched back on first, so the next assertion proves that the new window
        // turns them off from the stored setting.
        ToolTipManager.sharedInstance().setEnabled(true);
        MellaNor restarted = onEdt(MellaNor::new);
        try {
            assertFalse(ToolTipManager.sharedInstance().isEnabled());
            int fontHeight = restarted.eventTable.getFontMetrics(javax.swing.UIManager.getFont("Table.font")).getHeight();
            assertEquals(2 * fontHeight, restarted.eventTable.getRowHeight());
        } finally {
            // Points MellaNor.instance back at the shared window after disposing the second one,
            // so later static calls reach a live window.
            onEdt(() -> {
                restarted.dispose();
                MellaNor.instance = window;
                return null;
            });
        }
    }

    @Test
    void aTagThatIsNotTwoCharactersIsRefused() throws Exception {
        connectAndLoad();
        SwingUtilities.invokeLater(MellaNor::showSettings);
        SettingsDialog dialog = showing(SettingsDialog.class);
        // Queued with invokeLater so that this thread is free to close the error box that
        // saveSettings raises.
        SwingUtilities.invokeLater(() -> {
            Settings s = MellaNor.readSettings();
            s.setAttachmentTag("<<>");
            s.setMatchTitles(false);
            dialog.loadSettings(s);
            dialog.saveSettings();
        });
        String message = dismissMessageBox()[1];
        assertEquals("Attachments TAG must be exactly 2 Characters", message);
        assertTrue(onEdt(dialog::isShowing));
        // The refused save writes nothing: tagString keeps its stored value, and dupeMatchTitle
        // stays true although matchTitles was turned off.
        assertEquals("<>", MellaNor.prefs.get("tagString", "<>"));
        assertTrue(MellaNor.prefs.getBoolean("dupeMatchTitle", true));
        onEdt(() -> {
            new CancelListener(dialog).actionPerformed(null);
            return null;
        });
        assertFalse(onEdt(dialog::isShowing));
    }

    /**
     * Reads a private text field by name through reflection; renaming that field makes this throw
     * NoSuchFieldException.
     */
    private static JTextField field(AuthenticationDialog dialog, String name) throws Exception {
        java.lang.reflect.Field f = AuthenticationDialog.class.getDeclaredField(name);
        f.setAccessible(true);
        return (JTextField) f.get(dialog);
    }

    @Test
    void rememberedRegistrationComesBackInTheDialog() throws Exception {
        start();
        MellaNor.prefs.clear();
        SwingUtilities.invokeLater(MellaNor::showRegistration);
        AuthenticationDialog first = showing(AuthenticationDialog.class);
        onEdt(() -> {
            field(first, "emailField").setText(" buyer@example.com ");
            field(first, "invoiceIdField").setText("INV-42");
            first.readFieldsAndHide();
            return null;
        });
        // Polls for the invoice id because it may reach the preferences after readFieldsAndHide
        // returns; the email is stored without its surrounding spaces.
        waitFor(() -> !MellaNor.prefs.get("invoiceId", "").isEmpty());
        assertEquals("buyer@example.com", MellaNor.prefs.get("registeredEmail", ""));

        SwingUtilities.invokeLater(MellaNor::showRegistration);
        AuthenticationDialog second = showing(AuthenticationDialog.class);
        // A new dialog is built each time, so its filled fields come from the stored preferences
        // and not from the first dialog.
        assertNotSame(first, second);
        assertEquals("buyer@example.com", onEdt(() -> field(second, "emailField").getText()));
        assertEquals("INV-42", onEdt(() -> field(second, "invoiceIdField").getText()));
        onEdt(() -> {
            second.dispose();
            return null;
        });
    }
}
