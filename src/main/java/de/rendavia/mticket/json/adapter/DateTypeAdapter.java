/*
 * Gson serializer and deserializer for Date, registered once for both directions, and sharing one
 * pattern.
 */
package de.rendavia.mticket.json.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates on the wire and in stored JSON: written as ISO-8601 text with offset
 * ("2026-12-16T17:05:00+0100"); read from that text or from epoch milliseconds.
 */
public final class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
    /**
     * Z writes the offset without a colon, e.g. +0100; parsing expects the same form.
     */
    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // SimpleDateFormat is not thread-safe, so each call builds its own; the text uses the
        // device's default time zone.
        return new JsonPrimitive(new SimpleDateFormat(PATTERN, Locale.US).format(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        // Numbers are epoch milliseconds, e.g. 0 gives 1970-01-01T00:00:00 UTC.
        if (primitive.isNumber()) {
            return new Date(primitive.getAsLong());
        }
        try {
            return new SimpleDateFormat(PATTERN, Locale.US).parse(primitive.getAsString());
        } catch (ParseException e) {
            // Unparseable text becomes a JsonParseException; an object or array has already failed
            // at getAsJsonPrimitive.
            throw new JsonParseException("not a date: " + primitive.getAsString(), e);
        }
    }
}
