/*
 * The answer is rebuilt from the request body and the catalogue on every call, and no cart is kept
 * between requests. An unknown cart_id is not checked: it is echoed back, and a fresh random UUID
 * is used when it is absent. Any RuntimeException while reading or pricing the body becomes a 400.
 */
package stubs.shop;

import static stubs.shop.ShopStub.error;
import static stubs.shop.ShopStub.message;
import static stubs.shop.ShopStub.readBody;
import static stubs.shop.ShopStub.send;
import static stubs.shop.ShopStub.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.util.UUID;

/**
 * Stands in for the ticket-shop backend's live price: POST <server>/cart/price?auth_mode=N with a
 * CartPriceRequestBody, answered with a CartPriceResponse. Part of the shop backend stub: the stub
 * calls register(server, products, accounts) with its catalogue, whose products carry
 * "product_identifier" {"product_id"}, "price" and "currency", optionally "price_options",
 * "count_field" and "voucher_codes".
 */
public final class CartPriceEndpoint {
    private CartPriceEndpoint() {
    }

    /** The answer lists the payment methods and summary blocks of the accounts' customer who asks (accounts may be null). */
    public static void register(HttpServer server, final JsonArray products, final ShopAccountEndpoints accounts) {
        server.createContext("/cart/price", exchange -> {
            try {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    send(exchange, 405, message("POST only"));
                    return;
                }
                JsonObject body = readBody(exchange);
                JsonObject answer = price(body, products);
                if (accounts != null) {
                    answer.add("payment_methods", accounts.cartPaymentMethods(exchange));
                    answer.getAsJsonObject("cart").add("credit_info", accounts.creditInfo(answer, exchange));
                }
                send(exchange, 200, answer);
            } catch (RuntimeException e) {
                send(exchange, 400, message("bad request"));
            }
        });
    }

    /**
     * Prices every cart product from the catalogue: unit price plus the surcharges of the chosen
     * "price_options" values, times quantity and the value of the product's "count_field". A voucher
     * code that catalogue products list in their "voucher_codes" comes back with those products, an
     * unknown one as the cart summary's error.
     */
    static JsonObject price(JsonObject body, JsonArray catalogue) {
        JsonObject cart = body.has("cart") && body.get("cart").isJsonObject() ? body.getAsJsonObject("cart") : new JsonObject();
        JsonArray items = cart.has("products") ? cart.getAsJsonArray("products") : new JsonArray();
        JsonArray priced = new JsonArray();
        JsonArray errors = new JsonArray();
        boolean anonymousAllowed = true;
        BigDecimal total = BigDecimal.ZERO;
        String currency = "EUR";
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            if ("removed".equals(string(item, "status"))) {
                continue;
            }
            JsonObject product = find(catalogue, item.has("identifier") ? string(item.getAsJsonObject("identifier"), "product_id") : null);
            if (product == null) {
                errors.add(error(string(item, "product_id"), "unknown_product", "Product not available"));
                continue;
            }
            anonymousAllowed &= !(product.has("needs_authentication") && product.get("needs_authentication").getAsBoolean());
            int quantity = item.has("quantity") ? item.get("quantity").getAsInt() : 1;
            JsonObject fields = item.has("fields") && item.get("fields").isJsonObject() ? item.getAsJsonObject("fields") : new JsonObject();
            BigDecimal unit = product.get("price").getAsBigDecimal();
            JsonObject options = product.has("price_options") ? product.getAsJsonObject("price_options") : new JsonObject();
            for (String field : options.keySet()) {
                String chosen = string(fields, field);
                if (chosen != null && options.getAsJsonObject(field).has(chosen)) {
                    unit = unit.add(options.getAsJsonObject(field).get(chosen).getAsBigDecimal());
                }
            }
            String count = product.has("count_field") ? string(fields, string(product, "count_field")) : null;
            BigDecimal price = unit.multiply(BigDecimal.valueOf(quantity * (count != null ? Integer.parseInt(count) : 1)));
            currency = string(product, "currency");
            item.addProperty("price", price);
            item.addProperty("currency", currency);
            item.addProperty("quantity", quantity);
            item.addProperty("status", "ok");
            if (!item.has("name")) {
                item.addProperty("name", string(product, "ticket_name"));
            }
            priced.add(item);
            total = total.add(price);
        }
        JsonArray vouchers = new JsonArray();
        JsonArray summaryErrors = new JsonArray();
        for (JsonElement element : cart.has("vouchers") ? cart.getAsJsonArray("vouchers") : new JsonArray()) {
            String code = string(element.getAsJsonObject(), "voucher_code");
            JsonArray voucherProducts = new JsonArray();
            for (JsonElement known : catalogue) {
                JsonObject product = known.getAsJsonObject();
                if (product.has("voucher_codes") && product.getAsJsonArray("voucher_codes").contains(new JsonPrimitive(code))) {
                    JsonObject voucherProduct = new JsonObject();
                    voucherProduct.add("product_identifier", product.get("product_identifier"));
                    voucherProducts.add(voucherProduct);
                }
            }
            if (voucherProducts.size() > 0) {
                JsonObject voucher = new JsonObject();
                voucher.addProperty("voucher_code", code);
                voucher.add("products", voucherProducts);
                vouchers.add(voucher);
            } else {
                summaryErrors.add(error(code, "unknown_voucher", "Unknown voucher code " + code));
            }
        }
        JsonObject summary = new JsonObject();
        summary.add("errors", summaryErrors);
        JsonObject pricedCart = new JsonObject();
        pricedCart.addProperty("cart_id", cart.has("cart_id") ? string(cart, "cart_id") : UUID.randomUUID().toString());
        pricedCart.add("products", priced);
        pricedCart.add("vouchers", vouchers);
        pricedCart.add("summary", summary);
        pricedCart.addProperty("total_price", total);
        pricedCart.addProperty("currency", currency);
        pricedCart.addProperty("payable", errors.size() == 0 && priced.size() > 0);
        pricedCart.addProperty("blocked", false);

        JsonObject response = new JsonObject();
        response.addProperty("id", UUID.randomUUID().toString());
        response.add("cart", pricedCart);
        JsonObject productPart = new JsonObject();
        productPart.add("items", priced);
        response.add("products", productPart);
        JsonObject price = new JsonObject();
        price.addProperty("amount", total);
        price.addProperty("currency", currency);
        response.add("price", price);
        JsonObject status = new JsonObject();
        status.addProperty("changeable", true);
        status.addProperty("blocked", false);
        response.add("status", status);
        response.addProperty("payment_skipped", priced.size() > 0 && total.signum() == 0);
        response.addProperty("not_payable", errors.size() > 0);
        response.add("payment_methods", new JsonArray());
        // a guest may buy the cart unless one of its products needs an account
        JsonObject customer = new JsonObject();
        customer.addProperty("anonymous_allowed", anonymousAllowed);
        response.add("customer", customer);
        if (errors.size() > 0) {
            response.add("errors", errors);
        }
        return response;
    }

    /** The catalogue product of the id, null if there is none. */
    static JsonObject find(JsonArray catalogue, String productId) {
        if (productId == null) {
            return null;
        }
        for (JsonElement element : catalogue) {
            JsonObject product = element.getAsJsonObject();
            JsonObject identifier = product.getAsJsonObject("product_identifier");
            if (identifier != null && productId.equals(string(identifier, "product_id"))) {
                return product;
            }
        }
        return null;
    }
}
