/*
 * Tests connecting through the OAuth page, loading calendars and events for a date range, calendar
 * groups, and disconnecting. Each test prepares the window with start or connectAndLoad from
 * Harness. It then changes the window through its widgets, or through the static MellaNor and
 * CalendarRegistry methods, inside onEdt. Finally it asserts on the window's lists, the
 * preferences and the stored token file.
 */
package mellanor;

import static mellanor.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Jobs 2, 3, 4, 5 and 18: connect, load, show, groups, disconnect. */
class ConnectLoadTest {

    /**
     * Disconnects first so that initialSync must authorize again; it runs on its own thread and
     * prints the authorization address, and the test waits up to ten seconds for it after opening
     * that address.
     */
    @Test
    void connectsThroughTheAuthorizationPageAndKeepsTheToken() throws Exception {
        start();
        CalendarRegistry.disconnect();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured so the printed address can be found; the finally block
        // restores it even when a wait fails.
        System.setOut(new PrintStream(printed, true));
        Thread sync = new Thread(CalendarRegistry::initialSync);
        try {
            sync.start();
            Pattern address = Pattern.compile("http://localhost:\\d+/o/oauth2/auth\\S+");
            waitFor(() -> address.matcher(printed.toString()).find());
            Matcher m = address.matcher(printed.toString());
            m.find();
            // Opening the page must answer 200, after which the service exists and a
            // StoredCredential file sits in the token directory.
            HttpURLConnection page = (HttpURLConnection) new URL(m.group()).openConnection();
            assertEquals(200, page.getResponseCode());
            sync.join(10000);
        } finally {
            System.setOut(out);
        }
        assertNotNull(CalendarRegistry.service);
        assertTrue(new File(CalendarRegistry.TOKEN_DIR, "StoredCredential").exists());
    }

    @Test
    void loadsCalendarsAndShowsEventsOfTheSelectedCalendarsInTheRange() throws Exception {
        connectAndLoad();
        assertEquals(3, onEdt(() -> window.calendarList.getModel().getSize()));
        assertEquals("User (primary)", onEdt(() -> window.calendarList.getSelectedValue()));
        assertEquals("User", onEdt(() -> window.calendarModel.getSelectedItem()));
        assertEquals("MellaNor - user@example.com", onEdt(window::getTitle));
        assertEquals(6, onEdt(() -> window.events.size()));
        for (CalendarEventWrapper w : onEdt(() -> window.events)) {
            assertEquals("user@example.com", w.calendarId);
        }
        assertEquals(11, CalendarRegistry.colorNames.size());

        onEdt(() -> {
            window.calendarList.setSelectedIndices(new int[]{0, 1});
            return null;
        });
        assertEquals(10, onEdt(() -> window.events.size()));

        // a start after the end is pulled back to the end, and the range then holds one day
        onEdt(() -> {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, 3);
            window.endDateChooser.setDate(day.getTime());
            fire(window.endDateChooser);
            // The start lands at today plus eight, five days after the end at today plus three,
            // and is pulled back to the end.
            day.add(Calendar.DATE, 5);
            window.startDateChooser.setDate(day.getTime());
            fire(window.startDateChooser);
            return null;
        });
        assertEquals(onEdt(() -> window.endDateChooser.getDate()), onEdt(() -> window.startDateChooser.getDate()));
        assertEquals(1, onEdt(() -> window.events.size()));
        assertEquals("Quarterly report review", onEdt(() -> window.events.get(0).event.getSummary()));

        // a cleared end date leaves the range open at the end
        onEdt(() -> {
            window.endDateChooser.getEditor().setText("");
            window.endDateChooser.commitEdit();
            return null;
        });
        assertEquals(8, onEdt(() -> window.events.size()));
    }

    /**
     * Calls every action listener of the picker directly with the datePickerCommit command, so the
     * window reacts as it would to a committed pick after setDate.
     */
    private static void fire(org.jdesktop.swingx.JXDatePicker picker) {
        for (java.awt.event.ActionListener l : picker.getListeners(java.awt.event.ActionListener.class)) {
            l.actionPerformed(new java.awt.event.ActionEvent(picker, 0, "datePickerCommit"));
        }
    }

    @Test
    void savedGroupSelectsItsCalendarsAndCanBeDeleted() throws Exception {
        connectAndLoad();
        onEdt(() -> {
            // Stores the group as the comma-separated calendar indexes 1 and 2 under the groups
            // node, then reloads the groups from the preferences and rebuilds the combo.
            MellaNor.prefs.node("groups").put("Work and family", "1,2");
            CalendarRegistry.loadGroups();
            CalendarRegistry.refreshGroups();
            return null;
        });
        onEdt(() -> {
            window.groupCombo.setSelectedItem("Work and family");
            return null;
        });
        assertArrayEquals(new int[]{1, 2}, onEdt(() -> window.calendarList.getSelectedIndices()));
        // Choosing the group also stores its combo position, 0, as DefaultCalGroup.
        assertEquals(0, MellaNor.prefs.getInt("DefaultCalGroup", -1));
        onEdt(() -> {
            MellaNor.deleteGroup();
            return null;
        });
        // An empty task lets any work that deleteGroup queued on the event thread run before the
        // checks.
        onEdt(() -> null);
        assertTrue(MellaNor.calendarGroups().isEmpty());
        assertEquals(0, onEdt(() -> window.groupCombo.getItemCount()));
    }

    @Test
    void disconnectDeletesTheTokensAndEmptiesTheLists() throws Exception {
        connectAndLoad();
        onEdt(() -> {
            MellaNor.disconnect();
            return null;
        });
        assertFalse(new File(CalendarRegistry.TOKEN_DIR, "StoredCredential").exists());
        assertEquals(0, onEdt(() -> window.calendarList.getModel().getSize()));
        assertEquals(0, onEdt(() -> window.events.size()));
        // After a disconnect, both lists are empty and the sync button is left enabled.
        assertTrue(onEdt(() -> window.syncButton.isEnabled()));
    }
}
