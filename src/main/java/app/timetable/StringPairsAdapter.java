/*
 * Flattens a JSON object into a StringPairs built from one array that alternates member names and
 * values, in the object's iteration order.
 */
package app.timetable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

final class StringPairsAdapter implements JsonDeserializer<StringPairs> {

    public StringPairsAdapter() {
        super();
    }

    @Override
    public final StringPairs deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        final JsonObject jObj = json.getAsJsonObject();
        final Set<Map.Entry<String, JsonElement>> entries = jObj.entrySet();
        // Each member takes two slots filled in order, so nextIdx ends at exactly the array
        // length. Non-primitive values become null: {"a":"1","b":{}} gives ["a","1","b",null], and
        // a number 5 gives "5".
        final String[] pairs = new String[entries.size() * 2];
        int nextIdx = 0;
        for (Map.Entry<String, JsonElement> e : entries) {
            final String name = e.getKey();
            final JsonElement elem = e.getValue();
            final String value = elem instanceof JsonPrimitive ? elem.getAsString() : null;
            pairs[nextIdx++] = name;
            pairs[nextIdx++] = value;
        }
        return new StringPairs(pairs);

    }
}
