/*
 * Holds the connection to the Google Calendar and Drive services and everything loaded through it:
 * the calendar list, the cached events of every calendar, the event colour palette and the saved
 * calendar groups. All members are static, since the program connects one account at a time.
 *
 * The services talk to Google's servers unless the system property mellanor.google names another
 * root address (for example the local stand-in in stubs/); it then serves the Calendar and Drive
 * APIs and the OAuth authorization and token endpoints.
 */
package mellanor;

import com.google.api.client.auth.oauth2.AuthorizationCodeFlow;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.StoredCredential;
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp;
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.store.FileDataStoreFactory;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.CalendarScopes;
import com.google.api.services.calendar.model.CalendarListEntry;
import com.google.api.services.calendar.model.ColorDefinition;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.Events;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;

final class CalendarRegistry {

    static final String GOOGLE_ROOT = System.getProperty("mellanor.google", "");
    static final String CLIENT_ID = System.getProperty("mellanor.clientId", "mellanor-desktop");
    static final String CLIENT_SECRET = System.getProperty("mellanor.clientSecret", "");
    /** The file store of the OAuth tokens, in the user's home folder. */
    static final File TOKEN_DIR = new File(System.getProperty("user.home"), ".mellanor-tokens");

    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    static Calendar service;
    static Drive driveService;
    /** Event colour id to its hex value, and back. */
    static Map<String, String> colorNames = new TreeMap<>(Comparator.comparingInt(Integer::parseInt));
    static Map<String, String> colorIds = new HashMap<>();
    /** Saved calendar groups, name to calendar-list positions. */
    static Map<String, int[]> groups = new LinkedHashMap<>();

    private static ArrayList<CalendarInfo> calendars = new ArrayList<>();
    private static ArrayList<CalendarEventWrapper> events = new ArrayList<>();
    private static final Map<String, CalendarEventWrapper> eventsById = new HashMap<>();

    private CalendarRegistry() {
    }

    /** Signs in with the installed-app flow, reusing stored tokens, and builds both services. */
    static void initialSync() {
        try {
            NetHttpTransport transport = new NetHttpTransport();
            GsonFactory json = GsonFactory.getDefaultInstance();
            String authRoot = GOOGLE_ROOT.isEmpty() ? "https://accounts.google.com/" : GOOGLE_ROOT;
            String tokenUrl = GOOGLE_ROOT.isEmpty() ? "https://oauth2.googleapis.com/token" : GOOGLE_ROOT + "token";
            AuthorizationCodeFlow flow = new AuthorizationCodeFlow.Builder(BearerToken.authorizationHeaderAccessMethod(),
                    transport, json, new GenericUrl(tokenUrl), new ClientParametersAuthentication(CLIENT_ID, CLIENT_SECRET),
                    CLIENT_ID, authRoot + "o/oauth2/auth")
                    .setScopes(Arrays.asList(CalendarScopes.CALENDAR, DriveScopes.DRIVE_READONLY))
                    .setDataStoreFactory(new FileDataStoreFactory(TOKEN_DIR))
                    .build();
            // When no browser can be opened, the library prints the authorization address.
            Credential credential = new AuthorizationCodeInstalledApp(flow, new LocalServerReceiver()).authorize("user");
            Calendar.Builder calendarBuilder = new Calendar.Builder(transport, json, credential).setApplicationName("MellaNor");
            Drive.Builder driveBuilder = new Drive.Builder(transport, json, credential).setApplicationName("MellaNor");
            if (!GOOGLE_ROOT.isEmpty()) {
                calendarBuilder.setRootUrl(GOOGLE_ROOT);
                driveBuilder.setRootUrl(GOOGLE_ROOT);
            }
            service = calendarBuilder.build();
            driveService = driveBuilder.build();
        } catch (Exception e) {
            MellaNor.logger.log(Level.SEVERE, "Error connecting to Google", e);
        }
    }

    /** Forgets the services and deletes the stored tokens. */
    static void disconnect() {
        service = null;
        driveService = null;
        new File(TOKEN_DIR, StoredCredential.DEFAULT_DATA_STORE_ID).delete();
    }

    static void loadCalendarList() {
        ArrayList<CalendarInfo> list = new ArrayList<>();
        try {
            for (CalendarListEntry entry : service.calendarList().list().execute().getItems()) {
                boolean primary = Boolean.TRUE.equals(entry.getPrimary());
                list.add(new CalendarInfo(entry.getId(), entry.getSummary(), primary));
                if (primary) {
                    MellaNor.accountName = entry.getId();
                    MellaNor.appTitle = "MellaNor - " + entry.getId();
                }
            }
        } catch (Exception e) {
            MellaNor.logger.log(Level.SEVERE, "Error loading calendars", e);
        }
        calendars = list;
    }

    /** Loads the events of every calendar, wrapped for the table. */
    static void loadEventCache() {
        ArrayList<CalendarEventWrapper> loaded = new ArrayList<>();
        eventsById.clear();
        for (CalendarInfo cal : calendars) {
            try {
                String page = null;
                do {
                    Events result = service.events().list(cal.getId()).setPageToken(page).execute();
                    for (Event event : result.getItems()) {
                        CalendarEventWrapper wrapper = new CalendarEventWrapper(cal.getId(), event, event.getStart().getDate() != null);
                        loaded.add(wrapper);
                        registerEvent(wrapper);
                    }
                    page = result.getNextPageToken();
                } while (page != null);
            } catch (Exception e) {
                MellaNor.logger.log(Level.SEVERE, "Error loading events of " + cal.getName(), e);
            }
        }
        events = loaded;
    }

    /** Loads the event colour palette. */
    static void loadSettings() {
        try {
            for (Map.Entry<String, ColorDefinition> color : service.colors().get().execute().getEvent().entrySet()) {
                colorNames.put(color.getKey(), color.getValue().getBackground());
                colorIds.put(color.getValue().getBackground(), color.getKey());
            }
        } catch (Exception e) {
            MellaNor.logger.log(Level.SEVERE, "Error loading colours", e);
        }
    }

    static void loadGroups() {
        groups = MellaNor.calendarGroups();
    }

    /** Puts the saved group names into the window's group combo. */
    static void refreshGroups() {
        Object[] names = groups.keySet().toArray();
        SwingUtilities.invokeLater(() -> {
            MellaNor.instance.groupCombo.setModel(new DefaultComboBoxModel(names));
            MellaNor.instance.groupCombo.setEnabled(names.length > 0);
        });
    }

    static ArrayList<CalendarInfo> getCalendars() {
        return calendars;
    }

    /** The positions of the calendars picked in the window's calendar list. */
    static int[] getCalendarIndices() {
        return MellaNor.instance == null ? null : MellaNor.instance.calendarList.getSelectedIndices();
    }

    static ArrayList<CalendarEventWrapper> getEvents() {
        return events;
    }

    static void registerEvent(CalendarEventWrapper wrapper) {
        eventsById.put(wrapper.calendarId + "/" + wrapper.event.getId(), wrapper);
    }

    static void unregisterEvent(CalendarEventWrapper wrapper) {
        eventsById.remove(wrapper.calendarId + "/" + wrapper.event.getId(), wrapper);
    }

    /** Deletes the event; returns null on success, else the error text. */
    static String deleteEvent(CalendarEventWrapper wrapper) {
        try {
            service.events().delete(wrapper.calendarId, wrapper.event.getId()).execute();
            unregisterEvent(wrapper);
            return null;
        } catch (IOException e) {
            MellaNor.logger.log(Level.WARNING, "Error deleting " + wrapper.event.getSummary(), e);
            return e.getMessage();
        }
    }

    /** Stores the whole event; returns the stored event, or null on failure. */
    static Event updateEvent(String calendarId, String eventId, Event event) {
        try {
            return service.events().update(calendarId, eventId, event).setSupportsAttachments(true).setConferenceDataVersion(1).execute();
        } catch (IOException e) {
            MellaNor.logger.log(Level.WARNING, "Error updating " + event.getSummary(), e);
            return null;
        }
    }

    /**
     * Copies or moves the event to the target calendar kept in the wrapper's targetCalendarId. A copy
     * takes the guests only when copyGuests is set; a move drops them when moveGuests is not set.
     * Returns the stored event, or null on failure.
     */
    static Event copyOrMove(CalendarEventWrapper wrapper, String mode, boolean copyGuests, boolean moveGuests) {
        try {
            if ("copy".equals(mode)) {
                Event copy = wrapper.event.clone().setId(null).setICalUID(null).setEtag(null).setHtmlLink(null);
                if (!copyGuests) {
                    copy.setAttendees(null);
                }
                return service.events().insert(wrapper.targetCalendarId, copy).setSupportsAttachments(true).setConferenceDataVersion(1).execute();
            }
            Event moved = service.events().move(wrapper.calendarId, wrapper.event.getId(), wrapper.targetCalendarId).execute();
            unregisterEvent(wrapper);
            wrapper.calendarId = wrapper.targetCalendarId;
            registerEvent(wrapper);
            if (!moveGuests && moved.getAttendees() != null) {
                moved = service.events().patch(wrapper.targetCalendarId, moved.getId(), new Event().setAttendees(new ArrayList<>())).execute();
            }
            return moved;
        } catch (IOException e) {
            MellaNor.logger.log(Level.WARNING, "Error on " + mode + " of " + wrapper.event.getSummary(), e);
            return null;
        }
    }
}
