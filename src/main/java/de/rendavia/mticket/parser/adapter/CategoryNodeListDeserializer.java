/*
 * Reads a JSON array into a new list of tree nodes in array order. Each element is decoded as
 * CategoryNode2, so the registered node adapter decides per element between product and category.
 * Input that is not an array makes getAsJsonArray throw.
 */
package de.rendavia.mticket.parser.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import de.rendavia.mticket.model.category.CategoryNode2;

/**
 * Reads a JSON array of tree nodes, each through CategoryNodeAdapter.
 */
public final class CategoryNodeListDeserializer implements JsonDeserializer<List<CategoryNode2>> {

    @Override
    public List<CategoryNode2> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        List<CategoryNode2> nodes = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray()) {
            nodes.add(context.<CategoryNode2>deserialize(element, CategoryNode2.class));
        }
        return nodes;
    }
}
