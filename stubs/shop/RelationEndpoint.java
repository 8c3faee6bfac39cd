/*
 * Stands in for the ticket-shop backend's relation calls: POST <server>/products/relation (a
 * relation's product with its form, by its {"identifier": {"ref", "path", "service"}}) and
 * POST <server>/cart/relation (announces a cart product that needs the relation's check). Part of
 * the shop backend stub: the stub calls register(server, products) with its catalogue; a relation's
 * product is a catalogue product carrying "relation": {"ref", "path"}.
 */
package stubs.shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class RelationEndpoint {
    private RelationEndpoint() {
    }

    public static void register(HttpServer server, final JsonArray products) {
        server.createContext("/products/relation", exchange -> {
            try {
                JsonObject identifier = body(exchange).getAsJsonObject("identifier");
                JsonObject product = find(products, string(identifier, "ref"), string(identifier, "path"));
                if (product == null) {
                    send(exchange, 404, "{\"message\":\"unknown relation product\"}");
                    return;
                }
                JsonObject holder = new JsonObject();
                holder.add("product", product);
                send(exchange, 200, holder.toString());
            } catch (RuntimeException e) {
                send(exchange, 400, "{\"message\":\"bad request\"}");
            }
        });
        server.createContext("/cart/relation", exchange -> {
            try {
                JsonObject item = body(exchange);
                JsonObject answer = new JsonObject();
                answer.addProperty("product_id", string(item, "product_id"));
                answer.addProperty("status", "ok");
                send(exchange, 200, answer.toString());
            } catch (RuntimeException e) {
                send(exchange, 400, "{\"message\":\"bad request\"}");
            }
        });
    }

    private static JsonObject body(HttpExchange exchange) {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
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

    private static String string(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
