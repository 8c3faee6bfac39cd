/*
 * A Gson deserializer for a category tree entry. It reads the entry's "type" field and hands the
 * same JSON back to Gson as either the category or the product DTO class.
 */
package de.rendavia.mticket.parser.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import de.rendavia.mticket.model.category.json.ApiEntity;
import de.rendavia.mticket.model.category.json.CategoryDto;
import de.rendavia.mticket.model.category.json.ProductDto;

/**
 * Reads an entry of the category tree by its "type": "category" or "product".
 */
public final class ApiEntityAdapter implements JsonDeserializer<ApiEntity> {

    @Override
    public ApiEntity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Reads the type string before choosing a class; the JSON must be an object for this call
        // to succeed.
        String type = json.getAsJsonObject().get("type").getAsString();
        if ("category".equals(type)) {
            // The deserialization context fills the concrete DTO class from the same element, so
            // all of its fields are read.
            return context.deserialize(json, CategoryDto.class);
        }
        if ("product".equals(type)) {
            return context.deserialize(json, ProductDto.class);
        }
        // Any other type value, for example "link", stops the whole parse with a
        // JsonParseException.
        throw new JsonParseException("unknown entity type " + type);
    }
}
