package stubs.shop;

import static stubs.shop.ShopStub.error;
import static stubs.shop.ShopStub.message;
import static stubs.shop.ShopStub.readBody;
import static stubs.shop.ShopStub.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the shop backend's account, payment and order endpoints (login, logout, password
 * reset, registration mail, customer data, credentials, credits, external entitlements,
 * T-Connect, access token, the customer's payment methods, purchase (also a guest's, without an
 * account: its payment details are kept for its purchase), and for the live price the
 * payment methods and summary blocks of the cart), and for the billing service
 * behind the purchase: it answers unpaid, so a purchase first needs the provider's payment page,
 * unless code among the tests calls setPaid(true). Customers, the payment methods that can be added
 * and the T-Connect clients come from stubs/shop/shop-accounts.json and are kept in memory. The
 * endpoints are registered below a base path on a given HttpServer (the shop stub's).
 */
public final class ShopAccountEndpoints {

    private final JsonObject data;
    private final String basePath;
    private final Map<String, JsonObject> customers = new HashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    /** The guest who buys without an account (this stand-in serves one device). */
    private final JsonObject guest = new JsonObject();
    private final List<JsonObject> orders = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(1);
    private volatile boolean paid;
    private ShopStub issuer;

    private ShopAccountEndpoints(File dataFile, String basePath) throws IOException {
        this.data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        this.basePath = basePath.endsWith("/") ? basePath : basePath + "/";
        for (JsonElement customer : data.getAsJsonArray("customers")) {
            JsonObject c = customer.getAsJsonObject();
            JsonArray stored = new JsonArray();
            for (JsonElement s : c.getAsJsonArray("stored_payments")) {
                stored.add(storedMethod(s.getAsJsonObject().get("method").getAsString(),
                        s.getAsJsonObject().get("details").getAsString(), s.getAsJsonObject().get("is_default").getAsBoolean()));
            }
            c.add("stored_payments", stored);
            customers.put(c.get("username").getAsString(), c);
        }
        guest.addProperty("username", "guest");
        guest.add("stored_payments", new JsonArray());
    }

    /**
     * Registers the endpoints below basePath (e.g. "/api/", the path of the backend's server URL)
     * with the data file stubs/shop/shop-accounts.json.
     */
    public static ShopAccountEndpoints register(HttpServer server, String basePath) throws IOException {
        ShopAccountEndpoints endpoints = new ShopAccountEndpoints(new File("stubs/shop/shop-accounts.json"), basePath);
        String[] groups = {"login", "logout", "password", "registration", "customer", "entitlements", "tconnect",
                "token", "payments", "purchase"};
        for (String group : groups) {
            server.createContext(endpoints.basePath + group, endpoints::handle);
        }
        return endpoints;
    }

    /** The shop whose tickets a paid order adds to and whose catalogue tells which products a guest may buy (none: a paid order issues no tickets, a guest may buy any). */
    public void setTicketIssuer(ShopStub issuer) {
        this.issuer = issuer;
    }

    /** The billing service's answer: unpaid until a test sets it paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The purchases taken so far, each with its customer, cart and state. */
    public List<JsonObject> getOrders() {
        return orders;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(basePath.length());
            String method = exchange.getRequestMethod();
            JsonObject body = readBody(exchange);
            JsonObject customer = authenticate(exchange);
            Object[] answer = route(method, path, body, customer, exchange);
            send(exchange, (Integer) answer[0], (JsonElement) answer[1]);
        } catch (RuntimeException e) {
            send(exchange, 400, message(String.valueOf(e.getMessage())));
        }
    }

    private Object[] route(String method, String path, JsonObject body, JsonObject customer, HttpExchange exchange) {
        if (path.equals("login")) {
            return login(body);
        } else if (path.equals("password/reset")) {
            return customers.containsKey(str(body, "username"))
                    ? ok(message("A new password has been sent to " + str(body, "username") + "."))
                    : answer(404, message("Unknown user"));
        } else if (path.equals("registration/resubmit")) {
            return customers.containsKey(str(body, "username")) ? ok(new JsonObject()) : answer(404, message("Unknown user"));
        } else if (path.equals("customer") && customer == null) {
            return method.equals("POST") ? register(body) : ok(customerData(null));
        }
        if (customer == null && exchange.getRequestHeaders().getFirst("Authorization") == null
                && (path.equals("purchase") && body.has("payment_method") || path.equals("payments") && method.equals("POST"))) {
            // a guest (a request without a session) buys without an account, naming how it pays: the payment details it gives are kept for its purchase
            customer = guest;
        } else if (customer == null) {
            return answer(401, message("Authorization required"));
        }
        if (path.equals("logout")) {
            sessions.values().remove(customer);
            return ok(new JsonObject());
        } else if (path.equals("customer")) {
            return method.equals("GET") ? ok(customerData(customer)) : updateCustomer(customer, body);
        } else if (path.equals("customer/credentials")) {
            return method.equals("GET") ? ok(credentialsForm(customer)) : changeCredentials(customer, body);
        } else if (path.equals("customer/credits")) {
            JsonObject credits = new JsonObject();
            credits.add("credits", customer.get("credits"));
            return ok(credits);
        } else if (path.equals("entitlements/external")) {
            return method.equals("GET") ? ok(entitlementForm()) : linkEntitlement(customer, body);
        } else if (path.equals("token")) {
            JsonObject token = new JsonObject();
            token.addProperty("access_token", "at-" + customer.get("username").getAsString() + "-" + str(body, "rsa_key_modulus").hashCode());
            return ok(token);
        } else if (path.startsWith("tconnect/")) {
            return tconnect(path.substring(9), customer, body);
        } else if (path.startsWith("payments")) {
            return payments(method, path, customer, body, exchange);
        } else if (path.equals("purchase")) {
            return purchase(customer, body, exchange);
        }
        return answer(404, message("Unknown endpoint " + path));
    }

    // --- login and customer data ---

    private Object[] login(JsonObject body) {
        JsonObject customer = customers.get(str(body, "username"));
        if (customer == null || !customer.get("password").getAsString().equals(str(body, "password"))) {
            return answer(401, message("Wrong username or password"));
        }
        String token = "tok-" + ids.getAndIncrement();
        sessions.put(token, customer);
        JsonObject authorization = new JsonObject();
        authorization.addProperty("type", "bearer");
        authorization.addProperty("token", token);
        JsonArray authorizations = new JsonArray();
        authorizations.add(authorization);
        JsonObject answer = new JsonObject();
        answer.add("authorizations", authorizations);
        return ok(answer);
    }

    public JsonObject authenticate(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null) {
            return null;
        }
        if (header.startsWith("Bearer ")) {
            return sessions.get(header.substring(7));
        }
        if (header.startsWith("Basic ")) {
            String[] credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            JsonObject customer = customers.get(credentials[0]);
            return customer != null && credentials.length == 2 && customer.get("password").getAsString().equals(credentials[1]) ? customer : null;
        }
        return null;
    }

    private static final String[] CUSTOMER_FIELDS = {"first_name", "last_name", "username"};

    private JsonObject customerData(JsonObject customer) {
        JsonArray items = new JsonArray();
        for (String name : CUSTOMER_FIELDS) {
            items.add(field("customer", name, name.replace('_', ' '), customer != null && customer.has(name) ? customer.get(name).getAsString() : null, "customer", "text"));
        }
        if (customer == null) {
            items.add(field("customer", "password", "password", null, "customer", "password"));
        }
        JsonObject answer = new JsonObject();
        answer.add("credits", blocks(block("customer", "Personal data", items)));
        answer.addProperty("auth_required", customer != null);
        return answer;
    }

    private Object[] register(JsonObject body) {
        JsonObject values = group(body, "customer");
        JsonArray errors = new JsonArray();
        for (String name : new String[]{"first_name", "last_name", "username", "password"}) {
            if (str(values, name) == null || str(values, name).isEmpty()) {
                errors.add(error("customer/" + name, "required", "Please fill in " + name.replace('_', ' ') + "."));
            }
        }
        if (errors.size() == 0 && customers.containsKey(str(values, "username"))) {
            errors.add(error("customer/username", "taken", "This username is already registered."));
        }
        JsonObject answer = new JsonObject();
        if (errors.size() > 0) {
            answer.add("errors", errors);
            return ok(answer);
        }
        JsonObject customer = values.deepCopy();
        customer.add("credits", new JsonArray());
        customer.add("stored_payments", new JsonArray());
        customers.put(str(values, "username"), customer);
        answer.addProperty("username", str(values, "username"));
        answer.addProperty("password", str(values, "password"));
        answer.addProperty("message", "Welcome! A confirmation mail has been sent to " + str(values, "username") + ".");
        return ok(answer);
    }

    private Object[] updateCustomer(JsonObject customer, JsonObject body) {
        JsonObject values = group(body, "customer");
        for (String name : new String[]{"first_name", "last_name"}) {
            if (str(values, name) != null && !str(values, name).isEmpty()) {
                customer.addProperty(name, str(values, name));
            }
        }
        return ok(message("Your data has been saved."));
    }

    private JsonObject credentialsForm(JsonObject customer) {
        JsonArray items = new JsonArray();
        items.add(field("credentials", "username", "username", customer.get("username").getAsString(), "account_field", "text"));
        items.add(field("credentials", "password", "new password", null, "account_field", "password"));
        items.add(field("credentials", "password_repeat", "repeat password", null, "account_field", "password"));
        JsonObject answer = new JsonObject();
        answer.add("fields", blocks(block("credentials", "Login", items)));
        return answer;
    }

    private Object[] changeCredentials(JsonObject customer, JsonObject body) {
        JsonObject values = group(body, "credentials");
        String password = str(values, "password");
        JsonArray errors = new JsonArray();
        if (password == null || password.length() < 6) {
            errors.add(error("credentials/password", "too_short", "The password needs at least 6 characters."));
        } else if (!password.equals(str(values, "password_repeat"))) {
            errors.add(error("credentials/password_repeat", "mismatch", "The passwords differ."));
        }
        JsonObject answer = new JsonObject();
        if (errors.size() > 0) {
            answer.add("validation_errors", errors);
            return ok(answer);
        }
        String username = str(values, "username") != null ? str(values, "username") : customer.get("username").getAsString();
        customers.remove(customer.get("username").getAsString());
        customer.addProperty("username", username);
        customer.addProperty("password", password);
        customers.put(username, customer);
        answer.addProperty("username", username);
        answer.addProperty("message", "Your login has been changed.");
        return ok(answer);
    }

    private JsonObject entitlementForm() {
        JsonArray items = new JsonArray();
        items.add(field("external_entitlement", "number", "entitlement number", null, "account_field", "text"));
        JsonObject answer = new JsonObject();
        answer.add("fields", blocks(block("external_entitlement", "Entitlement", items)));
        return answer;
    }

    private Object[] linkEntitlement(JsonObject customer, JsonObject body) {
        String number = str(group(body, "external_entitlement"), "number");
        JsonObject answer = new JsonObject();
        if (number == null || !number.matches("[0-9]{8}")) {
            JsonArray errors = new JsonArray();
            errors.add(error("external_entitlement/number", "invalid", "An entitlement number has 8 digits."));
            answer.add("errors", errors);
            return ok(answer);
        }
        JsonArray items = new JsonArray();
        items.add(field("credit", "entitlement", "Entitlement", number, "display", "display_text"));
        customer.getAsJsonArray("credits").add(block("entitlement-" + number, "Linked entitlement", items));
        return ok(answer);
    }

    private Object[] tconnect(String action, JsonObject customer, JsonObject body) {
        if (action.equals("authorize")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("access_token", "tc-" + str(body, "client_id") + "-" + str(body, "code"));
            answer.addProperty("username", customer.get("username").getAsString());
            answer.addProperty("first_name", customer.get("first_name").getAsString());
            answer.addProperty("last_name", customer.get("last_name").getAsString());
            return ok(answer);
        }
        if (!customer.has("tconnect_clients")) {
            customer.add("tconnect_clients", data.getAsJsonArray("tconnect_clients").deepCopy());
        }
        JsonArray clients = customer.getAsJsonArray("tconnect_clients");
        JsonObject answer = new JsonObject();
        if (action.equals("revoke")) {
            JsonObject revoke = group(body, "tconnect");
            for (int i = clients.size() - 1; i >= 0; i--) {
                if ("revoke".equals(str(revoke, clients.get(i).getAsJsonObject().get("client_id").getAsString()))) {
                    answer.addProperty("message", clients.get(i).getAsJsonObject().get("name").getAsString() + " has been revoked.");
                    clients.remove(i);
                }
            }
        }
        JsonArray blocks = new JsonArray();
        for (JsonElement client : clients) {
            JsonArray items = new JsonArray();
            items.add(field("tconnect", client.getAsJsonObject().get("client_id").getAsString(), "client", client.getAsJsonObject().get("name").getAsString(), "display", "display_text"));
            blocks.add(block(client.getAsJsonObject().get("client_id").getAsString(), client.getAsJsonObject().get("name").getAsString(), items));
        }
        answer.add("clients", blocks);
        return ok(answer);
    }

    // --- payment methods ---

    private JsonObject catalogueMethod(String id) {
        for (JsonElement method : data.getAsJsonArray("payment_methods")) {
            if (method.getAsJsonObject().get("id").getAsString().equals(id)) {
                return method.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject storedMethod(String methodId, String details, boolean isDefault) {
        JsonObject method = catalogueMethod(methodId).deepCopy();
        method.addProperty("id", methodId + "-" + ids.getAndIncrement());
        method.addProperty("details", details);
        method.addProperty("stored", true);
        method.addProperty("addable", false);
        method.addProperty("is_default", isDefault);
        method.remove("parameters");
        return method;
    }

    /** The customer's stored methods, then the methods that can be added. */
    private JsonObject methodList(JsonObject customer) {
        JsonArray methods = customer.getAsJsonArray("stored_payments").deepCopy();
        for (JsonElement method : data.getAsJsonArray("payment_methods")) {
            methods.add(method.getAsJsonObject().deepCopy());
        }
        JsonObject answer = new JsonObject();
        answer.add("payment_methods", methods);
        return answer;
    }

    /** The methods a cart can be paid with: the signed-in customer's list, or for a guest those of the catalogue, which a guest has no account to add them to. */
    public JsonArray cartPaymentMethods(HttpExchange exchange) {
        JsonObject customer = authenticate(exchange);
        if (customer != null) {
            return methodList(customer).getAsJsonArray("payment_methods");
        }
        JsonArray methods = data.getAsJsonArray("payment_methods").deepCopy();
        methods.forEach(method -> method.getAsJsonObject().addProperty("addable", false));
        return methods;
    }

    /** The priced cart's summary blocks: its products with their prices (removable), the total and the payment. */
    public JsonObject creditInfo(JsonObject priced, HttpExchange exchange) {
        JsonObject cart = priced.getAsJsonObject("cart");
        JsonArray products = new JsonArray();
        for (JsonElement element : cart.getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            JsonObject item = field("cart", "product", str(product, "name"), str(product, "price") + " " + str(product, "currency"), "product", "summary_item");
            item.addProperty("id", str(product, "product_id"));
            JsonObject content = item.getAsJsonObject("content");
            for (String key : new String[]{"identifier", "price", "currency"}) {
                content.add(key, product.get(key));
            }
            content.addProperty("removable", true);
            products.add(item);
        }
        JsonObject total = field("cart", "total", "Total", str(cart, "total_price") + " " + str(cart, "currency"), "display", "summary_item");
        total.getAsJsonObject("content").add("price", cart.get("total_price"));
        total.getAsJsonObject("content").add("currency", cart.get("currency"));
        products.add(total);
        JsonObject customer = authenticate(exchange);
        JsonObject chosen = null;
        for (JsonElement stored : customer != null ? customer.getAsJsonArray("stored_payments") : new JsonArray()) {
            chosen = stored.getAsJsonObject().get("is_default").getAsBoolean() ? stored.getAsJsonObject() : chosen;
        }
        JsonArray payment = new JsonArray();
        payment.add(field("payment_method", "payment_summary", "Payment", chosen != null ? str(chosen, "name") + " " + str(chosen, "details") : "-", "display", "display_text"));
        // hidden fields the buy sends: the method (its id, or the method the app writes into payment_choice), and the pages the provider returns to
        for (String name : new String[]{"id", "payment_choice", "done_url", "cancel_url"}) {
            JsonObject hidden = field("payment_method", name, name, name.equals("id") && chosen != null ? str(chosen, "id") : null, "fixed", "text");
            hidden.getAsJsonObject("content").addProperty("required", false);
            hidden.getAsJsonObject("content").addProperty("hidden", true);
            payment.add(hidden);
        }
        JsonObject info = new JsonObject();
        info.add("credits", blocks(block("cart", "Cart", products), block("payment", "Payment", payment)));
        return info;
    }

    private JsonObject findStored(JsonObject customer, String id) {
        for (JsonElement method : customer.getAsJsonArray("stored_payments")) {
            if (method.getAsJsonObject().get("id").getAsString().equals(id)) {
                return method.getAsJsonObject();
            }
        }
        return null;
    }

    private Object[] payments(String method, String path, JsonObject customer, JsonObject body, HttpExchange exchange) {
        String[] parts = path.split("/");
        JsonArray stored = customer.getAsJsonArray("stored_payments");
        if (parts.length == 1 && method.equals("GET")) {
            return ok(methodList(customer));
        } else if (parts.length == 1 && method.equals("POST")) {
            return addPayment(customer, str(body, "payment_method_id"), body.getAsJsonObject("parameters"), exchange);
        } else if (parts.length == 2 && parts[1].equals("callback")) {
            JsonObject pending = findStored(customer, str(body, "payment_method_id"));
            JsonObject answer = methodList(customer);
            if (pending == null) {
                JsonArray errors = new JsonArray();
                errors.add(error("payment_method/pay_id", "unknown", "The payment could not be confirmed."));
                answer.add("errors", errors);
            } else {
                answer.add("payment_method", pending);
            }
            return ok(answer);
        }
        JsonObject target = findStored(customer, parts[1]);
        if (target == null) {
            return answer(404, message("Unknown payment method " + parts[1]));
        }
        if (method.equals("DELETE")) {
            stored.remove(target);
        } else if (parts.length == 3 && parts[2].equals("default")) {
            for (JsonElement m : stored) {
                m.getAsJsonObject().addProperty("is_default", m == target);
            }
        } else {
            return answer(404, message("Unknown endpoint " + path));
        }
        JsonObject answer = methodList(customer);
        answer.add("payment_method", target);
        return ok(answer);
    }

    private Object[] addPayment(JsonObject customer, String methodId, JsonObject parameters, HttpExchange exchange) {
        JsonObject method = catalogueMethod(methodId);
        if (method == null) {
            return answer(404, message("Unknown payment method " + methodId));
        }
        JsonArray errors = new JsonArray();
        String details = method.get("name").getAsString();
        if (method.has("parameters")) {
            for (JsonElement block : method.getAsJsonArray("parameters")) {
                for (JsonElement item : block.getAsJsonObject().getAsJsonArray("items")) {
                    String name = item.getAsJsonObject().get("name").getAsString();
                    String value = parameters != null ? str(parameters, name) : null;
                    if (value == null || value.trim().isEmpty()) {
                        errors.add(error("payment_method/" + name, "required", "Please fill in " + item.getAsJsonObject().get("label").getAsString() + "."));
                    }
                }
            }
            String iban = parameters != null ? str(parameters, "iban") : null;
            if (iban != null && !iban.trim().isEmpty()) {
                if (!isValidIban(iban)) {
                    errors.add(error("payment_method/iban", "invalid", "This IBAN is not valid."));
                } else {
                    String compact = iban.replace(" ", "");
                    details = compact.substring(0, 4) + " **** " + compact.substring(compact.length() - 4);
                }
            }
            String pan = parameters != null ? str(parameters, "Pan") : null;
            if (pan != null && !pan.trim().isEmpty()) {
                if (!isValidCardNumber(pan)) {
                    errors.add(error("payment_method/Pan", "invalid", "This card number is not valid."));
                } else {
                    String compact = pan.replace(" ", "");
                    details = "**** " + compact.substring(compact.length() - 4);
                }
            }
        }
        JsonObject answer = methodList(customer);
        if (errors.size() > 0) {
            answer.add("errors", errors);
            return ok(answer);
        }
        JsonObject added = storedMethod(methodId, details, customer.getAsJsonArray("stored_payments").size() == 0);
        if (method.has("browser") && method.get("browser").getAsBoolean()) {
            // the provider's page must confirm it first; the callback then finds it stored
            customer.getAsJsonArray("stored_payments").add(added);
            answer.add("browser", providerPage(exchange, "add/" + added.get("id").getAsString(), parameters != null ? str(parameters, "done_url") : null));
            return ok(answer);
        }
        customer.getAsJsonArray("stored_payments").add(added);
        answer = methodList(customer);
        answer.addProperty("selected_method_id", added.get("id").getAsString());
        return ok(answer);
    }

    static boolean isValidIban(String iban) {
        String compact = iban.replace(" ", "").toUpperCase();
        if (!compact.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]{11,30}")) {
            return false;
        }
        StringBuilder digits = new StringBuilder();
        for (char c : (compact.substring(4) + compact.substring(0, 4)).toCharArray()) {
            digits.append(Character.getNumericValue(c));
        }
        return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
    }

    static boolean isValidCardNumber(String pan) {
        String compact = pan.replace(" ", "");
        if (!compact.matches("[0-9]{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < compact.length(); i++) {
            int digit = compact.charAt(compact.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    // --- purchase ---

    private Object[] purchase(JsonObject customer, JsonObject body, HttpExchange exchange) {
        JsonObject cart = body.getAsJsonObject("cart");
        if (cart == null || !cart.has("products") || cart.getAsJsonArray("products").size() == 0) {
            return answer(400, message("The cart is empty"));
        }
        JsonObject payment = body.getAsJsonObject("payment_method");
        String paymentId = payment != null ? str(payment, "id") : null;
        if (paymentId == null && payment != null && payment.has("payment_choice")) {
            JsonElement choice = payment.get("payment_choice");
            paymentId = str(choice.isJsonObject() ? choice.getAsJsonObject() : JsonParser.parseString(choice.getAsString()).getAsJsonObject(), "id");
        }
        if (customer == guest && issuer != null && !CartPriceEndpoint.price(body, issuer.getData().getAsJsonArray("products"))
                .getAsJsonObject("customer").get("anonymous_allowed").getAsBoolean()) {
            return answer(401, message("This purchase needs an account"));
        }
        JsonObject answer = new JsonObject();
        JsonObject stored = findStored(customer, paymentId);
        for (JsonElement given : customer == guest ? guest.getAsJsonArray("stored_payments") : new JsonArray()) {
            // a guest's details, given for this method in the purchase's parameter step
            stored = str(given.getAsJsonObject(), "identifier").equals(paymentId) ? given.getAsJsonObject() : stored;
        }
        if (paymentId == null || (stored == null && catalogueMethod(paymentId) == null)) {
            return answer(400, message("No payment method chosen"));
        }
        if (stored == null) {
            // a method the customer has not stored yet: its parameters are asked first
            answer.add("payment_method", catalogueMethod(paymentId));
            return ok(answer);
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", "order-" + ids.getAndIncrement());
        order.addProperty("customer", customer.get("username").getAsString());
        order.add("cart", cart);
        order.addProperty("payment_method", paymentId);
        orders.add(order);
        if (!paid) {
            order.addProperty("state", "awaiting_payment");
            answer.add("browser", providerPage(exchange, order.get("id").getAsString(), str(payment, "done_url")));
            return ok(answer);
        }
        order.addProperty("state", "paid");
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        result.addProperty("ticket_validity_begin", Instant.now().toString());
        answer.add("purchase_result", result);
        answer.add("tickets", issuer != null ? issuer.issueTickets(order.get("customer").getAsString(), order.get("id").getAsString(), body) : new JsonArray());
        return ok(answer);
    }

    private JsonObject providerPage(HttpExchange exchange, String id, String doneUrl) {
        JsonObject browser = new JsonObject();
        browser.addProperty("type", "redirect");
        browser.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + basePath + "pay/" + id);
        browser.addProperty("redirect_url", doneUrl);
        browser.addProperty("tracking_page_name", "payment");
        return browser;
    }

    // --- helpers ---

    /** A form field: type picks the app's field factory, inputType (content.type) its view; all but display and product fields are required. */
    private static JsonObject field(String group, String name, String label, String value, String type, String inputType) {
        JsonObject field = new JsonObject();
        field.addProperty("group", group);
        field.addProperty("name", name);
        field.addProperty("label", label);
        field.addProperty("type", type);
        if (value != null) {
            field.addProperty("value", value);
        }
        if (inputType != null) {
            JsonObject content = new JsonObject();
            content.addProperty("type", inputType);
            content.addProperty("required", !type.equals("display") && !type.equals("product"));
            field.add("content", content);
        }
        return field;
    }

    private static JsonObject block(String name, String label, JsonArray items) {
        JsonObject block = new JsonObject();
        block.addProperty("name", name);
        block.addProperty("label", label);
        block.add("items", items);
        return block;
    }

    private static JsonArray blocks(JsonObject... blocks) {
        JsonArray array = new JsonArray();
        for (JsonObject block : blocks) {
            array.add(block);
        }
        return array;
    }

    private static JsonObject group(JsonObject body, String name) {
        return body.has(name) && body.get(name).isJsonObject() ? body.getAsJsonObject(name) : new JsonObject();
    }

    private static String str(JsonObject object, String name) {
        return object != null && object.has(name) && object.get(name).isJsonPrimitive() ? object.get(name).getAsString() : null;
    }

    private static Object[] ok(JsonElement body) {
        return answer(200, body);
    }

    private static Object[] answer(int code, JsonElement body) {
        return new Object[]{code, body};
    }
}
