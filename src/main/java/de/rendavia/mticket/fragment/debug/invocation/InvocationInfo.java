package de.rendavia.mticket.fragment.debug.invocation;

import android.content.Context;
import android.location.Location;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import de.rendavia.mticket.common.GsonProvider;

/**
 * Builds the JSON parts of an invocation log entry: the calling context, plain results and
 * argument values.
 */
public final class InvocationInfo {

    /** Argument values without platform locations, whose internals are no plain values (a host's location names itself). */
    private static final Gson VALUES = GsonProvider.getGson().newBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return false;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return Location.class.isAssignableFrom(clazz);
                }
            }).create();

    private InvocationInfo() {
    }

    public static Gson getGson() {
        return GsonProvider.getGson();
    }

    /** {"context": class name of the caller's context}, the start of every argument object. */
    public static JsonObject contextInfo(Context context) {
        JsonObject object = new JsonObject();
        object.addProperty("context", context != null ? context.getClass().getName() : null);
        return object;
    }

    public static JsonObject booleanInfo(boolean value) {
        JsonObject object = new JsonObject();
        object.addProperty("value", value);
        return object;
    }

    public static JsonObject intInfo(int value) {
        JsonObject object = new JsonObject();
        object.addProperty("value", value);
        return object;
    }

    /** A value as JSON; null stays JSON null. */
    public static JsonElement valueInfo(Object value) {
        return value != null ? VALUES.toJsonTree(value) : JsonNull.INSTANCE;
    }
}
