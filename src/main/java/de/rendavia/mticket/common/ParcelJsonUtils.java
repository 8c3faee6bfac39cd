/*
 * Writes a Gson JsonElement tree into an Android Parcel and reads it back as a depth-first stream.
 * Each node starts with an int type tag. Leaves follow the tag with their value, while arrays and
 * objects give a child count and then their children, with each object key before its value.
 * readJsonElement must consume exactly what writeJsonElement produced, in the same order, so the
 * tags and layouts in both methods have to change together.
 */
package de.rendavia.mticket.common;

import android.os.BadParcelableException;
import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.InvalidParameterException;
import java.util.Map;
import java.util.Set;

public final class ParcelJsonUtils {

    /**
     * These tags are the first int of every node, and the writer and the reader must agree on each
     * value.
     */
    private static final int TYPE_NULL = 0;
    private static final int TYPE_NUMBER = 1;
    private static final int TYPE_STRING = 2;
    private static final int TYPE_BOOL = 3;
    private static final int TYPE_ARRAY = 4;
    private static final int TYPE_OBJECT = 5;

    public static JsonElement readJsonElement(Parcel in) {
        int type = in.readInt();
        switch (type) {
            case TYPE_NULL:
                return JsonNull.INSTANCE;
            case TYPE_NUMBER:
                // The number goes through Java serialization, so it comes back as the same Number
                // subclass that was written.
                return new JsonPrimitive((Number) in.readSerializable());
            case TYPE_STRING:
                return new JsonPrimitive(in.readString());
            case TYPE_BOOL:
                return new JsonPrimitive(in.readInt() != 0);
            case TYPE_ARRAY:
                int numChildren = in.readInt();
                JsonArray array = new JsonArray();
                // Pre-decrementing runs the loop exactly numChildren times: for 3 the checks see
                // 2, 1, 0 and then stop at -1. A count of 0 reads no children.
                while (--numChildren >= 0) {
                    array.add(readJsonElement(in));
                }
                return array;
            case TYPE_OBJECT:
                numChildren = in.readInt();
                JsonObject obj = new JsonObject();
                while (--numChildren >= 0) {
                    // The key is read before its value, in the same order writeJsonElement writes
                    // them.
                    String key = in.readString();
                    JsonElement child = readJsonElement(in);
                    obj.add(key, child);
                }
                return obj;
            default:
                // An unknown tag means the parcel is out of step with this layout, so reading
                // stops rather than guessing.
                throw new BadParcelableException("invalid type: " + type);
        }
    }


    public static void writeJsonElement(JsonElement el, Parcel out) {
        // A Java null and a JsonNull are both written as TYPE_NULL, so a null field reads back as
        // JsonNull.INSTANCE rather than null.
        if (el == null || el.isJsonNull()) {
            out.writeInt(TYPE_NULL);
        } else if (el.isJsonPrimitive()) {
            JsonPrimitive pr = el.getAsJsonPrimitive();
            if (pr.isNumber()) {
                out.writeInt(TYPE_NUMBER);
                out.writeSerializable(pr.getAsNumber());
            } else if (pr.isBoolean()) {
                out.writeInt(TYPE_BOOL);
                // Booleans are stored as 1 or 0, and the reader treats any non-zero value as true.
                out.writeInt(pr.getAsBoolean() ? 1 : 0);
            } else if (pr.isString()) {
                out.writeInt(TYPE_STRING);
                out.writeString(pr.getAsString());
            } else {
                // A primitive that is neither a number, a boolean nor a string is rejected instead
                // of being written without a value.
                throw new InvalidParameterException("primitive element has unknown type: " + el);
            }
        } else if (el.isJsonArray()) {
            out.writeInt(TYPE_ARRAY);
            JsonArray arr = el.getAsJsonArray();
            out.writeInt(arr.size());
            for (JsonElement child : arr) {
                writeJsonElement(child, out);
            }
        } else if (el.isJsonObject()) {
            out.writeInt(TYPE_OBJECT);
            Set<Map.Entry<String, JsonElement>> entries = el.getAsJsonObject().entrySet();
            // The entry count goes first, so the reader knows how many key and value pairs follow.
            out.writeInt(entries.size());
            for (Map.Entry<String, JsonElement> child : entries) {
                out.writeString(child.getKey());
                writeJsonElement(child.getValue(), out);
            }
        } else {
            throw new InvalidParameterException("element has unknown type: " + el);
        }
    }

}
