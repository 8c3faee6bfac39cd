/*
 * Converts category tree nodes between the backend's JSON and the model. Reading first decodes the
 * element as an ApiEntity to tell a product leaf from a category, copies the category's identifier
 * and resource into core model objects, and hands "items" back to the Gson context. Writing builds
 * the same shape by hand. In both directions child lists pass through GsonProvider.recordListType,
 * so nested categories are handled by whatever adapter Gson has registered for that list type.
 */
package de.rendavia.mticket.parser.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.category.CategoryNode;
import de.rendavia.mticket.model.category.CategoryNode2;
import de.rendavia.mticket.model.category.ProductNode;
import de.rendavia.mticket.model.category.core.Category;
import de.rendavia.mticket.model.category.core.CategoryIdentifier;
import de.rendavia.mticket.model.category.core.ResourceIdentifier;
import de.rendavia.mticket.model.category.json.ApiEntity;
import de.rendavia.mticket.model.category.json.CategoryDto;
import de.rendavia.mticket.model.category.json.ProductDto;
import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * One node of the category tree in the backend's form: {"type":"category", "category_identifier",
 * "category_name", "category_description", "resource_identifier", "items":[...]} or
 * {"type":"product", "product_identifier"}.
 */
public final class CategoryNodeAdapter implements JsonSerializer<CategoryNode2>, JsonDeserializer<CategoryNode2> {

    @Override
    public CategoryNode2 deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // The ApiEntity decoding picks the subtype. Anything that is not a ProductDto is taken to
        // be a category and cast to CategoryDto below.
        ApiEntity entity = context.deserialize(json, ApiEntity.class);
        if (entity instanceof ProductDto) {
            return new ProductNode(((ProductDto) entity).getProductIdentifier());
        }
        CategoryDto dto = (CategoryDto) entity;
        // The DTO's identifier and resource are copied field by field into new core objects. A
        // missing one stays null instead of becoming an object with empty fields.
        CategoryIdentifier identifier = dto.getCategoryIdentifier() == null ? null
                : new CategoryIdentifier(dto.getCategoryIdentifier().getId(), dto.getCategoryIdentifier().getType());
        ResourceIdentifier resource = dto.getResourceIdentifier() == null ? null
                : new ResourceIdentifier(dto.getResourceIdentifier().getType(), dto.getResourceIdentifier().getPath());
        CategoryNode node = new CategoryNode(new Category(identifier, dto.getCategoryName(), dto.getCategoryDescription(), resource));
        // Children are read from the raw JSON, not from the DTO. An absent or JSON-null "items"
        // leaves the node with no children.
        JsonElement items = json.getAsJsonObject().get("items");
        if (!GsonProvider.isNullOrJsonNull(items)) {
            // The array goes back through the context under the list type, so each element is read
            // by Gson's registered adapter rather than by reflection.
            List<CategoryNode2> children = context.deserialize(items, GsonProvider.recordListType);
            node.addItems(children);
        }
        return node;
    }

    @Override
    public JsonElement serialize(CategoryNode2 src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        // A product leaf carries only its type tag and its identifier, and the identifier is
        // written through Gson's ProductIdentifier handling.
        if (src instanceof ProductNode) {
            object.addProperty("type", "product");
            object.add("product_identifier", context.serialize(((ProductNode) src).getProductIdentifier(), ProductIdentifier.class));
            return object;
        }
        CategoryNode node = (CategoryNode) src;
        Category category = node.getCategory();
        object.addProperty("type", "category");
        // A null identifier or resource leaves its key out entirely rather than writing an empty
        // object or JSON null.
        if (category.getIdentifier() != null) {
            JsonObject identifier = new JsonObject();
            identifier.addProperty("id", category.getIdentifier().getId());
            identifier.addProperty("type", category.getIdentifier().getType());
            object.add("category_identifier", identifier);
        }
        object.addProperty("category_name", category.getName());
        object.addProperty("category_description", category.getDescription());
        if (category.getResourceIdentifier() != null) {
            JsonObject resource = new JsonObject();
            resource.addProperty("type", category.getResourceIdentifier().getType());
            resource.addProperty("path", category.getResourceIdentifier().getPath());
            object.add("resource_identifier", resource);
        }
        // "items" is written for every category, so a category with no children is written as an
        // empty array.
        object.add("items", context.serialize(node.getItems(), GsonProvider.recordListType));
        return object;
    }
}
