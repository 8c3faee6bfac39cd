/*
 * Reduces three shapes of product identifier to one. A JSON number becomes a numeric id. A string
 * is parsed again as JSON and either kept as a plain text id or read recursively. An object
 * supplies "product_id" plus optional "prefix" and "alias".
 */
package de.rendavia.mticket.parser.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * Reads a product identifier from {"prefix", "alias", "product_id"}, from a bare product id, or
 * from a string holding the identifier's JSON (as stored in the database).
 */
public final class ProductIdentifierDeserializer implements JsonDeserializer<ProductIdentifier> {

    @Override
    public ProductIdentifier deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                return new ProductIdentifier(primitive.getAsInt());
            }
            String text = primitive.getAsString();
            // A string can hold a stored identifier's JSON. For example, the text
            // {"product_id":"7"} parses to an object and comes back through the object branch
            // below.
            JsonElement parsed = JsonParser.parseString(text);
            // A text that parses to itself, such as abc, is a plain id. A text such as 12 parses
            // to a number and re-enters through the number branch as an int id.
            if (parsed.isJsonPrimitive() && !parsed.getAsJsonPrimitive().isNumber()
                    && parsed.getAsString().equals(text)) {
                return new ProductIdentifier(text);
            }
            return deserialize(parsed, typeOfT, context);
        }
        JsonObject object = json.getAsJsonObject();
        // "product_id" is required and is read as a string even when the JSON holds a number. A
        // missing key fails on get(...).getAsString().
        ProductIdentifier identifier = new ProductIdentifier(object.get("product_id").getAsString());
        if (object.has("prefix")) {
            identifier.setPrefix(object.get("prefix").getAsString());
        }
        if (object.has("alias")) {
            identifier.setAlias(object.get("alias").getAsString());
        }
        return identifier;
    }
}
