/*
 * Picks the concrete ContentItem class for a ticket header item from its "type" string, using the
 * fixed TYPES table. Gson's context then reads the object as that class. Writing hands the item
 * back to the context under its runtime class. JSON null reads as null, and a missing or unlisted
 * type throws JsonParseException.
 */
package de.rendavia.mticket.parser.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.rendavia.mticket.model.ticket.*;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a ticket header's {@link ContentItem} as the class its "type" names, and writes it with its own fields.
 */
public final class TicketDataAdapter implements JsonDeserializer<ContentItem>, JsonSerializer<ContentItem>
{
    /**
     * Maps type tags to classes. It is filled once in the static block and only read afterwards. A
     * content class without an entry here cannot be read.
     */
    private static final Map<String, Class<? extends ContentItem>> TYPES = new HashMap<>();

    static {
        TYPES.put("text", TextItem.class);
        TYPES.put("countdown", CountdownItem.class);
        TYPES.put("period", PeriodItem.class);
        TYPES.put("color", ColorItem.class);
        TYPES.put("gradient", GradientItem.class);
        TYPES.put("clock", ClockItem.class);
        TYPES.put("image", ImageItem.class);
        TYPES.put("animated_image", AnimatedImageItem.class);
        TYPES.put("gyroscope", GyroscopeItem.class);
        TYPES.put("ticket_state", TicketStateItem.class);
        TYPES.put("animated", AnimatedTicketContent.class);
        TYPES.put("rotating", RotatingTicketContent.class);
    }

    @Override
    public ContentItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        JsonObject object = json.getAsJsonObject();
        // A missing "type" becomes null. No null key is ever stored, so the lookup returns null
        // and the unknown-type exception follows.
        String type = object.has("type") ? object.get("type").getAsString() : null;
        Class<? extends ContentItem> cls = TYPES.get(type);
        if (cls == null) {
            throw new JsonParseException("Unknown content type: " + type);
        }
        // Reading under the concrete class, not ContentItem, keeps Gson from calling this adapter
        // again and recursing.
        return context.deserialize(object, cls);
    }

    @Override
    public JsonElement serialize(ContentItem src, Type typeOfSrc, JsonSerializationContext context)
    {
        // Serializing under the runtime class writes the subclass's own fields. Serializing under
        // ContentItem would reach this adapter again.
        return context.serialize(src, src.getClass());
    }
}
