/*
 * A Gson deserializer that turns a visibility JSON object into a visibility rule bound to the
 * field view given at construction. The "type" string selects the rule. "always" and "never"
 * create fresh objects, and "on_demand" returns the view's own on-demand object. "condition"
 * compiles "pattern" and pairs it with the "field" code in a PatternValidator. Input that is not
 * an object, a type that is missing or not primitive, or an unknown type all give null; only the
 * unknown type is logged. typeOfT and context are not used.
 */
package de.rendavia.mticket.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.view.field.BaseFieldView;
import de.rendavia.mticket.view.field.choice.AlwaysVisible;
import de.rendavia.mticket.view.field.choice.NeverVisible;
import de.rendavia.mticket.view.field.choice.PatternValidator;

import java.lang.reflect.Type;
import java.util.regex.Pattern;

public final class VisibleIfDeserializer implements JsonDeserializer {

    /**
     * The field view that every returned rule is created with.
     */
    private BaseFieldView factory;

    public VisibleIfDeserializer(BaseFieldView factory) {
        this.factory = factory;
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        if (json.isJsonObject()) {
            final JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject.has("type") && jsonObject.get("type").isJsonPrimitive()) {
                String typeString = jsonObject.get("type").getAsString();
                if ("always".equals(typeString)) {
                    return new AlwaysVisible(factory);
                }  else if ("never".equals(typeString)) {
                    return new NeverVisible(factory);
                }  else if ("on_demand".equals(typeString)) {
                    // the on-demand visibility is provided by the field view
                    return factory.getOnDemandVisible();
                } else if ("condition".equals(typeString)) {
                    // A missing "pattern" or "field" key makes get return null and the call throw
                    // NullPointerException. An invalid pattern throws PatternSyntaxException.
                    String pattern = jsonObject.get("pattern").getAsString();
                    String refFieldCode = jsonObject.get("field").getAsString();
                    return new PatternValidator(factory, Pattern.compile(pattern), refFieldCode);
                }
                else {
                    LogCat.e("VisibleIfDeserializer", "deserialize: unkown type="+typeString);
                }
            }
        }
        // Every input that no branch above returns for ends here as null, which the caller
        // receives as the deserialized value.
        return null;
    }
}
