/*
 * GoogleStub: a local stand-in for Google's OAuth, Calendar v3 and Drive v3 servers, for
 * development and tests. It serves only the endpoints MellaNor calls, keeps all data in memory
 * (loaded from a small JSON seed file whose event dates are relative to the start day), and
 * really filters and stores what it receives. It does no authentication checks at all.
 */
package mellanor.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class GoogleStub {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final String ID_CHARS = "abcdefghijklmnopqrstuv0123456789"; // base32hex, as Google's ids

    /** A response: status, JSON body (may be null) and redirect target (may be null). */
    private record Reply(int status, JsonElement body, String location) {
        static Reply json(JsonElement body) {
            return new Reply(200, body, null);
        }
    }

    /** A client error that becomes a Google-style error body. */
    private static final class Fail extends RuntimeException {
        final int code;
        final String reason;

        Fail(int code, String message, String reason) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final ExecutorService executor;

    // In-memory state; every access holds the monitor of this object.
    private final String account;
    private final Map<String, JsonObject> calendars = new LinkedHashMap<>();
    private final Map<String, Map<String, JsonObject>> events = new HashMap<>();
    private final JsonObject palette;
    private final List<JsonObject> files = new ArrayList<>();
    private long etagCounter = 1;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String seed = args.length > 1 ? args[1] : "stubs/google-seed.json";
        GoogleStub stub = start(port, seed);
        System.out.println("Google stand-in listening on http://localhost:" + stub.port() + "/");
    }

    /** Loads the seed and starts serving on the loopback address; port 0 picks a free port. */
    public static GoogleStub start(int port, String seedPath) throws IOException {
        JsonObject seed;
        try (Reader in = Files.newBufferedReader(Path.of(seedPath), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        return new GoogleStub(port, seed);
    }

    private GoogleStub(int port, JsonObject seed) throws IOException {
        account = seed.get("account").getAsString();
        palette = seed.getAsJsonObject("colors");
        for (JsonElement c : seed.getAsJsonArray("calendars")) {
            JsonObject cal = c.getAsJsonObject().deepCopy();
            calendars.put(cal.get("id").getAsString(), cal);
            events.put(cal.get("id").getAsString(), new LinkedHashMap<>());
        }
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        for (JsonElement e : seed.getAsJsonArray("events")) {
            JsonObject ev = seedEvent(e.getAsJsonObject(), today);
            String cal = e.getAsJsonObject().get("calendar").getAsString();
            stamp(ev, null);
            events.get(cal).put(ev.get("id").getAsString(), ev);
        }
        for (JsonElement f : seed.getAsJsonArray("files")) {
            files.add(f.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Turns a seed entry with relative day/time into an event with real start and end. */
    private static JsonObject seedEvent(JsonObject s, LocalDate today) {
        JsonObject ev = s.deepCopy();
        for (String key : new String[] {"calendar", "day", "time", "minutes", "allDay", "days"}) {
            ev.remove(key);
        }
        LocalDate day = today.plusDays(s.get("day").getAsLong());
        JsonObject start = new JsonObject();
        JsonObject end = new JsonObject();
        if (s.has("allDay") && s.get("allDay").getAsBoolean()) {
            long days = s.has("days") ? s.get("days").getAsLong() : 1;
            start.addProperty("date", day.toString());
            end.addProperty("date", day.plusDays(days).toString()); // exclusive
        } else {
            OffsetDateTime from = day.atTime(LocalTime.parse(s.get("time").getAsString())).atOffset(ZoneOffset.UTC);
            OffsetDateTime to = from.plusMinutes(s.has("minutes") ? s.get("minutes").getAsLong() : 60);
            start.addProperty("dateTime", from.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
            start.addProperty("timeZone", "UTC");
            end.addProperty("dateTime", to.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
            end.addProperty("timeZone", "UTC");
        }
        ev.add("start", start);
        ev.add("end", end);
        return ev;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null && method.equals("POST")) {
                method = override.toUpperCase(Locale.ROOT);
            }
            String body = readBody(ex);
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            List<String> path = new ArrayList<>();
            for (String seg : ex.getRequestURI().getRawPath().split("/")) {
                if (!seg.isEmpty()) {
                    path.add(URLDecoder.decode(seg.replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
            synchronized (this) {
                reply = route(method, path, query, body);
            }
        } catch (Fail f) {
            reply = new Reply(f.code, errorBody(f.code, f.getMessage(), f.reason), null);
        } catch (JsonParseException | IllegalStateException | IllegalArgumentException | DateTimeParseException e) {
            reply = new Reply(400, errorBody(400, "Bad Request: " + e.getMessage(), "badRequest"), null);
        } catch (RuntimeException e) {
            reply = new Reply(500, errorBody(500, "Internal Error: " + e, "backendError"), null);
        }
        if (reply.location() != null) {
            ex.getResponseHeaders().set("Location", reply.location());
        }
        if (reply.body() == null) {
            ex.sendResponseHeaders(reply.status(), -1);
        } else {
            byte[] bytes = gson.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(reply.status(), bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    /** Reads the request body; the Java client gzips request bodies by default. */
    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static JsonObject errorBody(int code, String message, String reason) {
        JsonObject detail = new JsonObject();
        detail.addProperty("reason", reason);
        detail.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.add("errors", errors);
        JsonObject root = new JsonObject();
        root.add("error", error);
        return root;
    }

    private static Fail notFound() {
        return new Fail(404, "Not Found", "notFound");
    }

    private Reply route(String method, List<String> p, Map<String, String> query, String body) {
        String joined = String.join("/", p);
        if (joined.equals("o/oauth2/auth") && method.equals("GET")) {
            return authorize(query);
        }
        if (joined.equals("token") && method.equals("POST")) {
            return token();
        }
        if (joined.equals("drive/v3/files") && method.equals("GET")) {
            return listFiles(query);
        }
        if (p.size() >= 2 && p.get(0).equals("calendar") && p.get(1).equals("v3")) {
            return calendar(method, p.subList(2, p.size()), query, body);
        }
        throw notFound();
    }

    // ---------------------------------------------------------------- OAuth

    private Reply authorize(Map<String, String> q) {
        // Redirects straight back with a new code and no sign-in or consent page; Google shows its
        // sign-in page first. client_id and scope are never read.
        String redirect = q.get("redirect_uri");
        if (redirect == null || redirect.isEmpty()) {
            throw new Fail(400, "Missing redirect_uri", "invalid_request");
        }
        StringBuilder target = new StringBuilder(redirect).append(redirect.contains("?") ? '&' : '?');
        target.append("code=").append(randomId(24));
        if (q.get("state") != null) {
            target.append("&state=").append(URLEncoder.encode(q.get("state"), StandardCharsets.UTF_8));
        }
        return new Reply(302, null, target.toString());
    }

    private Reply token() {
        // The request body is never read, so any code, grant type or client secret gets new
        // tokens; Google's token endpoint rejects an unknown or used code.
        JsonObject t = new JsonObject();
        t.addProperty("access_token", "stub-access-" + randomId(20));
        t.addProperty("token_type", "Bearer");
        t.addProperty("expires_in", 3600);
        t.addProperty("refresh_token", "stub-refresh-" + randomId(20));
        return Reply.json(t);
    }

    // ---------------------------------------------------------------- Drive

    /** Lists the files matching the query, a page at a time (pageSize or maxResults, default 100). */
    private Reply listFiles(Map<String, String> query) {
        String q = query.get("q");
        String needle = q == null ? null : nameContains(q);
        String size = query.getOrDefault("pageSize", query.getOrDefault("maxResults", "100"));
        // The page token is the plain index of the first match, where Drive hands out opaque
        // tokens; maxResults is accepted here besides Drive v3's pageSize.
        int first = Integer.parseInt(query.getOrDefault("pageToken", "0"));
        int last = first + Integer.parseInt(size);
        JsonArray out = new JsonArray();
        int matched = 0;
        for (JsonObject f : files) {
            String name = f.get("name").getAsString().toLowerCase(Locale.ROOT);
            if (needle == null || name.contains(needle.toLowerCase(Locale.ROOT))) {
                if (matched >= first && matched < last) {
                    out.add(f.deepCopy());
                }
                matched++;
            }
        }
        JsonObject list = new JsonObject();
        list.addProperty("kind", "drive#fileList");
        list.add("files", out);
        if (matched > last) {
            list.addProperty("nextPageToken", Integer.toString(last));
        }
        return Reply.json(list);
    }

    /** Extracts the literal of a {@code name contains '...'} clause, or null if there is none. */
    private static String nameContains(String q) {
        // Only a name contains clause filters the list; every other clause in q, such as one on
        // trashed or mimeType, is ignored, whereas Drive applies them all.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("name\\s+contains\\s+'").matcher(q);
        if (!m.find()) {
            return null;
        }
        StringBuilder lit = new StringBuilder();
        for (int i = m.end(); i < q.length(); i++) {
            char c = q.charAt(i);
            if (c == '\\' && i + 1 < q.length()) {
                lit.append(q.charAt(++i));
            } else if (c == '\'') {
                return lit.toString();
            } else {
                lit.append(c);
            }
        }
        throw new Fail(400, "Invalid Value: unterminated string in q", "invalid");
    }

    // ---------------------------------------------------------------- Calendar

    private Reply calendar(String method, List<String> p, Map<String, String> query, String body) {
        String joined = String.join("/", p);
        if (joined.equals("users/me/calendarList") && method.equals("GET")) {
            JsonArray items = new JsonArray();
            for (JsonObject cal : calendars.values()) {
                JsonObject entry = cal.deepCopy();
                entry.addProperty("kind", "calendar#calendarListEntry");
                items.add(entry);
            }
            JsonObject list = new JsonObject();
            list.addProperty("kind", "calendar#calendarList");
            list.add("items", items);
            return Reply.json(list);
        }
        if (joined.equals("colors") && method.equals("GET")) {
            JsonObject colors = new JsonObject();
            colors.addProperty("kind", "calendar#colors");
            colors.addProperty("updated", now());
            colors.add("calendar", palette.deepCopy());
            // One palette serves both calendars and events, whereas Google returns separate
            // calendar and event palettes.
            colors.add("event", palette.deepCopy());
            return Reply.json(colors);
        }
        if (p.isEmpty() || !p.get(0).equals("calendars") || p.size() < 2) {
            throw notFound();
        }
        String calId = calendarId(p.get(1));
        Map<String, JsonObject> store = events.get(calId);
        if (p.size() == 2 && method.equals("GET")) {
            JsonObject cal = new JsonObject();
            cal.addProperty("kind", "calendar#calendar");
            cal.addProperty("id", calId);
            cal.add("summary", calendars.get(calId).get("summary"));
            cal.add("timeZone", calendars.get(calId).get("timeZone"));
            return Reply.json(cal);
        }
        if (p.size() < 3 || !p.get(2).equals("events")) {
            throw notFound();
        }
        if (p.size() == 3) {
            if (method.equals("GET")) {
                return listEvents(calId, query);
            }
            if (method.equals("POST")) {
                JsonObject ev = dropNulls(parseObject(body));
                checkTimes(ev);
                // A client-supplied id is dropped and a new one generated; Google Calendar keeps a
                // valid id that the client chooses.
                ev.remove("id");
                stamp(ev, null);
                conference(ev, query);
                store.put(ev.get("id").getAsString(), ev);
                return Reply.json(ev);
            }
            throw new Fail(405, "Method Not Allowed", "methodNotAllowed");
        }
        String eventId = p.get(3);
        JsonObject old = store.get(eventId);
        if (old == null) {
            throw notFound();
        }
        if (p.size() == 5 && p.get(4).equals("move") && method.equals("POST")) {
            String dest = calendarId(query.getOrDefault("destination", ""));
            store.remove(eventId);
            old.addProperty("updated", now());
            old.addProperty("etag", nextEtag());
            events.get(dest).put(eventId, old);
            return Reply.json(old);
        }
        if (p.size() != 4) {
            throw notFound();
        }
        switch (method) {
            case "GET":
                return Reply.json(old);
            case "DELETE":
                // The event is removed outright; Google Calendar keeps a deleted event with status
                // cancelled, which listings with showDeleted still return.
                store.remove(eventId);
                return new Reply(204, null, null);
            case "PATCH": {
                JsonObject merged = old.deepCopy();
                // a null clears the field: save drops it with the other nulls
                for (Map.Entry<String, JsonElement> field : parseObject(body).entrySet()) {
                    merged.add(field.getKey(), field.getValue());
                }
                return save(store, old, merged, query);
            }
            case "PUT":
                return save(store, old, parseObject(body), query);
            default:
                throw new Fail(405, "Method Not Allowed", "methodNotAllowed");
        }
    }

    /** Stores a patched or replaced event, keeping its identity and creation stamp. */
    private Reply save(Map<String, JsonObject> store, JsonObject old, JsonObject ev, Map<String, String> query) {
        dropNulls(ev);
        checkTimes(ev);
        stamp(ev, old);
        conference(ev, query);
        store.put(ev.get("id").getAsString(), ev);
        return Reply.json(ev);
    }

    /**
     * Every matching event comes back in one response, sorted by start, with maxResults,
     * pageToken, singleEvents and q ignored; Google Calendar pages its results and honors those
     * parameters.
     */
    private Reply listEvents(String calId, Map<String, String> query) {
        Instant min = query.containsKey("timeMin") ? parseInstant(query.get("timeMin")) : null;
        Instant max = query.containsKey("timeMax") ? parseInstant(query.get("timeMax")) : null;
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject ev : events.get(calId).values()) {
            if ((min == null || instantOf(ev, "end").isAfter(min)) && (max == null || instantOf(ev, "start").isBefore(max))) {
                hits.add(ev);
            }
        }
        hits.sort(Comparator.comparing((JsonObject ev) -> instantOf(ev, "start")));
        JsonArray items = new JsonArray();
        hits.forEach(items::add);
        JsonObject cal = calendars.get(calId);
        JsonObject out = new JsonObject();
        out.addProperty("kind", "calendar#events");
        out.add("summary", cal.get("summary"));
        out.add("timeZone", cal.get("timeZone"));
        out.addProperty("updated", now());
        out.add("items", items);
        return Reply.json(out);
    }

    /** Resolves "primary" and checks that the calendar exists. */
    private String calendarId(String id) {
        String resolved = id.equals("primary") ? account : id;
        if (!calendars.containsKey(resolved)) {
            throw notFound();
        }
        return resolved;
    }

    /** Removes the fields sent as JSON null at any depth: a null clears a field. */
    private static JsonObject dropNulls(JsonObject object) {
        object.entrySet().removeIf(field -> field.getValue().isJsonNull());
        for (Map.Entry<String, JsonElement> field : object.entrySet()) {
            if (field.getValue().isJsonObject()) {
                dropNulls(field.getValue().getAsJsonObject());
            }
        }
        return object;
    }

    /** Sets the server-owned fields; {@code old} is the stored version on an update, else null. */
    private void stamp(JsonObject ev, JsonObject old) {
        String now = now();
        String id = old != null ? old.get("id").getAsString() : ev.has("id") ? ev.get("id").getAsString() : randomId(26);
        ev.addProperty("kind", "calendar#event");
        ev.addProperty("id", id);
        ev.addProperty("etag", nextEtag());
        ev.addProperty("created", old != null ? old.get("created").getAsString() : now);
        ev.addProperty("updated", now);
        ev.addProperty("iCalUID", old != null ? old.get("iCalUID").getAsString() : id + "@stub.example");
        if (!ev.has("sequence")) {
            ev.addProperty("sequence", 0);
        }
        if (!ev.has("status")) {
            ev.addProperty("status", "confirmed");
        }
        for (String who : new String[] {"organizer", "creator"}) {
            if (old != null && old.has(who)) {
                ev.add(who, old.get(who));
            } else if (!ev.has(who)) {
                JsonObject person = new JsonObject();
                person.addProperty("email", account);
                ev.add(who, person);
            }
        }
    }

    /** With conferenceDataVersion=1, turns a conference create request into a Meet conference. */
    private void conference(JsonObject ev, Map<String, String> query) {
        JsonElement data = ev.get("conferenceData");
        if (!"1".equals(query.get("conferenceDataVersion")) || data == null || !data.isJsonObject()
                || !data.getAsJsonObject().has("createRequest")) {
            return;
        }
        String code = letters(3) + "-" + letters(4) + "-" + letters(3);
        String link = "https://meet.example/" + code;
        JsonObject key = new JsonObject();
        key.addProperty("type", "hangoutsMeet");
        JsonObject solution = new JsonObject();
        solution.add("key", key);
        solution.addProperty("name", "Google Meet");
        JsonObject entry = new JsonObject();
        entry.addProperty("entryPointType", "video");
        entry.addProperty("uri", link);
        entry.addProperty("label", "meet.example/" + code);
        JsonArray entries = new JsonArray();
        entries.add(entry);
        JsonObject conf = new JsonObject();
        conf.addProperty("conferenceId", code);
        conf.add("conferenceSolution", solution);
        conf.add("entryPoints", entries);
        ev.add("conferenceData", conf);
        ev.addProperty("hangoutLink", link);
    }

    private static JsonObject parseObject(String body) {
        JsonElement parsed = JsonParser.parseString(body);
        if (!parsed.isJsonObject()) {
            throw new Fail(400, "Bad Request: the body must be a JSON object", "badRequest");
        }
        return parsed.getAsJsonObject();
    }

    /** Requires a start and end, each with a date or dateTime that can be parsed. */
    private static void checkTimes(JsonObject ev) {
        for (String key : new String[] {"start", "end"}) {
            JsonElement when = ev.get(key);
            if (when == null || !when.isJsonObject() || !(when.getAsJsonObject().has("date") || when.getAsJsonObject().has("dateTime"))) {
                throw new Fail(400, "Missing " + key + " time.", "required");
            }
            instantOf(ev, key);
        }
    }

    /** The instant of an event's start or end; all-day dates count from 00:00 UTC. */
    private static Instant instantOf(JsonObject ev, String key) {
        JsonObject when = ev.getAsJsonObject(key);
        if (when.has("dateTime")) {
            return parseInstant(when.get("dateTime").getAsString());
        }
        return LocalDate.parse(when.get("date").getAsString()).atStartOfDay(ZoneOffset.UTC).toInstant();
    }

    /** Parses RFC 3339; a '+' that arrived unencoded in a query became a space, so restore it. */
    private static Instant parseInstant(String text) {
        return OffsetDateTime.parse(text.trim().replace(' ', '+')).toInstant();
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).atOffset(ZoneOffset.UTC).format(STAMP);
    }

    private String nextEtag() {
        return "\"" + (3000000000000000L + etagCounter++) + "\"";
    }

    private String randomId(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }

    private String letters(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append((char) ('a' + random.nextInt(26)));
        }
        return sb.toString();
    }
}
