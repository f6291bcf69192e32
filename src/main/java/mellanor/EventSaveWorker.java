/*
 * Builds a Google Calendar event from the fields of an EventFormDialog on a background thread and
 * inserts or patches it through CalendarRegistry.service. doInBackground turns the form's
 * calendar, dates, times, colour, guests, reminders, conference and recurrence settings into an
 * Event and sends it. It returns a two-item array: a CalendarEventWrapper or null, then a message
 * that is empty on success. done runs afterwards on the event dispatch thread; it closes the
 * progress dialog and either shows the message as an error or puts the saved event into
 * CalendarRegistry, refreshes the main frame and closes or resets the form. The owner's editing
 * flag chooses between the patch path and the insert path throughout.
 */
package mellanor;

import ca.odell.glazedlists.swing.DefaultEventTableModel;

import com.google.api.client.util.Data;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.Calendar;
import com.google.api.services.calendar.model.ConferenceData;
import com.google.api.services.calendar.model.ConferenceSolutionKey;
import com.google.api.services.calendar.model.CreateConferenceRequest;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventAttendee;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.api.services.calendar.model.EventReminder;

import java.awt.Component;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.jdesktop.swingx.JXDatePicker;

/**
 * Creates a Swing worker for saving events in the background.
 */
final class EventSaveWorker extends SwingWorker<Object[], Void> {

    /**
     * The form whose fields are read; when editing, its editedEvent is also updated.
     */
    private EventFormDialog owner;
    /**
     * Progress window disposed at the start of done, whatever the outcome.
     */
    private ProgressDialog dialog;
    /**
     * When true, a successful create keeps the form open with a cleared title for the next event.
     */
    private boolean createAnother;

    EventSaveWorker(EventFormDialog owner, ProgressDialog dialog,
                      boolean createAnother) {
        this.owner = owner;
        this.dialog = dialog;
        this.createAnother = createAnother;
    }

    @Override
    public final Object[] doInBackground() {
        // Falls back to the primary calendar when no calendar name matches the selection; with
        // duplicate names the last match wins, because the loop never breaks.
        String calId = "primary";
        ArrayList<CalendarInfo> cals = CalendarRegistry.getCalendars();
        for (CalendarInfo cal : cals) {
            if (cal.getName().equals(
                    owner.calendarBox.getSelectedItem())) {
                calId = cal.getId();
            }
        }

        Event event = new Event();

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = dateFormat.format(owner.startDatePicker.getDate());
        JXDatePicker endDatePicker = owner.endDatePicker;
        if (endDatePicker.getDate() == null) {
            // With no end date picked, the start picker is read instead, so the end date read
            // below equals the start date.
            endDatePicker = owner.startDatePicker;
        }
        String endDate;

        DateTime startDateTime;
        DateTime endDateTime;
        EventDateTime start;
        EventDateTime end;

        if (owner.allDayBox.isSelected()) {
            // All-day events send plain dates, and the Calendar API treats the end date as
            // exclusive, so one day is added: a single-day event whose start and end are the same
            // date is sent ending on the next day.
            owner.calendar.setTime(new java.util.Date(
                    endDatePicker.getDate().getTime()));
            owner.calendar.add(java.util.Calendar.DATE, 1);
            endDate = dateFormat.format(owner.calendar.getTime());
            startDateTime = new DateTime(startDate);
            endDateTime = new DateTime(endDate);
            start = new EventDateTime().setDate(startDateTime);
            end = new EventDateTime().setDate(endDateTime);

            // Explicitly nulls the unused dateTime, so a patch that turns a timed event into an
            // all-day one clears the old time fields instead of keeping them.
            start.setDateTime(Data.NULL_DATE_TIME);
            end.setDateTime(Data.NULL_DATE_TIME);
        } else {
            endDate = dateFormat.format(
                    endDatePicker.getDate());
            String startTime = owner.toStoredTime(
                    owner.startTimeBox.getSelectedItem().toString());
            String endTime = owner.toStoredTime(
                    owner.endTimeBox.getSelectedItem().toString());
            // Fallback zone ID; it is replaced by the primary calendar's time zone ID when the
            // lookup succeeds and kept when the lookup throws.
            String tz = TimeZone.getDefault().getID();
            try {
                Calendar cal = CalendarRegistry.service
                        .calendars()
                        .get("primary")
                        .execute();
                tz = cal.getTimeZone();
            } catch (IOException e) {
                MellaNor.logger
                        .log(Level.SEVERE, null, e);
            }
            java.time.ZoneId timeZone = java.time.ZoneId.of(tz);
            // The offset in effect at the start date is computed once and applied to both the
            // start and the end timestamp.
            java.time.ZoneOffset offset
                    = timeZone.getRules().getOffset(
                            owner.startDatePicker
                                    .getDate().toInstant());
            int totalSeconds = offset.getTotalSeconds();
            // Hours keep the sign and minutes take the absolute value: an offset of -19800 seconds
            // gives hours -5 and minutes 330 % 60 = 30, formatted as -05:30, while 3600 seconds
            // gives +01:00.
            int hours = totalSeconds / 3600;
            int minutes = Math.abs(totalSeconds / 60) % 60;
            String zoneOffset = String
                    .format("%+03d:%02d", hours, minutes);
            // Forms an RFC 3339 string from the picked date, the stored time with seconds set to
            // zero, and the offset.
            startDateTime = new DateTime(
                    startDate + "T" + startTime + ":00"
                    + zoneOffset);
            endDateTime = new DateTime(
                    endDate + "T" + endTime + ":00"
                    + zoneOffset);

            start = new EventDateTime().setDateTime(startDateTime)
                    .setTimeZone(tz);
            end = new EventDateTime().setDateTime(endDateTime)
                    .setTimeZone(tz);
            // Nulls the date field for the same reason as in the all-day branch, so a patch from
            // all-day to timed drops the old date.
            start.setDate(Data.NULL_DATE_TIME);
            end.setDate(Data.NULL_DATE_TIME);
        }

        // Compares millisecond values; an end equal to the start passes, while an earlier end
        // returns a null wrapper and a message without contacting the service.
        if (endDateTime.getValue() < startDateTime.getValue()) {
            return new Object[]{null, "The End Time must be later than "
                + "the Start Time\n\nPlease adjust the  dates or times to "
                    + "correct this before you create the event"};
        }

        event.setStart(start);
        event.setEnd(end);

        event.setSummary(owner.titleField.getText());
        event.setDescription(owner.descriptionArea.getText());
        event.setLocation(owner.locationField.getText());

        // Index 0 of the colour box means no colour; the explicit null string clears any colour
        // already on an edited event.
        if (owner.colorBox.getSelectedIndex() > 0) {
            event.setColorId(CalendarRegistry.colorIds.get(owner.colorBox
                    .getSelectedItem().toString()));
        } else {
            event.setColorId(Data.NULL_STRING);
        }

        // A busy selection maps to opaque and any other choice maps to transparent.
        event.setTransparency(
                "busy".equals(owner.transparencyBox
                        .getSelectedItem().toString())
                ? "opaque" : "transparent");
        event.setVisibility(
                owner.visibilityBox.getSelectedItem().toString());
        event.setGuestsCanModify(owner.modifyBox.isSelected());
        event.setGuestsCanInviteOthers(
                owner.inviteOthersBox.isSelected());
        event.setGuestsCanSeeOtherGuests(
                owner.seeGuestsBox.isSelected());

        // Reminders
        List<EventReminder> reminders = new ArrayList<>();
        // Each child of remindersPanel is one row panel holding the method combo at index 0, the
        // count spinner at 1 and the unit combo at 2; the casts rely on that order.
        for (Component entry : owner.remindersPanel
                .getComponents()) {
            EventReminder reminder = new EventReminder();
            JSpinner countSpinner;
            String medium;
            String interval;
            JPanel panel;
            panel = (JPanel) entry;
            medium = ((JComboBox) panel.getComponent(0))
                    .getSelectedItem().toString();
            countSpinner = (JSpinner) panel.getComponent(1);
            interval = ((JComboBox) panel.getComponent(2))
                    .getSelectedItem().toString();
            // Rows set to none are left out of the request.
            if ("none".equals(medium)) {
                // Skip the entry
                continue;
            }
            // Converts the count to minutes: 2 hours gives 120, 3 days gives 4320 and 1 week gives
            // 10080.
            switch (interval) {
                case "minutes":
                    reminder.setMethod(medium).setMinutes((Integer) countSpinner.getValue());
                    break;
                case "hours":
                    reminder.setMethod(medium).setMinutes((Integer) countSpinner.getValue() * 60);
                    break;
                case "days":
                    reminder.setMethod(medium).setMinutes((Integer) countSpinner.getValue() * 60 * 24);
                    break;
                case "weeks":
                    reminder.setMethod(medium).setMinutes((Integer) countSpinner.getValue() * 60 * 24 * 7);
                    break;
            }
            reminders.add(reminder);
        }
        // Sends custom overrides with useDefault false; when the list is empty, an explicit JSON
        // null replaces any overrides on an edited event, leaving it without reminders.
        if (reminders.size() > 0) {
            event.setReminders(new Event.Reminders()
                    .setUseDefault(false)
                    .setOverrides(reminders));
        } else {
            event.setReminders(new Event.Reminders()
                    .setUseDefault(false)
                    .setOverrides((List<EventReminder>) Data
                            .nullOf(ArrayList.class)));
        }

        String sendUpdates = "none";
        // The notify combo's index picks the sendUpdates value used by insert, patch and move; an
        // index outside 0 to 2 keeps none.
        switch (owner.notifyBox.getSelectedIndex()) {
            case 0:     // All
                sendUpdates = "all";
                break;
            case 1:     // External Only
                sendUpdates = "externalOnly";
                break;
            case 2:     // None
                sendUpdates = "none";
                break;
        }

        if (owner.editing) {
            // The typed guest list is lowercased before it is matched against the emails already
            // on the event.
            ArrayList<String> guests = EventFormDialog.extractEmails(
                    owner.attendeesArea.getText().toLowerCase());
            List<EventAttendee> attendees;
            // Attendees on the event whose address is missing from the typed list are removed,
            // matched addresses are dropped from guests so they are not added twice, and the
            // remaining guests are appended. When the event has no attendees and none are typed,
            // none are set, so the patch leaves attendees unchanged.
            attendees = owner.editedEvent.event.clone().getAttendees();
            if (attendees == null && !guests.isEmpty()) {
                attendees = new ArrayList<>();
            }
            if (attendees != null) {
                for (EventAttendee attendee : new ArrayList<>(attendees)) {
                    if (!guests.contains(attendee.getEmail().toLowerCase())) {
                        attendees.remove(attendee);
                    } else {
                        // Already invited, so it is not added again below
                        guests.remove(attendee.getEmail().toLowerCase());
                    }
                }
                for (String email : guests) {
                    attendees.add(new EventAttendee().setEmail(email));
                }
                event.setAttendees(attendees);
            }
        } else {
            // On create, every address found in the attendees text becomes a new attendee.
            ArrayList<String> guests = EventFormDialog.extractEmails(
                    owner.attendeesArea.getText());
            ArrayList<EventAttendee> attendees = new ArrayList<>();
            guests.forEach((guest) -> {
                attendees.add(new EventAttendee().setEmail(guest));
            });
            event.setAttendees(attendees);
        }

        // A Meet conference is requested when creating with the box ticked, or when editing an
        // event that has no conference data and the box is ticked; unticking the box while editing
        // sends a null that removes existing conference data.
        if ((!owner.editing && owner.meetBox.isSelected())
                || (owner.editing
                && owner.editedEvent.event.getConferenceData() == null
                && owner.meetBox.isSelected())) {
            ConferenceSolutionKey conferenceKey = new ConferenceSolutionKey();
            conferenceKey.setType("hangoutsMeet");
            CreateConferenceRequest createRequest = new CreateConferenceRequest();
            createRequest.setRequestId("yes");
            createRequest.setConferenceSolutionKey(conferenceKey);
            ConferenceData conferenceRequest = new ConferenceData();
            conferenceRequest.setCreateRequest(createRequest);
            event.setConferenceData(conferenceRequest);
        } else if (owner.editing && !owner.meetBox.isSelected()) {
            event.setConferenceData(Data.nullOf(ConferenceData.class));
        }

        // Index 0 adds no rule; index 5 builds a rule from the form's own controls; index 6 uses
        // the typed rule only when it is not empty.
        ArrayList<String> recurrences = new ArrayList<>();
        switch (owner.recurrenceBox.getSelectedIndex()) {
            case 1:     // Daily
                recurrences.add("RRULE:FREQ=DAILY");
                break;
            case 2:     // Weekly
                recurrences.add("RRULE:FREQ=WEEKLY");
                break;
            case 3:     // Monthly
                recurrences.add("RRULE:FREQ=MONTHLY");
                break;
            case 4:     // Yearly
                recurrences.add("RRULE:FREQ=YEARLY");
                break;
            case 5:
                recurrences.add("RRULE:" + owner.buildRRule());
                break;
            case 6:     // Custom RRULE
                if (owner.rruleField.getText().length() > 0) {
                    recurrences.add("RRULE:" + owner.rruleField.getText());
                }
                break;
        }
        // The recurrence is set only when a rule exists, so a patch without one leaves an edited
        // event's recurrence as it was.
        if (recurrences.size() > 0) {
            event.setRecurrence(recurrences);
        }

        Event outcome;
        CalendarEventWrapper wrapper;
        try {
            if (owner.editing) {
                // A patch sends only the fields set above; conferenceDataVersion 1 is needed for
                // the service to act on the conference data.
                outcome = CalendarRegistry.service
                        .events()
                        .patch(owner.editedEvent.calendarId,
                                owner.editedEvent.event.getId(), event)
                        .setSupportsAttachments(true)
                        .setSendUpdates(sendUpdates)
                        .setConferenceDataVersion(1)
                        .execute();
                // Null-aware comparison: when the chosen calendar differs from the event's current
                // one, the patched event is moved there and editedEvent.calendarId is updated, so
                // the wrapper below records the new calendar.
                if (calId != null
                        ? !calId.equals(owner.editedEvent
                                .calendarId)
                        : owner.editedEvent.calendarId != null) {
                    outcome = CalendarRegistry.service
                            .events().move(
                                    owner.editedEvent.calendarId,
                                    outcome.getId(), calId)
                            .setSendUpdates(sendUpdates)
                            .execute();
                    owner.editedEvent.calendarId = calId;
                }
                // A null result from the service is reported as a null wrapper with a null
                // message.
                if (outcome == null) {
                    return new Object[]{null, null};
                } else {
                    wrapper
                            = new CalendarEventWrapper(
                                    owner.editedEvent.calendarId,
                                    outcome, Boolean.FALSE);
                    return new Object[]{wrapper, ""};
                }
            } else {
                outcome = CalendarRegistry.service
                        .events().insert(calId, event)
                        .setSupportsAttachments(true)
                        .setSendUpdates(sendUpdates)
                        .setConferenceDataVersion(1)
                        .execute();
                if (outcome == null) {
                    return new Object[]{null, null};
                } else {
                    wrapper
                            = new CalendarEventWrapper(
                                    calId, outcome, Boolean.FALSE);
                    return new Object[]{wrapper, ""};
                }
            }
        } catch (IOException ex) {
            // Service errors are returned as the message instead of thrown, so done can show them
            // to the user.
            return new Object[]{null, ex.getMessage()};
        }
    }

    @Override
    public final void done() {
        // Disposed first, so the progress window never stays open over an error message.
        dialog.dispose();
        CalendarEventWrapper wrapper = null;
        String msg = null;
        // If get throws, both values stay null and the form shows its save error with a null
        // message.
        try {
            wrapper = (CalendarEventWrapper) get()[0];
            msg = (String) get()[1];
        } catch (InterruptedException ex) {
            java.util.logging.Logger.getLogger(
                    EventFormDialog.class.getName()).log(
                            java.util.logging.Level.SEVERE, null, ex);
        } catch (ExecutionException ex) {
            java.util.logging.Logger.getLogger(
                    EventFormDialog.class.getName()).log(
                            java.util.logging.Level.SEVERE, null, ex);
        }

        // On failure the form stays open with focus back on the title field.
        if (wrapper == null) {
            owner.showSaveError(msg);
            owner.titleField.requestFocus();
        } else {
            if (owner.editing) {
                owner.frame.appendLog(
                        "Event edited: '"
                        + owner.editedEvent.event.getSummary()
                        + "' on " + owner.editedEvent.startLabel
                        + "\n");
                // The old wrapper is replaced in place at its last index in the registry list,
                // keeping list order, and then the old wrapper is unregistered and the new one
                // registered.
                int i = CalendarRegistry.getEvents()
                        .lastIndexOf(owner.editedEvent);
                CalendarRegistry.getEvents().set(i, wrapper);
                CalendarRegistry.unregisterEvent(owner.editedEvent);
                CalendarRegistry.registerEvent(wrapper);
                DefaultEventTableModel model;
                model = (DefaultEventTableModel) owner.frame.eventTable.getModel();
                model.fireTableDataChanged();
                owner.frame.refreshView();
                owner.frame.refreshStatus();
                // Hiding is queued behind the current event, so the table and view updates above
                // are handled first.
                SwingUtilities.invokeLater(
                        () -> {
                            owner.setVisible(false);
                        });
            } else {
                owner.frame.appendLog(
                        "Event created: '" + wrapper.event.getSummary()
                        + "' on " + wrapper.startLabel
                        + "\n");
                CalendarRegistry.getEvents().add(wrapper);
                CalendarRegistry.registerEvent(wrapper);
                DefaultEventTableModel model;
                model = (DefaultEventTableModel) owner.frame.eventTable.getModel();
                model.fireTableDataChanged();
                owner.frame.refreshView();
                owner.frame.refreshStatus();
                // Counts events created while this form stays open; createdLabel shows it only
                // when createAnother keeps the form open.
                owner.createdCount++;
                if (createAnother) {
                    owner.createdLabel.setText(owner.createdCount + " created");
                    owner.titleField.setText("");
                    owner.titleField.requestFocus();
                } else {
                    SwingUtilities.invokeLater(
                            () -> {
                                owner.setVisible(false);
                            });
                }
            }
        }
    }

}
