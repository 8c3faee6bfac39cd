/*
 * Converts Android Bundles to and from Gson JSON trees so that bundles can be stored through the
 * shared converter. serialize and deserialize only forward to two recursive helpers. bundleToTree
 * writes each entry as a JSON property next to an "entrys" marker. treeToBundle reads that marker
 * and maps each JSON value back to a typed bundle put. Nested bundles recurse in both directions,
 * so a bundle inside a bundle becomes a nested object and comes back as one. No value types are
 * written out, so the read side infers each type from the JSON value alone.
 */
package app.timetable;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import android.os.Bundle;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

final class BundleTypeAdapter implements JsonSerializer<Bundle>, JsonDeserializer<Bundle> {

    public BundleTypeAdapter() {
        super();
    }

    @Override
    public final JsonElement serialize(Bundle src, Type typeOfSrc, JsonSerializationContext context) {
        return bundleToTree(src, typeOfSrc, context);
    }

    @Override
    public final Bundle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return treeToBundle(json, typeOfT, context);
    }

    /**
     * The "entrys" marker shares the object with the bundle keys, so a bundle key with that same
     * name would replace the marker's value.
     */
    private JsonElement bundleToTree(final Bundle src, final Type type, final JsonSerializationContext context) {
        final JsonObject jsonObj = new JsonObject();
        if (src.isEmpty()) {
            // bundle is available, is empty
            jsonObj.addProperty("entrys", false);
        } else {
            // bundle is available, add bundle content
            jsonObj.addProperty("entrys", true);
            // write all values of the bundle in the JsonObject
            Set<String> keys = src.keySet();
            for (String key : keys) {
                // Supported values become JSON primitives, and a Character becomes a one-character
                // JSON string that is read back as a String. A null value or any other type
                // matches no branch and aborts the whole serialization with the exception below.
                Object o = src.get(key);
                if (o instanceof String) {
                    jsonObj.addProperty(key, (String) o);
                } else if (o instanceof Number) {
                    jsonObj.addProperty(key, (Number) o);
                } else if (o instanceof Boolean) {
                    jsonObj.addProperty(key, (Boolean) o);
                } else if (o instanceof Character) {
                    jsonObj.addProperty(key, (Character) o);
                } else if (o instanceof Bundle) {
                    // The recursion passes the same type and context through, and an empty nested
                    // bundle becomes an object holding only a false marker.
                    JsonElement text = bundleToTree((Bundle) o, type, context);
                    jsonObj.add(key, text);
                } else {
                    throw new IllegalStateException("the Bundle which should be serialized contains Illegal Types! Only String, Number, Boolean, Character and Bundle are supported for now.");
                }
            }
        }
        return jsonObj;
    }

    /**
     * Anything that is not a JSON object yields an empty bundle rather than an error, and so does
     * an object whose "entrys" marker is missing or false.
     */
    private Bundle treeToBundle(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        final Bundle bnd = new Bundle();

        if (json instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) json;

            // The marker key is itself one of the entries copied below, so the resulting bundle
            // also holds a boolean under "entrys".
            final boolean entrys = jsonObject.has("entrys") &&
                    jsonObject.get("entrys").getAsBoolean();
            // the bundle is in the jsonObject, so add the entrys to the bundle
            if (entrys) {
                Set<Map.Entry<String, JsonElement>> jsonObjectSet = jsonObject.entrySet();
                for (Map.Entry<String, JsonElement> e : jsonObjectSet) {
                    String key = e.getKey();

                    // JSON null carries no type, so it is stored as a null String.
                    if (e.getValue() instanceof JsonNull) {
                        bnd.putString(key, null);
                    } else if (e.getValue() instanceof JsonPrimitive) {
                        JsonPrimitive value = (JsonPrimitive) e.getValue();
                        if (value.isNumber()) {
                            Number num = value.getAsNumber();
                            // Only a boxed Integer, Float, Double or Long keeps its exact type. A
                            // BigDecimal is truncated to a long, so 2.75 becomes 2, and any other
                            // Number falls through to a double.
                            if (num instanceof Integer) {
                                bnd.putInt(key, (Integer) num);
                            } else if (num instanceof Float) {
                                bnd.putFloat(key, (Float) num);
                            } else if (num instanceof Double) {
                                bnd.putDouble(key, (Double) num);
                            } else if (num instanceof Long) {
                                bnd.putLong(key, (Long) num);
                            } else if (num instanceof BigDecimal) {
                                bnd.putLong(key, ((BigDecimal) num).longValue());
                            } else {
                                bnd.putDouble(key, num.doubleValue());
                            }
                        } else if (value.isString()) {
                            bnd.putString(key, value.getAsString());
                        } else if (value.isBoolean()) {
                            bnd.putBoolean(key, value.getAsBoolean());
                        } else {
                            // A primitive that is neither number, string nor boolean is stored as
                            // its JSON text.
                            bnd.putString(key, value.toString());
                        }
                    } else if (e.getValue() instanceof JsonObject) {
                        // Each nested object recurses, so its own "entrys" marker decides whether
                        // the child bundle gets any contents.
                        bnd.putBundle(key, treeToBundle(e.getValue(), typeOfT, context));

                    } else if (e.getValue() instanceof JsonArray) {
                        // arrays are stored as their JSON string
                        bnd.putString(key, e.getValue().toString());
                    }
                }
            }
        }
        return bnd;
    }
}
