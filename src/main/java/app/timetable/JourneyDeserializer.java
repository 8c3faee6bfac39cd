/*
 * Deserializes Journey with Gson by reading the object's integer "type" field, letting
 * Journey.fromType choose the concrete class, and handing the whole element back to the Gson
 * context to deserialize as that class.
 */
package app.timetable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

final class JourneyDeserializer implements JsonDeserializer<Journey>
{
    private static final String TAG = JourneyDeserializer.class.getSimpleName();

    @Override
    public final Journey deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    {
        // Any input that is not a JSON object deserializes to null rather than failing.
        if (json instanceof JsonObject)
        {
            JsonObject jsonObject = (JsonObject) json;
            int type = jsonObject.get("type").getAsInt();

            Class<?> impl = Journey.fromType(type);

            // The full element, with its type field still in it, is deserialized again as impl.
            return (Journey) context.deserialize(json, impl);
        }
        else
        {
            return null;
        }
    }
}
