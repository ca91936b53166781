package com.quabetro.izdorov.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.quabetro.izdorov.model.ext.DateEx;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The Gson instances used for the server's JSON. Dates (Date and DateEx) go over the wire as
 * calendar days, "yyyy-MM-dd" in local time, and always come back as DateEx at local midnight.
 */
public class JsonUtil {

    /**
     * Wire pattern of a date. Kept apart from the display formats in the resources.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private static Gson builder;

    private static Gson builderNullable;

    /**
     * Writes null fields as explicit nulls. Used for every reply, and for requests sent with
     * showNulls.
     */
    public static synchronized Gson getBuilder() {
        if (builder == null) {
            builder = new GsonBuilder()
                    .registerTypeHierarchyAdapter(Date.class, new DateAdapter())
                    .serializeNulls()
                    .create();
        }
        return builder;
    }

    /**
     * Leaves null fields out of the JSON, so only what is set is sent.
     */
    public static synchronized Gson getBuilderNullable() {
        if (builderNullable == null) {
            builderNullable = new GsonBuilder()
                    .registerTypeHierarchyAdapter(Date.class, new DateAdapter())
                    .create();
        }
        return builderNullable;
    }

    /**
     * A date is written as "yyyy-MM-dd". On reading, a string is taken by its first ten
     * characters ("2015-03-01" and "2015-03-01T10:00:00" give the same day), and a number as
     * milliseconds since 1970.
     */
    private static class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(new SimpleDateFormat(DATE_PATTERN, Locale.US).format(src));
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                return new DateEx(primitive.getAsLong());
            }
            String text = primitive.getAsString().trim();
            if (text.length() > DATE_PATTERN.length()) {
                text = text.substring(0, DATE_PATTERN.length());
            }
            try {
                SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
                format.setLenient(false);
                return new DateEx(format.parse(text).getTime());
            } catch (ParseException e) {
                throw new JsonParseException("Bad date: " + primitive.getAsString(), e);
            }
        }
    }
}
