/*
 * Picks the concrete FieldType subclass from a form field's "type" string and hands the same JSON
 * to Gson for that class. "choice" and "prefchoice" both produce NumericFieldType, and any other
 * string raises JsonParseException.
 */
package app.timetable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

final class FormFieldAdapter implements JsonDeserializer<FieldType> {

    public FormFieldAdapter() {
        super();
    }

    @Override
    public final FieldType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        // The element must be an object with a "type" member. The adapter is registered for
        // FieldType itself, so delegating with a concrete subclass does not come back here.
        final JsonObject jsonObject = json.getAsJsonObject();
        final String type = jsonObject.get("type").getAsString();

        if ("checkbox".equals(type)) {
            return context.deserialize(json, CheckboxFieldType.class);
        } else if ("choice".equals(type)) {
            return context.deserialize(json, NumericFieldType.class);
        } else if ("multichoice".equals(type)) {
            return context.deserialize(json, ListFieldType.class);
        } else if ("prefchoice".equals(type)) {
            return context.deserialize(json, NumericFieldType.class);
        } else {
            throw new JsonParseException("invalid type: " + type);
        }
    }
}
