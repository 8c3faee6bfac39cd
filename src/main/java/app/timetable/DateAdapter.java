/*
 * Writes DateTime values as a JSON object with one "datetime" member in a fixed pattern with
 * second precision. Reading accepts either that object form or a bare JSON string in the same
 * pattern. Both directions share one SimpleDateFormat per thread, which getFormat creates lazily.
 * No time zone is set on the format, so the device's default zone applies on both sides.
 */
package app.timetable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

final class DateAdapter
        implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

    /**
     * SimpleDateFormat keeps mutable parsing state, so each thread gets its own instance instead
     * of sharing one.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT_HOLDER = new ThreadLocal<>();

    public DateAdapter() {
        super();
    }

    @Override
    public final JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("datetime", getFormat().format(src.getDate()));
        return jsonObject;
    }

    @Override
    public final DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseDate(json);
    }

    private static SimpleDateFormat getFormat() {
        SimpleDateFormat sdf = DATE_FORMAT_HOLDER.get();
        if (sdf == null) {
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            DATE_FORMAT_HOLDER.set(sdf);
        }
        return sdf;


    }

    private static DateTime parseDate(JsonElement json) {
        // The object branch wraps only ParseException, so a missing "datetime" member fails with
        // whatever the lookup throws. The string branch wraps every exception as
        // JsonParseException, including the one for a non-string element.
        if (json instanceof JsonObject) {
            try {
                return new DateTime(getFormat().parse(json.getAsJsonObject().get("datetime").getAsString()));
            } catch (ParseException e) {
                throw new JsonParseException("Could not parse date", e);
            }
        } else {
            try {
                return new DateTime(getFormat().parse(json.getAsString()));
            } catch (Exception e) {
                throw new JsonParseException("Could not parse date", e);
            }
        }
    }
}
