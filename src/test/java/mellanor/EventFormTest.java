/*
 * Tests the event form: creating events through a form opened by newEvent, editing a selected row,
 * refusing an end before the start, and the form's conversion helpers. Tests fill the form's
 * fields inside onEdt and trigger a save. They then wait for the form's created count or for it to
 * close. Last they read back what the service holds with stored, and what the window's table shows
 * with row.
 */
package mellanor;

import static mellanor.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.api.services.calendar.model.Event;

import java.util.Calendar;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

/** Jobs 11 and 12: the event form for a new event and for a row being edited. */
class EventFormTest {

    /** Loads the stand-in's events and opens the form for a new event from the window. */
    private static EventFormDialog newForm() throws Exception {
        connectAndLoad();
        onEdt(() -> {
            window.newEvent();
            return null;
        });
        return showing(EventFormDialog.class);
    }

    private static Event stored(String title) throws Exception {
        for (Event e : CalendarRegistry.service.events().list("user@example.com").execute().getItems()) {
            if (title.equals(e.getSummary())) {
                return e;
            }
        }
        return null;
    }

    /**
     * Today shifted by the given number of days, keeping the current time of day.
     */
    private static java.util.Date inDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return day.getTime();
    }

    @Test
    void createsATimedRepeatingEventThenAnAllDayEventWithGuests() throws Exception {
        EventFormDialog form = newForm();
        org.jdesktop.swingx.JXDatePicker endPicker = form.endDatePicker;
        onEdt(() -> {
            form.titleField.setText("Yoga");
            form.startDatePicker.setDate(inDays(1));
            // The end date is cleared, yet the saved event ends 90 minutes after it starts,
            // 5,400,000 ms, so the end falls on the start's day.
            form.endDatePicker.setDate(null);
            form.startTimeBox.setSelectedItem("9:00 AM");
            form.endTimeBox.setSelectedItem("10:30 AM");
            form.onAddReminder();
            // onAddReminder adds a row whose component 1 is the amount spinner and component 2 the
            // unit box; 2 hours is stored as 120 minutes.
            JPanel reminder = (JPanel) form.remindersPanel.getComponent(0);
            ((JSpinner) reminder.getComponent(1)).setValue(2);
            ((javax.swing.JComboBox) reminder.getComponent(2)).setSelectedItem("hours");
            // Recurrence choice 5 with day boxes 1 and 3 yields a weekly rule on TU and TH.
            form.recurrenceBox.setSelectedIndex(5);
            form.dayBoxes[1].setSelected(true);
            form.dayBoxes[3].setSelected(true);
            // saveEvent counts the save and keeps the form open, so the same form is reused for
            // the second event.
            form.saveEvent();
            return null;
        });
        waitFor(() -> onEdt(() -> form.createdCount == 1));
        assertEquals("1 created", onEdt(() -> form.createdLabel.getText()));
        assertTrue(onEdt(form::isShowing));
        onEdt(() -> {
            form.titleField.setText("Trip");
            form.allDayBox.setSelected(true);
            // An all-day event chosen to end in two days is stored with an end date three days
            // ahead, one day past the chosen day.
            endPicker.setDate(inDays(2));
            form.recurrenceBox.setSelectedIndex(0);
            form.remindersPanel.removeAll();
            form.attendeesArea.setText("Anna <anna@example.com>, bob@example.org; anna@example.com");
            form.saveAndClose();
            return null;
        });
        waitFor(() -> onEdt(() -> !form.isShowing()));

        Event yoga = stored("Yoga");
        assertEquals(List.of("RRULE:FREQ=WEEKLY;BYDAY=TU,TH"), yoga.getRecurrence());
        assertEquals(120, yoga.getReminders().getOverrides().get(0).getMinutes());
        assertEquals(90 * 60 * 1000, yoga.getEnd().getDateTime().getValue() - yoga.getStart().getDateTime().getValue());
        Event trip = stored("Trip");
        assertEquals(CalendarRegistry.dateFormat.format(inDays(3)), trip.getEnd().getDate().toStringRfc3339());
        assertEquals(2, trip.getAttendees().size());
        assertNotNull(onEdt(() -> row("Yoga")));
        assertNotNull(onEdt(() -> row("Trip")));
    }

    @Test
    void editsTheDoubleClickedRowAndPatchesIt() throws Exception {
        connectAndLoad();
        int row = row("Dentist");
        onEdt(() -> {
            window.eventTable.setRowSelectionInterval(row, row);
            window.editSelected();
            return null;
        });
        EventFormDialog form = showing(EventFormDialog.class);
        assertEquals("Main Street 12", onEdt(() -> form.locationField.getText()));
        onEdt(() -> {
            form.titleField.setText("Dentist check-up");
            form.locationField.setText("High Street 3");
            form.attendeesArea.setText("bob@example.org");
            // save(false) closes the form, as the test then waits for; the same event is patched,
            // so the old title Dentist is no longer stored.
            form.save(false);
            return null;
        });
        waitFor(() -> onEdt(() -> !form.isShowing()));
        Event patched = stored("Dentist check-up");
        assertEquals("High Street 3", patched.getLocation());
        assertEquals("bob@example.org", patched.getAttendees().get(0).getEmail());
        assertEquals("Dentist check-up", onEdt(() -> window.events.get(row("Dentist check-up")).event.getSummary()));
        assertNull(stored("Dentist"));
    }

    @Test
    void anEndBeforeTheStartIsRefusedAndTheFormStaysOpen() throws Exception {
        EventFormDialog form = newForm();
        onEdt(() -> {
            form.titleField.setText("Backwards");
            // Both times fall on the form's default dates, so 2:00 PM ends before 3:00 PM and the
            // save is refused with a Save Error box.
            form.startTimeBox.setSelectedItem("3:00 PM");
            form.endTimeBox.setSelectedItem("2:00 PM");
            form.saveAndClose();
            return null;
        });
        String[] error = dismissMessageBox();
        assertEquals("Save Error", error[0]);
        String message = error[1];
        assertTrue(message.startsWith("The End Time must be later than"), message);
        assertTrue(onEdt(form::isShowing));
        assertNull(stored("Backwards"));
        closeWindows(EventFormDialog.class);
    }

    @Test
    void formRules() throws Exception {
        start();
        // Names in angle brackets are dropped, repeats and the incomplete not-an-address@ are
        // skipped, and the order of first appearance is kept.
        assertEquals(List.of("anna@example.com", "b.o-b@mail.example.org"),
                EventFormDialog.extractEmails("Anna <anna@example.com>,b.o-b@mail.example.org\nanna@example.com, not-an-address@"));
        EventFormDialog form = onEdt(() -> new EventFormDialog(window, null));
        // 12:15 AM maps to hour 00, and 1:30 PM to 13:30, in 24-hour form.
        assertEquals("00:15", form.toStoredTime("12:15 AM"));
        assertEquals("13:30", form.toStoredTime("1:30 PM"));
        // Day boxes 0 and 6 stand for MO and SU; an interval of 2 adds INTERVAL=2, while an
        // interval of 1 is left out of the later rules.
        assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,SU", onEdt(() -> {
            form.intervalSpinner.setValue(2);
            form.dayBoxes[0].setSelected(true);
            form.dayBoxes[6].setSelected(true);
            return form.buildRRule();
        }));
        assertEquals("FREQ=MONTHLY;BYMONTHDAY=15", onEdt(() -> {
            form.intervalSpinner.setValue(1);
            form.monthRadio.doClick();
            form.monthDaySpinner.setValue(15);
            return form.buildRRule();
        }));
        assertEquals("FREQ=YEARLY;BYMONTH=3;BYMONTHDAY=15", onEdt(() -> {
            // The month day 15 set in the monthly step is still in its spinner, so the yearly rule
            // carries BYMONTHDAY=15 next to BYMONTH=3.
            form.yearRadio.doClick();
            form.monthSpinner.setValue(3);
            return form.buildRRule();
        }));
        // a start moved past the end pulls the end along, an end moved before the start pulls the start
        onEdt(() -> {
            form.startDatePicker.setDate(inDays(5));
            // The start goes to today plus five and then the end to today plus two; each time the
            // adjuster copies the moved date onto the other picker.
            new EndDateAdjuster(form).actionPerformed(null);
            return null;
        });
        assertEquals(onEdt(() -> form.startDatePicker.getDate()), onEdt(() -> form.endDatePicker.getDate()));
        onEdt(() -> {
            form.endDatePicker.setDate(inDays(2));
            new StartDateAdjuster(form).actionPerformed(null);
            return null;
        });
        assertEquals(onEdt(() -> form.endDatePicker.getDate()), onEdt(() -> form.startDatePicker.getDate()));
        onEdt(() -> {
            form.dispose();
            return null;
        });
    }
}
