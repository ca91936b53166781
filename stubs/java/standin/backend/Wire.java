/*
 * Stand-in for the app's backend, written for this project: it replaces the real server, which
 * cannot be had here. This file holds the wire helpers: lenient reading of the JSON the client
 * sends (dates, booleans, numbers) and writing of the shapes it parses.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lenient readers and plain writers for the client's JSON. Dates go out as "yyyy-MM-dd" and are
 * read from that form, from an ISO date-time, from "dd.MM.yyyy", from Gson's default Date text and
 * from epoch milliseconds. Booleans are read from true/false and from 1/0 (the client rewrites
 * them for some endpoints).
 */
final class Wire {

    /** The calendar-date format the stand-in writes for every date field. */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private Wire() {
    }

    static String str(JsonObject o, String key) {
        JsonElement e = first(o, key);
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        return e.getAsString();
    }

    static Long lng(JsonObject o, String key) {
        JsonElement e = first(o, key);
        return toLong(e);
    }

    static Long toLong(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isNumber()) {
            return p.getAsNumber().longValue();
        }
        String s = p.getAsString().trim();
        if (s.isEmpty() || s.equals("null")) {
            return null;
        }
        try {
            return Long.valueOf(s);
        } catch (NumberFormatException ex) {
            try {
                return (long) Double.parseDouble(s);
            } catch (NumberFormatException ex2) {
                return null;
            }
        }
    }

    static Double dbl(JsonObject o, String key) {
        JsonElement e = first(o, key);
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isNumber()) {
            return p.getAsNumber().doubleValue();
        }
        try {
            return Double.valueOf(p.getAsString().trim().replace(',', '.'));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** true/false, 1/0, "true"/"1"; null when absent. */
    static Boolean bool(JsonObject o, String key) {
        JsonElement e = first(o, key);
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            return p.getAsNumber().intValue() != 0;
        }
        String s = p.getAsString().trim();
        return s.equalsIgnoreCase("true") || s.equals("1");
    }

    static LocalDate day(JsonObject o, String key) {
        return day(first(o, key));
    }

    static LocalDate day(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isNumber()) {
            return fromMillis(p.getAsLong());
        }
        return day(p.getAsString());
    }

    /** Reads a calendar date from the forms listed in the class comment; null if none fits. */
    static LocalDate day(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim();
        if (s.isEmpty() || s.equals("null")) {
            return null;
        }
        if (s.matches("-?\\d{9,}")) {
            return fromMillis(Long.parseLong(s));
        }
        if (s.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            try {
                return LocalDate.parse(s.substring(0, 10), DAY);
            } catch (DateTimeParseException ex) {
                return null;
            }
        }
        if (s.matches("\\d{1,2}\\.\\d{1,2}\\.\\d{4}.*")) {
            String[] parts = s.split("[.\\s]");
            try {
                return LocalDate.of(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]), Integer.parseInt(parts[0]));
            } catch (RuntimeException ex) {
                return null;
            }
        }
        String[] patterns = {"MMM d, yyyy h:mm:ss a", "MMM d, yyyy", "EEE MMM dd HH:mm:ss zzz yyyy"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
                f.setLenient(true);
                return fromMillis(f.parse(s).getTime());
            } catch (ParseException ex) {
                // try the next form
            }
        }
        try {
            Date d = DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US).parse(s);
            return fromMillis(d.getTime());
        } catch (ParseException ex) {
            return null;
        }
    }

    private static LocalDate fromMillis(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static JsonElement day(LocalDate d) {
        return d == null ? null : new JsonPrimitive(DAY.format(d));
    }

    private static JsonElement first(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        return (e == null || e.isJsonNull()) ? null : e;
    }

    /** Returns the object under the given wrapper key, or the body itself when there is none. */
    static JsonObject unwrap(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return (e != null && e.isJsonObject()) ? e.getAsJsonObject() : body;
    }

    /**
     * Collects, depth first, every object found in arrays anywhere under the element that has the
     * given key. Used for bodies whose wrapper names the client picks.
     */
    static List<JsonObject> objectsWithKey(JsonElement root, String key) {
        List<JsonObject> result = new ArrayList<>();
        collect(root, key, result, false);
        return result;
    }

    private static void collect(JsonElement e, String key, List<JsonObject> out, boolean inArray) {
        if (e == null || e.isJsonNull() || e.isJsonPrimitive()) {
            return;
        }
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                collect(item, key, out, true);
            }
            return;
        }
        JsonObject o = e.getAsJsonObject();
        if (inArray && o.has(key)) {
            out.add(o);
            return;
        }
        for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
            collect(entry.getValue(), key, out, false);
        }
    }

    /** Finds the first array named one of the keys anywhere under the element. */
    static JsonArray findArray(JsonElement e, String... keys) {
        if (e == null || !e.isJsonObject()) {
            return null;
        }
        JsonObject o = e.getAsJsonObject();
        for (String key : keys) {
            if (o.has(key) && o.get(key).isJsonArray()) {
                return o.getAsJsonArray(key);
            }
        }
        for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
            JsonArray found = findArray(entry.getValue(), keys);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Finds the first string value named by the key anywhere under the element. */
    static String findString(JsonElement e, String key) {
        if (e == null || !e.isJsonObject()) {
            return null;
        }
        JsonObject o = e.getAsJsonObject();
        String s = str(o, key);
        if (s != null) {
            return s;
        }
        for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
            s = findString(entry.getValue(), key);
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(o, (String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    /** Adds a value of any plain type; a null value is left out, as the client treats both alike. */
    static void put(JsonObject o, String key, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            o.addProperty(key, (Boolean) value);
        } else if (value instanceof LocalDate) {
            o.add(key, day((LocalDate) value));
        } else {
            o.addProperty(key, value.toString());
        }
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }
}
