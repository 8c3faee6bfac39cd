package app.timetable;

import java.lang.reflect.Type;

/**
 * Deserializes Vehicle objects into the class selected by their "type" field.
 */
final class TypedObjectDeserializer implements Deserializer
{
    @Override
    public final Object deserialize(fs json, Type typeOfT, DeserializationContext context)
    {
        // Input that is not an fv yields null rather than an error.
        if (json instanceof fv)
        {
            fv jsonObject = (fv) json;
            int type = jsonObject.b("type").f();

            Class<?> impl = Vehicle.fromType(type);
            // An unmapped type code throws instead of returning a null Vehicle.
            if (impl == null)
            {
                throw new DeserializeException("unknown type: " + type);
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
