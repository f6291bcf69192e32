/*
 * Maps each CalendarEventWrapper row to table columns for Glazed Lists, supplying column names,
 * value types, sort comparators, cell values, edits and editability. Every per-column method
 * switches on the column's display name rather than its index. The name array fixed in the
 * constructor therefore decides both the column order and which case runs. Cell values are read
 * from the wrapped Google Calendar event in event.event, while most edits go through wrapper
 * setters. The fields createdText, modifiedText, guestListText, attachmentText and attachments are
 * scratch state that getColumnValue overwrites, so a single instance shares them across all rows.
 */
package mellanor;

import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.gui.WritableTableFormat;

import com.google.api.services.calendar.model.EventAttachment;
import com.google.api.services.calendar.model.EventAttendee;

import java.util.Comparator;
import java.util.List;

/** Table format for showing and editing CalendarEventWrapper rows.
 */
public final class EventTableFormat implements AdvancedTableFormat, WritableTableFormat {
    /**
     * Display names in column order; the switch cases below must match these strings exactly, or
     * that column falls through to null or false.
     */
    private String[] columnNames;
    private String   createdText, modifiedText, guestListText, attachmentText;
    private List     attachments;

    /**
     * Creates a new EventTableFormat using the given language to localize the
     * column names for this table.
     */
    public EventTableFormat(String language) {
        // Only the exact string en_us selects the spelling Color; every other language string gets
        // Colour, and both arrays hold the same 19 columns in the same order.
        if (language.equals("en_us")) {
            columnNames = new String[]{
                "Start",
                "End",
                "Created",
                "Modified",
                "Title",
                "Description",
                "Location",
                "Privacy",
                "Attachments",
                "Attached URLs",
                "Busy",
                "GCM",
                "Guests",
                "Guestlist",
                "Color",
                "Meet",
                "RRule",
                "Timezone",
                "Delete"
            };
        } else {
            columnNames = new String[]{
                "Start",
                "End",
                "Created",
                "Modified",
                "Title",
                "Description",
                "Location",
                "Privacy",
                "Attachments",
                "Attached URLs",
                "Busy",
                "GCM",
                "Guests",
                "Guestlist",
                "Colour",
                "Meet",
                "RRule",
                "Timezone",
                "Delete"
            };
        }
    }

    @Override
    public final int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public final String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public final Class getColumnClass(int column) {
        // Text columns report String and flag columns report Boolean; both Color and Colour are
        // listed because the constructor may choose either spelling.
        switch (columnNames[column]) {
            case "Start"         : return String.class;
            case "End"           : return String.class;
            case "Created"       : return String.class;
            case "Modified"      : return String.class;
            case "Title"         : return String.class;
            case "Description"   : return String.class;
            case "Location"      : return String.class;
            case "Busy"          : return Boolean.class;
            case "Privacy"       : return String.class;
            case "GCM"           : return Boolean.class;
            case "Attachments"   : return String.class;
            case "Attached URLs" : return String.class;
            case "Guests"        : return Boolean.class;
            case "Guestlist"     : return String.class;
            case "Colour"        : return String.class;
            case "Color"         : return String.class;
            case "Meet"          : return String.class;
            case "RRule"         : return String.class;
            case "Timezone"      : return String.class;
            case "Delete"        : return Boolean.class;
        }
        // Reached only for a column name that no case above matches.
        return null;
    }

    @Override
    public final Comparator getColumnComparator(int column) {
        switch (columnNames[column]) {
            // Start and End hold formatted date strings, so they are sorted by the time they
            // denote rather than as text.
            case "Start"         : return new DateStringComparator();
            case "End"           : return new DateStringComparator();
            case "Created"       : return GlazedLists.caseInsensitiveComparator();
            case "Modified"      : return GlazedLists.caseInsensitiveComparator();
            case "Title"         : return GlazedLists.caseInsensitiveComparator();
            case "Description"   : return GlazedLists.caseInsensitiveComparator();
            case "Location"      : return GlazedLists.caseInsensitiveComparator();
            case "Busy"          : return GlazedLists.booleanComparator();
            case "Privacy"       : return GlazedLists.caseInsensitiveComparator();
            case "GCM"           : return GlazedLists.booleanComparator();
            case "Attachments"   : return GlazedLists.caseInsensitiveComparator();
            case "Attached URLs" : return GlazedLists.caseInsensitiveComparator();
            case "Guests"        : return GlazedLists.booleanComparator();
            case "Guestlist"     : return GlazedLists.caseInsensitiveComparator();
            case "Colour"        : return GlazedLists.caseInsensitiveComparator();
            case "Color"         : return GlazedLists.caseInsensitiveComparator();
            case "Meet"          : return GlazedLists.caseInsensitiveComparator();
            case "RRule"         : return GlazedLists.caseInsensitiveComparator();
            case "Timezone"      : return GlazedLists.caseInsensitiveComparator();
            case "Delete"        : return GlazedLists.booleanComparator();
        }
        return null;
    }

    @Override
    public final Object getColumnValue(Object baseObject, int column) {
        // The base object must be a CalendarEventWrapper; any other row type fails this cast.
        CalendarEventWrapper event = (CalendarEventWrapper) baseObject;
        switch (columnNames[column]) {
            // Start and End come from labels already stored on the wrapper, not from the raw
            // event.
            case "Start"         : return(event.startLabel);
            case "End"           : return(event.endLabel);
            case "Created"       : {
                // An unset creation time shows as Unknown; the text is stored in createdText,
                // which the next call overwrites.
                if (event.event.getCreated() != null) createdText = event.event.getCreated().toString();
                else                                  createdText = "Unknown";
                return(createdText);
            }
            case "Modified"      : {
                if (event.event.getUpdated() != null) modifiedText = event.event.getUpdated().toString();
                else                                  modifiedText = "Unknown";
                return(modifiedText);
            }
            case "Title"         : return((event.event.getSummary() != null) ? event.event.getSummary() : "");
            case "Description"   : return((event.event.getDescription() != null) ? event.event.getDescription() : "");
            case "Location"      : return((event.event.getLocation() != null) ? event.event.getLocation() : "");
            // Busy is true when transparency is unset or exactly opaque; for example, transparent
            // gives false.
            case "Busy"          : return((event.event.getTransparency() == null) ? Boolean.TRUE : event.event.getTransparency().equals("opaque"));
            // An unset visibility is shown as default.
            case "Privacy"       : return((event.event.getVisibility() != null) ? event.event.getVisibility() : "default");
            // An unset guests-can-modify flag is shown as unchecked.
            case "GCM"           : return((event.event.getGuestsCanModify() != null) ? event.event.getGuestsCanModify(): Boolean.FALSE);
            case "Attachments"   : {
                // Builds one line per attachment title, each ending in a newline, so titles A and
                // B give A\nB\n; no attachments gives an empty string.
                attachments = event.event.getAttachments();
                if (attachments != null && attachments.size() > 0) {
                    attachmentText = "";
                    for (EventAttachment next : (List<EventAttachment>) attachments) {
                        attachmentText += next.getTitle() + "\n";
                    }
                    return(attachmentText);
                }
                return("");
            }
            case "Attached URLs" : {
                // Walks the list the same way as the Attachments case but collects file URLs into
                // a local string; it still overwrites the shared attachments field.
                attachments = event.event.getAttachments();
                if (attachments != null && attachments.size() > 0) {
                    String urls = "";
                    for (EventAttachment next : (List<EventAttachment>) attachments) {
                        urls += next.getFileUrl() + "\n";
                    }
                    return(urls);
                }
                return("");
            }
            // Checked when there are two or more attendees, or exactly one whose isSelf() is
            // false; a list holding only the self attendee, or no attendees at all, gives false.
            case "Guests"        : return((event.event.getAttendees() != null && event.event.getAttendees().size() > 0) ? ((event.event.getAttendees().size() > 1) ? true : (event.event.getAttendees().size() == 1 && ! event.event.getAttendees().get(0).isSelf())) : Boolean.FALSE);
            case "Guestlist"     : {
                if (event.event.getAttendees() != null && event.event.getAttendees().size() > 0) {
                    guestListText = "";
                    for (EventAttendee next : (List<EventAttendee>) event.event.getAttendees()) {
                        // An attendee without a display name appears as the email alone; others
                        // appear as the name followed by the email in parentheses, and each entry
                        // ends in a comma and a space.
                        if (next.getDisplayName() == null) guestListText += next.getEmail() + ", ";
                        else                               guestListText += ((next.getDisplayName() != null) ? next.getDisplayName() : "") + " (" + next.getEmail() + "), ";
                    }
                    // Drops the final comma and space, so two attendees come out as Name (email),
                    // email.
                    if (guestListText.length() > 2)
                        guestListText = guestListText.substring(0, guestListText.length() - 2);
                    return(guestListText);
                }
                return("");
            }
            // Looks the colour id up in CalendarRegistry.colorNames; an event with no colour id
            // shows default.
            case "Colour"        : return((event.event.getColorId() != null) ? CalendarRegistry.colorNames.get(event.event.getColorId()) : "default");
            case "Color"         : return((event.event.getColorId() != null) ? CalendarRegistry.colorNames.get(event.event.getColorId()) : "default");
            case "Meet"          : return((event.event.getHangoutLink() != null) ? event.event.getHangoutLink() : "");
            // Tests the raw recurrence list but displays the text from the wrapper's
            // getRecurrenceRule().
            case "RRule"         : return((event.event.getRecurrence() != null) ? event.getRecurrenceRule() : "");
            // Shows the time zone of the start time, or an empty string when the start has none.
            case "Timezone"      : return((event.event.getStart().getTimeZone() != null) ? event.event.getStart().getTimeZone() : "");
            // Locked rows always show as checked for deletion; other rows show their selected
            // flag.
            case "Delete"        : return((event.locked ? Boolean.TRUE : event.selected));
        }
        return null;
    }

    @Override
    public final Object setColumnValue(Object baseObject, Object editedValue, int column) {
        // Applies one edited cell to the wrapper and returns that same wrapper as the updated row.
        CalendarEventWrapper event = (CalendarEventWrapper) baseObject;
        switch (columnNames[column]) {
            // Read-only columns ignore the edit and leave the row unchanged.
            case "Start"         : break;
            case "End"           : break;
            case "Created"       : break;
            case "Modified"      : break;
            // String.valueOf turns any edited value into text, so a null edit becomes the text
            // null.
            case "Title"         : event.setSummary(String.valueOf(editedValue));                                      break;
            case "Description"   : event.setDescription(String.valueOf(editedValue));                                  break;
            case "Location"      : event.setLocation(String.valueOf(editedValue));                                     break;
            // A locked row keeps its transparency; on other rows a checked cell writes opaque and
            // an unchecked cell writes transparent.
            case "Busy"          : if (! event.locked) event.setTransparency((Boolean) editedValue ? "opaque" : "transparent");    break;
            // Writes the visibility straight onto the raw event rather than through a wrapper
            // setter.
            case "Privacy"       : event.event.setVisibility(String.valueOf(editedValue));                             break;
            case "GCM"           : {
                boolean guestsCanModify = (boolean) editedValue;
                // When the original event never set this flag, unchecking writes null instead of
                // false, so the field goes back to its unset state; for example, checking and then
                // unchecking leaves null.
                if (event.originalEvent.getGuestsCanModify() == null) {
                    if (guestsCanModify == false) event.event.setGuestsCanModify(null);
                    else                          event.event.setGuestsCanModify(guestsCanModify);
                } else                            event.event.setGuestsCanModify(guestsCanModify);
                // Needed because the value was written to event.event directly rather than through
                // a wrapper setter.
                event.updateChangeFlags();
                break;
            }
            case "Attachments"   : break;
            case "Attached URLs" : break;
            case "Guests"        : break;
            case "Guestlist"     : break;
            case "Colour"        : break;
            case "Color"         : break;
            case "Meet"          : event.setMeetLink(String.valueOf(editedValue));                                     break;
            case "RRule"         : event.setRecurrenceRule(String.valueOf(editedValue));                               break;
            case "Timezone"      : break;
            // A locked row can be neither selected nor unselected for deletion.
            case "Delete"        : if (! event.locked) event.setSelected((Boolean) editedValue);                       break;
        }
        return(event);
    }

    @Override
    public final boolean isEditable(Object baseObject, int column) {
        // Content columns can be edited only while the row is neither locked nor selected;
        // read-only columns return false whatever the state of the row.
        CalendarEventWrapper event = (CalendarEventWrapper) baseObject;
        switch (columnNames[column]) {
            case "Start"         : return(false);
            case "End"           : return(false);
            case "Created"       : return(false);
            case "Modified"      : return(false);
            // For example, once a row's selected flag is true its title and other content cells
            // become read-only until Delete is unticked.
            case "Title"         :                   return(! event.locked && ! event.selected);
            case "Description"   :                   return(! event.locked && ! event.selected);
            case "Location"      :                   return(! event.locked && ! event.selected);
            case "Busy"          :                   return(! event.locked && ! event.selected);
            case "Privacy"       : return(false);
            case "GCM"           :                   return(! event.locked && ! event.selected);
            case "Attachments"   :                   return(! event.locked && ! event.selected);
            case "Attached URLs" :                   return(! event.locked && ! event.selected);
            case "Guests"        : return(false);
            case "Guestlist"     :                   return(! event.locked && ! event.selected);
            case "Colour"        : return(false);
            case "Color"         : return(false);
            case "Meet"          :                   return(! event.locked && ! event.selected);
            case "RRule"         :                   return(! event.locked && ! event.selected);
            case "Timezone"      : return(false);
            // Delete stays editable on a selected row so the mark can be undone; only locked rows
            // refuse it.
            case "Delete"        : return(! event.locked);
        }
        // A column name that no case above matches is never editable.
        return(false);
    }

}
