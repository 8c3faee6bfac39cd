/*
 * Holds the single Gson instance used across the app, with every custom adapter registered on it.
 * It also offers a helper that turns arbitrary JSON trees into plain Java values. Adapters that
 * need untyped data, such as MapWrapperAdapter, call toJavaObject; the others delegate back
 * through the context of this same Gson.
 */
package app.timetable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonConverter {
    /**
     * Each adapter is bound to its exact class. A Gson instance is thread-safe, so this one is
     * shared by all callers through getConverter.
     */
    private static final Gson CONVERTER =
            new GsonBuilder()
            .registerTypeAdapter(DateTime.class, new DateAdapter())
            .registerTypeAdapter(AdjustmentValues.class, new MapWrapperAdapter())
            .registerTypeAdapter(MapLocation.class, new PointAdapter())
            .registerTypeAdapter(ListItem.class, new ListItemDeserializer())
            .registerTypeAdapter(TravelInfo.class, new TravelInfoAdapter())
            .registerTypeAdapter(Vehicle.class, new TypedObjectDeserializer())
            .registerTypeAdapter(Journey.class, new JourneyDeserializer())
            .registerTypeAdapter(FieldType.class, new FormFieldAdapter())
            .registerTypeAdapter(StringPairs.class, new StringPairsAdapter())
            .registerTypeAdapter(Bundle.class, new BundleTypeAdapter())
            .create();

    /**
     * Private, so the class is used only through its static members.
     */
    private JsonConverter() {

    }

    public static Gson getConverter() {
        return CONVERTER;
    }

    /**
     * Recursively maps JSON to Java values: null stays null, primitives become Number, String or
     * Boolean, arrays become ArrayList and objects become HashMap. Example: {"a":[1,"x"],"b":null}
     * becomes a map in which "a" is a list holding a Number and "x", and "b" is null. A Java null
     * input falls through to the final return null. Numbers keep Gson's number object rather than
     * a fixed boxed class.
     */
    public static Object toJavaObject(final JsonElement json,
            final JsonDeserializationContext context) {
        if ((json instanceof JsonNull))
            return null;
        else if ((json instanceof JsonPrimitive)) {
            final JsonPrimitive prim = json.getAsJsonPrimitive();
            if (prim.isNumber())
                return prim.getAsNumber();
            if (prim.isString())
                return prim.getAsString();
            if (prim.isBoolean())
                return prim.getAsBoolean();
        } else if ((json instanceof JsonArray)) {
            final JsonArray ary = json.getAsJsonArray();
            final List<Object> arylist = new ArrayList<>(ary.size());
            for (JsonElement e : ary) {
                arylist.add(toJavaObject(e, context));
            }
            return arylist;
        } else if ((json instanceof JsonObject)) {
            final JsonObject jobj = json.getAsJsonObject();
            final Map<String, Object> objMap = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : jobj.entrySet()) {
                objMap.put(e.getKey(), toJavaObject(e.getValue(), context));
            }
            return objMap;
        }
        return null;
    }
}
