package stubs.shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the ticket-shop backend (the server behind BackendManager's "rnv-live" backend):
 * serves the product catalogue (category tree and products), the places of location fields, in-app
 * messages, resources and the customers' tickets from its data file stubs/shop/shop-data.json, on 127.0.0.1 with an ephemeral
 * port. Accounts, orders and the billing service (unpaid unless a test sets it paid) are
 * ShopAccountEndpoints', the live price is CartPriceEndpoint's, relation products are
 * RelationEndpoint's, ticket transfer, receipts and log
 * upload are ShopTicketEndpoints'; all are registered here.
 * Point the app at it with TickeosLibrary.updateBackend(ctx, "rnv-live", getServerUrl(), key).
 */
public final class ShopStub {
    private final HttpServer server;
    private final JsonObject data;
    private final ShopAccountEndpoints accounts;
    private final TicketSigner signer;
    private ShopTicketEndpoints ticketEndpoints;

    private ShopStub(HttpServer server, JsonObject data) throws IOException, GeneralSecurityException {
        this.server = server;
        this.data = data;
        this.signer = new TicketSigner();
        server.createContext("/products", this::products);
        server.createContext("/messages", this::messages);
        server.createContext("/resources", this::resources);
        server.createContext("/places", this::places);
        server.createContext("/tickets", this::tickets);
        this.accounts = ShopAccountEndpoints.register(server, "/");
        this.accounts.setTicketIssuer(this);
        CartPriceEndpoint.register(server, data.getAsJsonArray("products"), accounts);
        RelationEndpoint.register(server, data.getAsJsonArray("products"));
        // other endpoint groups
        this.ticketEndpoints = ShopTicketEndpoints.register(this);
    }

    /** Starts the stub on 127.0.0.1 (port 0: any free port) with stubs/shop/shop-data.json. */
    public static ShopStub start(int port) throws IOException, GeneralSecurityException {
        JsonObject data = JsonParser.parseString(new String(
                Files.readAllBytes(new File("stubs/shop/shop-data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ShopStub stub = new ShopStub(server, data);
        server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** The backend server URL to hand to the app. */
    public String getServerUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public HttpServer getServer() {
        return server;
    }

    /** The in-memory catalogue, messages and tickets (the data file as loaded). */
    public JsonObject getData() {
        return data;
    }

    public ShopAccountEndpoints getAccounts() {
        return accounts;
    }

    /** Ticket transfer, receipts and the uploaded event log. */
    public ShopTicketEndpoints getTicketEndpoints() {
        return ticketEndpoints;
    }

    public static void main(String[] args) throws Exception {
        ShopStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("shop stub at " + stub.getServerUrl());
    }

    /** GET products: {"anonymous_type", "categories", "products"}. */
    private void products(HttpExchange exchange) throws IOException {
        answer(exchange, () -> {
            JsonObject answer = new JsonObject();
            answer.add("anonymous_type", data.get("anonymous_type"));
            answer.add("categories", data.get("categories").deepCopy());
            answer.add("products", data.getAsJsonArray("products").deepCopy());
            return answer;
        });
    }

    /** GET messages: the messages whose from..to period contains now. */
    private void messages(HttpExchange exchange) throws IOException {
        answer(exchange, () -> {
            long now = System.currentTimeMillis();
            JsonArray current = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("messages")) {
                JsonObject message = element.getAsJsonObject();
                if (message.get("from").getAsLong() <= now && now <= message.get("to").getAsLong()) {
                    current.add(message);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("messages", current);
            return answer;
        });
    }

    /** GET places?q=text: the places of the data file whose name contains the text (a location field's search). */
    private void places(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String text = "";
        for (String part : query == null ? new String[0] : query.split("&")) {
            if (part.startsWith("q=")) {
                text = URLDecoder.decode(part.substring(2), "UTF-8").toLowerCase(Locale.ROOT);
            }
        }
        JsonArray found = new JsonArray();
        for (JsonElement place : data.getAsJsonArray("places")) {
            if (place.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                found.add(place);
            }
        }
        send(exchange, 200, found);
    }

    /** GET resources: the listed files and the SHA-1 of the listing as its hash. */
    private void resources(HttpExchange exchange) throws IOException {
        answer(exchange, () -> {
            JsonArray resources = data.has("resources") ? data.getAsJsonArray("resources") : new JsonArray();
            JsonObject answer = new JsonObject();
            answer.addProperty("hash", sha1(resources.toString()));
            answer.add("resources", resources);
            return answer;
        });
    }

    /**
     * GET tickets: the signed-in customer's tickets without templates; GET tickets/{purchaseId}:
     * that ticket with its template. 401 without a signed-in customer, 404 for an unknown ticket.
     */
    private void tickets(HttpExchange exchange) throws IOException {
        JsonObject customer = accounts.authenticate(exchange);
        if (customer == null) {
            send(exchange, 401, message("Authorization required"));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String purchaseId = path.startsWith("/tickets/") ? path.substring("/tickets/".length()) : null;
        answer(exchange, () -> {
            JsonObject tickets = new JsonObject();
            String username = customer.get("username").getAsString();
            if (purchaseId != null) {
                JsonObject stored = storedTicket(username, purchaseId);
                if (stored == null) {
                    return null;
                }
                tickets.add(purchaseId, ticket(stored, true));
            } else {
                JsonObject byCustomer = data.getAsJsonObject("tickets");
                for (JsonElement stored : byCustomer.has(username) ? byCustomer.getAsJsonArray(username) : new JsonArray()) {
                    tickets.add(stored.getAsJsonObject().get("purchase_id").getAsString(), ticket(stored.getAsJsonObject(), false));
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            answer.add("tickets", tickets);
            if (purchaseId == null) {
                answer.addProperty("template_colors", templateColors());
            }
            return answer;
        });
    }

    /**
     * The week colours of the templates for last year, this and the next (early January can lie in
     * last year's last week; week n gets colour n modulo the listed ones), as the app keeps them:
     * JSON, gzipped, zero-padded, AES/CBC with a zero IV under the backend's secret, in Base64.
     */
    private String templateColors() throws Exception {
        JsonObject config = data.getAsJsonObject("template_colors");
        JsonArray colors = config.getAsJsonArray("colors");
        JsonArray weeks = new JsonArray();
        int year = java.time.Year.now().getValue();
        for (int y = year - 1; y <= year + 1; y++) {
            for (int week = 1; week <= 53; week++) {
                JsonObject weekColor = new JsonObject();
                weekColor.addProperty("year", y);
                weekColor.addProperty("week", week);
                weekColor.add("color", colors.get(week % colors.size()));
                weeks.add(weekColor);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(weeks.toString().getBytes(StandardCharsets.UTF_8));
        }
        byte[] plain = Arrays.copyOf(zipped.toByteArray(), (zipped.size() + 15) / 16 * 16);
        byte[] secret = config.get("secret").getAsString().getBytes(StandardCharsets.UTF_8);
        byte[] key = Arrays.copyOf(secret, secret.length <= 16 ? 16 : secret.length <= 24 ? 24 : 32);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain));
    }

    /** The stored ticket of the purchase, of the given customer or (null) of any customer. */
    JsonObject storedTicket(String username, String purchaseId) {
        JsonObject byCustomer = data.getAsJsonObject("tickets");
        for (String owner : byCustomer.keySet()) {
            if (username != null && !username.equals(owner)) {
                continue;
            }
            for (JsonElement element : byCustomer.getAsJsonArray(owner)) {
                if (purchaseId.equals(element.getAsJsonObject().get("purchase_id").getAsString())) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * Issues a paid order's tickets to its customer, one a cart product, from the product's catalogue
     * entry and the data file's "issued_ticket" (validity and template), at the price the cart was
     * charged; GET tickets then serves them.
     * @param purchase the purchase request, whose cart is priced as CartPriceEndpoint prices it
     * @return the bought products as the purchase's answer lists them
     */
    JsonArray issueTickets(String username, String orderId, JsonObject purchase) {
        JsonObject byCustomer = data.getAsJsonObject("tickets");
        if (!byCustomer.has(username)) {
            byCustomer.add(username, new JsonArray());
        }
        JsonObject issued = data.getAsJsonObject("issued_ticket");
        long now = System.currentTimeMillis();
        JsonArray bought = new JsonArray();
        JsonArray charged = CartPriceEndpoint.price(purchase, data.getAsJsonArray("products")).getAsJsonObject("cart").getAsJsonArray("products");
        for (int i = 0; i < charged.size(); i++) {
            JsonObject item = charged.get(i).getAsJsonObject();
            JsonObject product = CartPriceEndpoint.find(data.getAsJsonArray("products"), item.getAsJsonObject("identifier").get("product_id").getAsString());
            String id = orderId + "-" + (i + 1);
            String name = product.get("ticket_name").getAsString();
            BigDecimal price = item.get("price").getAsBigDecimal().setScale(2);
            JsonObject meta = new JsonObject();
            meta.addProperty("metaId", "M-" + id);
            meta.addProperty("purchaseId", "P-" + id);
            meta.addProperty("title", name);
            meta.addProperty("description", product.get("ticket_description").getAsString());
            meta.addProperty("anonymous", false);
            meta.addProperty("customerCode", username);
            meta.addProperty("vuName", product.get("vu_name").getAsString());
            meta.addProperty("vuRole", product.get("vu_role").getAsString());
            meta.addProperty("validityBegin", now);
            meta.addProperty("validityEnd", now + issued.get("validity_hours").getAsLong() * 3600000L);
            meta.addProperty("purchaseDatetime", now);
            meta.addProperty("price", price.toPlainString());
            meta.addProperty("vat", price.multiply(new BigDecimal("0.07")).divide(new BigDecimal("1.07"), 2, RoundingMode.HALF_UP).toPlainString());
            meta.addProperty("currency", product.get("currency").getAsString());
            meta.addProperty("masterType", "ticket");
            JsonObject template = issued.getAsJsonObject("template").deepCopy();
            template.addProperty("ticketTemplateId", "TT-" + id);
            template.addProperty("purchaseId", "P-" + id);
            template.getAsJsonObject("layout").getAsJsonObject("header").getAsJsonObject("left").addProperty("text", name);
            JsonObject ticket = new JsonObject();
            ticket.addProperty("purchase_id", "P-" + id);
            ticket.addProperty("ticket_id", "T-" + id);
            ticket.add("meta", meta);
            ticket.add("template", template);
            ticket.addProperty("aztec_content", "P-" + id + "|" + username + "|" + name);
            byCustomer.getAsJsonArray(username).add(ticket);

            JsonObject entry = new JsonObject();
            entry.addProperty("id", i + 1);
            entry.add("productIdentifier", product.get("product_identifier"));
            entry.addProperty("name", name);
            entry.addProperty("description", meta.get("description").getAsString());
            bought.add(entry);
        }
        return bought;
    }

    /** A ticket as the app reads it: meta and template as signed JSON texts. */
    JsonObject ticket(JsonObject stored, boolean withTemplate) throws GeneralSecurityException {
        JsonObject ticket = new JsonObject();
        String meta = stored.get("meta").toString();
        ticket.addProperty("ticket_id", stored.get("ticket_id").getAsString());
        ticket.addProperty("meta", meta);
        ticket.addProperty("meta_signature", signer.sign(meta));
        ticket.addProperty("certificate", signer.getCertificate());
        if (withTemplate) {
            String template = stored.get("template").toString();
            ticket.addProperty("template", template);
            ticket.addProperty("template_signature", signer.sign(template));
            ticket.addProperty("aztec_content", stored.get("aztec_content").getAsString());
        }
        return ticket;
    }

    private interface Answer {
        JsonObject build() throws Exception;
    }

    /** Sends the built answer (200), 404 for none, 500 with the cause when building fails. */
    private static void answer(HttpExchange exchange, Answer answer) throws IOException {
        JsonObject body;
        try {
            body = answer.build();
        } catch (Exception e) {
            send(exchange, 500, message("Internal error: " + e));
            return;
        }
        if (body == null) {
            send(exchange, 404, message("Not found"));
        } else {
            send(exchange, 200, body);
        }
    }

    static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    /** An error of a form field or cart entry, as the answers' "errors" list it. */
    static JsonObject error(String field, String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("field", field);
        error.addProperty("code", code);
        error.addProperty("message", message);
        return error;
    }

    private static String sha1(String text) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The member's text, null where the object or the member is missing or null. */
    static String string(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The request body as JSON; an empty body is an empty object. */
    static JsonObject readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        return text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    static void send(HttpExchange exchange, int code, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
