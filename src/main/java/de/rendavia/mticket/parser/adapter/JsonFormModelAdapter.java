/*
 * Maps form values between JSON and JsonFormModel. Reading fills a fresh model from the object
 * through JsonMapConverter. Writing copies the model into a LinkedHashMap and serializes that as a
 * plain Map. Reading requires a JSON object, because getAsJsonObject throws on any other element.
 */
package de.rendavia.mticket.parser.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import de.rendavia.mticket.model.JsonFormModel;
import de.rendavia.mticket.parser.JsonMapConverter;

/**
 * A JSON object of form values becomes a JsonFormModel of plain values (see JsonMapConverter).
 */
public final class JsonFormModelAdapter implements JsonSerializer<JsonFormModel>, JsonDeserializer<JsonFormModel> {

    @Override
    public JsonFormModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return JsonMapConverter.toMap(json.getAsJsonObject(), new JsonFormModel());
    }

    @Override
    public JsonElement serialize(JsonFormModel src, Type typeOfSrc, JsonSerializationContext context) {
        // The copy is serialized as Map.class, so Gson uses its ordinary map handling instead of
        // dispatching back to this adapter for JsonFormModel. The LinkedHashMap keeps the model's
        // iteration order.
        return context.serialize(new LinkedHashMap<String, Object>(src), Map.class);
    }
}
