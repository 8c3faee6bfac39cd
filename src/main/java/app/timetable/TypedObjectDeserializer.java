package app.timetable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Deserializes Vehicle objects into the class selected by their "type" field.
 */
final class TypedObjectDeserializer implements JsonDeserializer<Vehicle>
{
    @Override
    public final Vehicle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    {
        // Input that is not a JSON object yields null rather than an error.
        if (json instanceof JsonObject)
        {
            JsonObject jsonObject = (JsonObject) json;
            int type = jsonObject.get("type").getAsInt();

            Class<?> impl = Vehicle.fromType(type);
            // An unmapped type code throws instead of returning a null Vehicle.
            if (impl == null)
            {
                throw new JsonParseException("unknown type: " + type);
            }
            else
            {
                // The context gets the concrete class looked up from the type code, not the
                // declared type.
                return (Vehicle) context.deserialize(json, impl);
            }
        }
        else
        {
            return null;
        }
    }
}
