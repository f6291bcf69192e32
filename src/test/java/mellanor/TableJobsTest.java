/*
 * These tests drive the main window through Harness against the in-memory Google stub. Each test
 * calls connectAndLoad first, so it starts from the seed data and default preferences. It then
 * edits table cells, selects rows and calls the mark, sync, duplicate and replace methods on the
 * event thread. Finally it checks the window's log and wrappers, and it queries the stub's stored
 * events through CalendarRegistry.service.
 */
package mellanor;

import static mellanor.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.api.services.calendar.model.Event;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 6-10, 14 and 15 on the rows of the primary calendar and the work calendar. */
class TableJobsTest {

    /**
     * Looks up the row by its current title, then selects only that row on the event thread.
     */
    private static void select(String title) throws Exception {
        int row = row(title);
        onEdt(() -> {
            window.eventTable.setRowSelectionInterval(row, row);
            return null;
        });
    }

    /**
     * Looks a column up by its header text; getColumnIndex throws IllegalArgumentException when no
     * column has that header.
     */
    private static int column(String name) throws Exception {
        return onEdt(() -> window.eventTable.getColumnModel().getColumnIndex(name));
    }

    /**
     * Asks the stub directly through the API service, so the checks see what the server stored and
     * not what the table shows.
     */
    private static List<Event> stored(String calendarId) throws Exception {
        return CalendarRegistry.service.events().list(calendarId).execute().getItems();
    }

    private static boolean has(String calendarId, String title) throws Exception {
        return stored(calendarId).stream().anyMatch(e -> title.equals(e.getSummary()));
    }

    @Test
    void syncsEditsDeletesCopiesAndMovesAndCountsAFailure() throws Exception {
        connectAndLoad();
        int title = column("Title");
        int delete = column("Delete");
        onEdt(() -> {
            window.eventTable.setValueAt("Dentist at nine", row("Dentist"), title);
            window.eventTable.setValueAt(Boolean.TRUE, row("Book club"), delete);
            // The chosen calendar in this model is where the later markCopy and markMove rows go.
            window.calendarModel.setSelectedItem("Work");
            return null;
        });
        select("Reading group");
        onEdt(() -> {
            window.markCopy();
            return null;
        });
        select("Holiday");
        onEdt(() -> {
            window.markMove();
            return null;
        });
        // a move to a calendar that does not exist fails
        select("Parents evening");
        onEdt(() -> {
            window.markMove();
            // Overwrites the target after markMove so the stub answers 404. The stub checks the
            // destination before it removes the event, which is why "Parents evening" is still
            // expected in the primary calendar.
            window.events.get(row("Parents evening")).targetCalendarId = "nowhere@example.com";
            window.runSync();
            return null;
        });
        waitForWorker();
        String log = onEdt(() -> window.logArea.getText());
        // The log is passed as the failure message, so a mismatch shows the whole log.
        assertTrue(log.contains("4 synced, 1 errors"), log);
        assertTrue(has("user@example.com", "Dentist at nine"));
        assertFalse(has("user@example.com", "Book club"));
        assertTrue(has("user@example.com", "Reading group"));
        assertTrue(has("work@group.calendar.example", "Reading group"));
        assertFalse(has("user@example.com", "Holiday"));
        assertTrue(has("work@group.calendar.example", "Holiday"));
        assertTrue(has("user@example.com", "Parents evening"));
    }

    @Test
    void syncSelectedSendsOnlyTheSelectedRows() throws Exception {
        connectAndLoad();
        int title = column("Title");
        onEdt(() -> {
            // Both rows get an edit, but only the first is selected before syncSelected, so one
            // change must stay pending.
            window.eventTable.setValueAt("Changed one", row("Dentist"), title);
            window.eventTable.setValueAt("Changed two", row("Book club"), title);
            return null;
        });
        // The row is found by its new title, since setValueAt has already changed the summary.
        select("Changed one");
        onEdt(() -> {
            window.syncSelected();
            return null;
        });
        waitForWorker();
        assertTrue(has("user@example.com", "Changed one"));
        assertFalse(has("user@example.com", "Changed two"));
        assertEquals(1, onEdt(window::pendingCount));
    }

    @Test
    void lockedRowsRefuseMarksAndUnmarkClearsEachKind() throws Exception {
        connectAndLoad();
        // The lock is set on the wrapper itself; markCopy must then leave it unmarked, and its
        // Delete cell must not be editable.
        CalendarEventWrapper locked = onEdt(() -> window.events.get(row("Dentist")));
        locked.locked = true;
        select("Dentist");
        onEdt(() -> {
            window.markCopy();
            return null;
        });
        assertFalse(locked.markedForCopy);
        assertFalse(onEdt(() -> window.eventTable.getModel().isCellEditable(row("Dentist"), column("Delete"))));

        CalendarEventWrapper other = onEdt(() -> window.events.get(row("Book club")));
        // selected here is the delete flag: unmarkDeletes must clear it and leave the copy mark.
        // unmarkAll must then clear both the copy and the move marks.
        other.setSelected(true);
        other.markedForCopy = true;
        other.markedForMove = true;
        onEdt(() -> {
            MellaNor.unmarkDeletes();
            return null;
        });
        assertFalse(other.selected);
        assertTrue(other.markedForCopy);
        onEdt(() -> {
            MellaNor.unmarkAll();
            return null;
        });
        assertFalse(other.markedForCopy || other.markedForMove);
    }

    @Test
    void duplicatesKeepThePreferredCalendarsCopy() throws Exception {
        connectAndLoad();
        // Turns off calendar matching, so equal events in different calendars count as duplicates,
        // and names the family calendar as the one to keep.
        MellaNor.prefs.putBoolean("dupeMatchCalendar", false);
        MellaNor.prefs.put("preferredCalendar", "family@group.calendar.example");
        onEdt(() -> {
            window.calendarList.setSelectedIndices(new int[]{0, 2});
            window.findDuplicates();
            return null;
        });
        for (CalendarEventWrapper w : onEdt(() -> window.events)) {
            if ("Parents evening".equals(w.event.getSummary())) {
                // Each "Parents evening" copy outside the family calendar must be selected for
                // deletion; the family copy and every other event must stay unselected.
                assertEquals(!w.calendarId.startsWith("family"), w.selected);
            } else {
                assertFalse(w.selected);
            }
        }
        assertTrue(onEdt(() -> window.logArea.getText()).contains("Found 1 duplicates"));
    }

    @Test
    void findAndReplaceChangesOnlyTheSelectedRowsAndChosenFields() throws Exception {
        connectAndLoad();
        onEdt(() -> {
            // Selects every row and then takes "Book club" out of the selection.
            window.eventTable.setRowSelectionInterval(0, window.events.size() - 1);
            window.eventTable.removeRowSelectionInterval(row("Book club"), row("Book club"));
            window.replaceInSelected("", "x", true, true, true, false, false, false);
            window.replaceInSelected("c", "K", true, false, false, false, true, false);
            window.replaceInSelected("main", "High", false, false, true, false, false, false);
            window.replaceInSelected("\\d+", "#", false, false, true, false, false, true);
            return null;
        });
        // "Book club" was outside the selection, so its title must survive all four calls
        // unchanged.
        assertEquals("Book club", onEdt(() -> window.events.get(row("Book club")).event.getSummary()));
        CalendarEventWrapper dentist = onEdt(() -> window.events.get(row("Dentist")));
        assertEquals("High Street #", dentist.event.getLocation());
        // The "Quarterly report review" row must still be found by its full title after the calls.
        assertNotNull(onEdt(() -> row("Quarterly report review")));
    }
}

