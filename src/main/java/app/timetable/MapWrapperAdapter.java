/*
 * Converts AdjustmentValues to a flat JSON object and back. Writing serializes each map value
 * through the Gson context under its key, and a null map gives an empty object. Reading builds a
 * fresh HashMap through JsonConverter.toJavaObject, so nested values come back as maps, lists,
 * numbers, strings or booleans rather than as their original classes.
 */
package app.timetable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class MapWrapperAdapter implements JsonSerializer<AdjustmentValues>,
        JsonDeserializer<AdjustmentValues> {

    public MapWrapperAdapter() {
        super();
    }

    @Override
    public final JsonElement serialize(AdjustmentValues src, Type typeOfSrc, JsonSerializationContext context) {
        final JsonObject jsonObj = new JsonObject();
        final HashMap<String, Object> map = src.getValues();
        if (map != null) {
            Set<Map.Entry<String, Object>> mapSet = map.entrySet();
            for (Map.Entry<String, Object> e : mapSet) {
                jsonObj.add(e.getKey(), context.serialize(e.getValue()));
            }
        }
        return jsonObj;
    }

    @Override
    public final AdjustmentValues deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) {
        final HashMap<String, Object> data = new HashMap<>();
        // getAsJsonObject throws for any element that is not a JSON object.
        final JsonObject jsonObj = json.getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : jsonObj.entrySet()) {
            Object value = JsonConverter.toJavaObject(e.getValue(), context);
            data.put(e.getKey(), value);
        }
        return new AdjustmentValues(data);
    }
}
