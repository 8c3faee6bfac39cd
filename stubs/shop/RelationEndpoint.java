package stubs.shop;

import static stubs.shop.ShopStub.message;
import static stubs.shop.ShopStub.readBody;
import static stubs.shop.ShopStub.send;
import static stubs.shop.ShopStub.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the ticket-shop backend's relation calls: POST <server>/products/relation (a
 * relation's product with its form, by its {"identifier": {"ref", "path", "service"}}) and
 * POST <server>/cart/relation (announces a cart product that needs the relation's check: a catalogue
 * product with a relation is accepted with it, any other is unknown). Part of
 * the shop backend stub: the stub calls register(server, products) with its catalogue; a relation's
 * product is a catalogue product carrying "relation": {"ref", "path"}.
 */
public final class RelationEndpoint {
    private RelationEndpoint() {
    }

    public static void register(HttpServer server, final JsonArray products) {
        server.createContext("/products/relation", exchange -> {
            try {
                JsonObject identifier = readBody(exchange).getAsJsonObject("identifier");
                JsonObject product = find(products, string(identifier, "ref"), string(identifier, "path"));
                if (product == null) {
                    send(exchange, 404, message("unknown relation product"));
                    return;
                }
                JsonObject holder = new JsonObject();
                holder.add("product", product);
                send(exchange, 200, holder);
            } catch (RuntimeException e) {
                send(exchange, 400, message("bad request"));
            }
        });
        server.createContext("/cart/relation", exchange -> {
            try {
                JsonObject item = readBody(exchange);
                String productId = string(item.getAsJsonObject("identifier"), "product_id");
                JsonObject product = CartPriceEndpoint.find(products, productId);
                if (product == null || !product.has("relation")) {
                    send(exchange, 404, message("no relation product " + productId));
                    return;
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("product_id", string(item, "product_id"));
                answer.add("relation", product.get("relation"));
                answer.addProperty("status", "ok");
                send(exchange, 200, answer);
            } catch (RuntimeException e) {
                send(exchange, 400, message("bad request"));
            }
        });
    }

    private static JsonObject find(JsonArray catalogue, String ref, String path) {
        for (JsonElement element : catalogue) {
            JsonObject relation = element.getAsJsonObject().getAsJsonObject("relation");
            if (relation != null && ref != null && ref.equals(string(relation, "ref"))
                    && path != null && path.equals(string(relation, "path"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
