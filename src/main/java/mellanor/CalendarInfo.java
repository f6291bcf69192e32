/*
 * One calendar of the connected account as listed by the calendar list: its id, its name and
 * whether it is the account's primary calendar.
 */
package mellanor;

final class CalendarInfo {

    private final String id;
    private final String name;
    private final boolean primary;

    CalendarInfo(String id, String name, boolean primary) {
        this.id = id;
        this.name = name;
        this.primary = primary;
    }

    /** Forgets every calendar and event loaded for the previous connection. */
    static void reloadAll() {
        CalendarRegistry.getCalendars().clear();
        CalendarRegistry.getEvents().clear();
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    /** The name shown in the calendar list; the primary calendar is marked. */
    String displayName() {
        return primary ? name + " (primary)" : name;
    }
}
