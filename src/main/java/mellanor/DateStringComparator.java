/*
 * Orders date and date-time strings by the time they denote, parsing each side with the
 * CalendarRegistry format that its length selects.
 */
package mellanor;

import java.text.ParseException;
import java.util.Comparator;

/** Compares date and date-time strings; strings of up to 10 characters are parsed as dates,
 * longer ones as date-times.
 */
final class DateStringComparator implements Comparator {
    /** Compare two strings that represent a Date or a DateTime; unparseable input compares as greater.
     */
    private static int compareDates(String d1, String d2) {
        try {
            // Each pairing of short and long strings has its own branch; a mixed pair compares a
            // parsed date with a parsed date-time.
            if (d1.length() <= 10 && d2.length() <= 10) return (CalendarRegistry.dateFormat.parse(d1).compareTo (CalendarRegistry.dateFormat.parse(d2)));
            if (d1.length() >  10 && d2.length() >  10) return (CalendarRegistry.dateTimeFormat.parse(d1).compareTo (CalendarRegistry.dateTimeFormat.parse(d2)));
            if (d1.length() <= 10 && d2.length() >  10) return (CalendarRegistry.dateFormat.parse(d1).compareTo (CalendarRegistry.dateTimeFormat.parse(d2)));
            if (d1.length() >  10 && d2.length() <= 10) return (CalendarRegistry.dateTimeFormat.parse(d1).compareTo (CalendarRegistry.dateFormat.parse(d2)));
        } catch (ParseException parseException) {
        }
        // Reached on any parse failure: only the side that fails to parse compares as greater, and
        // two unparseable strings compare as equal.
        return(Boolean.compare(!parses(d1), !parses(d2)));
    }

    private static boolean parses(String d) {
        try {
            (d.length() <= 10 ? CalendarRegistry.dateFormat : CalendarRegistry.dateTimeFormat).parse(d);
            return(true);
        } catch (ParseException parseException) {
            return(false);
        }
    }

    /** Compare two date or date-time strings.
     */
    @Override
    public final int compare(Object o1, Object o2) {
        return(compareDates((String) o1, (String) o2));
    }
}
