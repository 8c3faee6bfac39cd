/*
 * Converts a categories response to and from JSON as an object with a single "categories" array of
 * nodes. Reading hands the array to the Gson context with the shared record list type. An absent
 * or JSON-null array becomes an empty list, so the response is always built with a list. Writing
 * puts the response's list under the same key with the same type.
 */
package de.rendavia.mticket.parser.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.category.CategoryNode2;
import de.rendavia.mticket.request.categories.CategoriesResponse;

/**
 * {"categories": [node, ...]}; a missing list reads as empty.
 */
public final class CategoriesResponseAdapter implements JsonSerializer<CategoriesResponse>, JsonDeserializer<CategoriesResponse> {

    @Override
    public CategoriesResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonElement categories = json.getAsJsonObject().get("categories");
        // Both a missing key and an explicit null take the empty-list branch, e.g. {} and
        // {"categories": null} both give zero nodes.
        List<CategoryNode2> nodes = GsonProvider.isNullOrJsonNull(categories)
                ? new ArrayList<CategoryNode2>()
                : context.<List<CategoryNode2>>deserialize(categories, GsonProvider.recordListType);
        return new CategoriesResponse(nodes);
    }

    @Override
    public JsonElement serialize(CategoriesResponse src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        // Uses the same list type as reading, so the written JSON has the shape deserialize
        // expects.
        object.add("categories", context.serialize(src.getCategories(), GsonProvider.recordListType));
        return object;
    }
}
