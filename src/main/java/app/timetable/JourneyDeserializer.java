package app.timetable;

import java.lang.reflect.Type;

/**
 * Picks the concrete Journey class from the integer "type" field and lets the context deserialize
 * into it.
 */
final class JourneyDeserializer implements Deserializer
{
    private static final String TAG = JourneyDeserializer.class.getSimpleName();

    @Override
    public final Object deserialize(fs json, Type typeOfT, DeserializationContext context)
    {
        // Any input that is not an fv deserializes to null rather than failing.
        if (json instanceof fv)
        {
            fv jsonObject = (fv) json;
            int type = jsonObject.b("type").f();

            Class<?> impl = Journey.fromType(type);

            return (Journey) context.deserialize(json, impl);
        }
        else
        {
            return null;
        }
    }
}
