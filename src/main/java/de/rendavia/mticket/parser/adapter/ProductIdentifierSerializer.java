/*
 * Writes a ProductIdentifier as a JSON object. "product_id" is always written, while "prefix" and
 * "alias" are written only when set. This is the object shape that ProductIdentifierDeserializer
 * reads back.
 */
package de.rendavia.mticket.parser.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * Writes a product identifier as {"prefix", "alias", "product_id"}, leaving out unset names.
 */
public final class ProductIdentifierSerializer implements JsonSerializer<ProductIdentifier> {

    @Override
    public JsonElement serialize(ProductIdentifier src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        // Unset names are left out rather than written as JSON null, so the reading side's has()
        // checks treat them as absent.
        if (src.getPrefix() != null) {
            object.addProperty("prefix", src.getPrefix());
        }
        if (src.getAlias() != null) {
            object.addProperty("alias", src.getAlias());
        }
        object.addProperty("product_id", src.getProductId());
        return object;
    }
}
