package app.timetable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reads a list item as the point it describes: a list item's JSON is a point object, so the
 * MapLocation adapter picks the kind; items that are no ListItem give null.
 */
final class ListItemDeserializer implements JsonDeserializer<ListItem> {

    @Override
    public ListItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (!(json instanceof JsonObject)) {
            return null;
        }
        Object item = context.deserialize(json, MapLocation.class);
        return item instanceof ListItem ? (ListItem) item : null;
    }
}
