/*
 * Converts a Gson JsonObject into a map supplied by the caller, keeping the keys. String, boolean
 * and number primitives become String, Boolean and Number values. Nested objects are deserialized
 * to JsonFormModel through the shared Gson instance. Arrays become lists through toList, which
 * applies the same rules recursively, so nested arrays become nested lists. JSON null values are
 * neither primitive, object nor array, so they produce no entry or element.
 */
package de.rendavia.mticket.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.JsonFormModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class JsonMapConverter {

    /**
     * The map is filled in place and returned, and an existing entry with the same key is
     * overwritten. For example, {"a":1,"b":[true,"x"],"c":null} yields a as a Number, b as the
     * list [true, "x"], and no c entry.
     */
    public static <T extends Map<String, Object>> T toMap(JsonObject jsonObject, T map) {

        for (Map.Entry<String,JsonElement> jsonEntry : jsonObject.entrySet()) {

            if (jsonEntry.getValue().isJsonPrimitive()) {
                JsonPrimitive primitive = jsonEntry.getValue().getAsJsonPrimitive();
                if (primitive.isString()) {
                    map.put(jsonEntry.getKey(), primitive.getAsString());
                } else if (primitive.isBoolean()) {
                    map.put(jsonEntry.getKey(), primitive.getAsBoolean());
                } else if (primitive.isNumber()) {
                    map.put(jsonEntry.getKey(), primitive.getAsNumber());
                } else {
                    continue; // skip this unknown primitive
                }
            } else if (jsonEntry.getValue().isJsonObject()) {
                // Objects are not turned into maps here; they become JsonFormModel instances.
                map.put(jsonEntry.getKey(), GsonProvider.getGson().fromJson(jsonEntry.getValue(), JsonFormModel.class));
            } else if (jsonEntry.getValue().isJsonArray()) {
                map.put(jsonEntry.getKey(), toList(jsonEntry.getValue().getAsJsonArray()));
            }
        }
        return map;
    }

    /**
     * Element order is kept, but null elements are dropped, so [1,null,2] gives a list of two
     * numbers.
     */
    private static List<Object> toList(JsonArray jsonArray) {
        List<Object> resolvedList = new ArrayList<>();
        for(JsonElement e : jsonArray) {

            if (e.isJsonPrimitive()) {
                JsonPrimitive primitive = e.getAsJsonPrimitive();
                if (primitive.isString()) {
                    resolvedList.add(e.getAsString());
                } else if (primitive.isBoolean()) {
                    resolvedList.add(e.getAsBoolean());
                } else if (primitive.isNumber()) {
                    resolvedList.add(e.getAsNumber());
                } else {
                    continue; // skip this unknown primitive
                }
            } else if (e.isJsonObject()) {
                resolvedList.add(GsonProvider.getGson().fromJson(e, JsonFormModel.class));
            } else if (e.isJsonArray()) {
                // Recursion goes as deep as the arrays are nested.
                resolvedList.add(toList(e.getAsJsonArray()));
            }
        }
        return resolvedList;
    }
}
