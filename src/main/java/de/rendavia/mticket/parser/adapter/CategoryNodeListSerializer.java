/*
 * Writes a node list as a JSON array in list order. Each node is serialized under the declared
 * type CategoryNode2 rather than its runtime class, so the registered node adapter, not Gson's
 * reflection, produces its JSON. An empty list gives [].
 */
package de.rendavia.mticket.parser.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;

import de.rendavia.mticket.model.category.CategoryNode2;

/**
 * Writes a list of tree nodes as a JSON array, each node through CategoryNodeAdapter.
 */
public final class CategoryNodeListSerializer implements JsonSerializer<List<CategoryNode2>> {

    @Override
    public JsonElement serialize(List<CategoryNode2> src, Type typeOfSrc, JsonSerializationContext context) {
        JsonArray array = new JsonArray();
        for (CategoryNode2 node : src) {
            array.add(context.serialize(node, CategoryNode2.class));
        }
        return array;
    }
}
