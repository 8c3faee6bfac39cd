/*
 * Holds one shared Gson configured with the app's custom type adapters, plus two helpers that
 * tolerate null or JSON-null elements. Every caller of getGson gets the same instance, so an
 * adapter registered here applies to all parsing and serialization done through it. HTML escaping
 * is disabled, so characters such as < and & are written as they are instead of as unicode
 * escapes.
 */
package de.rendavia.mticket.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.rendavia.mticket.model.JsonFormModel;

import java.lang.reflect.Type;
import java.util.Date;

public final class GsonProvider {

    /**
     * This must come before gson below, because static fields initialize in textual order and the
     * builder uses this Type as the key for the category node list adapters.
     */
    public static Type recordListType = new RecordListTypeToken().getType();

    private static Gson gson =
            new GsonBuilder()
                    .registerTypeAdapter(JsonFormModel.class, new de.rendavia.mticket.parser.adapter.JsonFormModelAdapter())
                    .registerTypeAdapter(Integer.class, new de.rendavia.mticket.parser.adapter.IntegerAdapter())
                    .registerTypeAdapter(Date.class, new de.rendavia.mticket.json.adapter.DateTypeAdapter())
                    .registerTypeAdapter(de.rendavia.mticket.model.ticket.ContentItem.class, new de.rendavia.mticket.parser.adapter.TicketDataAdapter())
                    .registerTypeAdapter(de.rendavia.mticket.model.product.ProductIdentifier.class, new de.rendavia.mticket.parser.adapter.ProductIdentifierSerializer())
                    .registerTypeAdapter(de.rendavia.mticket.model.product.ProductIdentifier.class, new de.rendavia.mticket.parser.adapter.ProductIdentifierDeserializer())
                    .registerTypeAdapter(de.rendavia.mticket.model.category.json.ApiEntity.class, new de.rendavia.mticket.parser.adapter.ApiEntityAdapter())
                    .registerTypeAdapter(de.rendavia.mticket.request.categories.CategoriesResponse.class, new de.rendavia.mticket.parser.adapter.CategoriesResponseAdapter())
                    .registerTypeAdapter(recordListType, new de.rendavia.mticket.parser.adapter.CategoryNodeListSerializer())
                    .registerTypeAdapter(de.rendavia.mticket.model.category.CategoryNode2.class, new de.rendavia.mticket.parser.adapter.CategoryNodeAdapter())
                    .registerTypeAdapter(recordListType, new de.rendavia.mticket.parser.adapter.CategoryNodeListDeserializer())
                    .disableHtmlEscaping()
                    .create();

    public static Gson getGson() {
        return gson;
    }

    /**
     * True for both a Java null and a JsonNull, so callers need only one check.
     */
    public static boolean isNullOrJsonNull(JsonElement element) {
        return element == null || element.isJsonNull();
    }

    /**
     * Returns null for a missing or JSON-null element. Any other element that is not an object
     * makes getAsJsonObject throw IllegalStateException.
     */
    public static JsonObject getAsJsonObjectOrNull(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }

        return element.getAsJsonObject();
    }

}
