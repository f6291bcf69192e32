/*
 * Orders calendar events by start time in milliseconds. The first event alone decides whether
 * all-day dates or timed dateTimes are compared, so both events must be of the same kind.
 */
package mellanor;

import com.google.api.services.calendar.model.Event;

import java.util.Comparator;

final class EventStartComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {

        Event e1 = (Event) o1;
        Event e2 = (Event) o2;

        if (e1.getStart().getDate() != null) {
            return Long.compare(e1.getStart().getDate().getValue(), e2.getStart().getDate().getValue());
        } else {
            return Long.compare(e1.getStart().getDateTime().getValue(), e2.getStart().getDateTime().getValue());
        }
    }
}
