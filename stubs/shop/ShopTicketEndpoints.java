package stubs.shop;

import static stubs.shop.ShopStub.message;
import static stubs.shop.ShopStub.readBody;
import static stubs.shop.ShopStub.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the shop backend's ticket transfer, receipt and event-log endpoints, on the shop
 * stub's server and data: POST tickets/transfer moves a customer's ticket to the device named,
 * POST receipts makes receipt documents (GET receipts/{purchaseId}.pdf serves them), POST log keeps
 * the app's uploaded events.
 */
public final class ShopTicketEndpoints {
    private final ShopStub stub;
    private final List<JsonObject> events = Collections.synchronizedList(new ArrayList<JsonObject>());

    private ShopTicketEndpoints(ShopStub stub) {
        this.stub = stub;
    }

    public static ShopTicketEndpoints register(ShopStub stub) {
        ShopTicketEndpoints endpoints = new ShopTicketEndpoints(stub);
        stub.getServer().createContext("/tickets/transfer", endpoints::transfer);
        stub.getServer().createContext("/receipts", endpoints::receipts);
        stub.getServer().createContext("/log", endpoints::log);
        return endpoints;
    }

    /** The events the app has uploaded, oldest first. */
    public List<JsonObject> getEvents() {
        return new ArrayList<>(events);
    }

    /** The signed-in customer's ticket of body.purchase_id, now bound to body.device_identifier. */
    private void transfer(HttpExchange exchange) throws IOException {
        JsonObject customer = stub.getAccounts().authenticate(exchange);
        if (customer == null) {
            send(exchange, 401, message("Authorization required"));
            return;
        }
        JsonObject body = readBody(exchange);
        String purchaseId = body.get("purchase_id").getAsString();
        JsonObject stored = stub.storedTicket(customer.get("username").getAsString(), purchaseId);
        JsonObject answer = new JsonObject();
        if (stored == null) {
            answer.addProperty("success", false);
            answer.addProperty("message", "Ticket " + purchaseId + " not found");
            send(exchange, 200, answer);
            return;
        }
        stored.getAsJsonObject("meta").addProperty("deviceIdentifier", body.get("device_identifier").getAsString());
        JsonObject ticket;
        try {
            ticket = stub.ticket(stored, true);
        } catch (GeneralSecurityException e) {
            send(exchange, 500, message("Internal error: " + e));
            return;
        }
        JsonObject tickets = new JsonObject();
        tickets.add(purchaseId, ticket);
        answer.addProperty("success", true);
        answer.addProperty("message", "Ticket " + purchaseId + " is now on this device");
        answer.add("tickets", tickets);
        send(exchange, 200, answer);
    }

    /**
     * POST receipts: one document per item whose purchase and customer code match a stored ticket,
     * a PDF address for "download", a confirmation for "email"; GET receipts/{id}.pdf: the PDF.
     */
    private void receipts(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && path.endsWith(".pdf")) {
            String purchaseId = path.substring("/receipts/".length(), path.length() - 4);
            JsonObject stored = stub.storedTicket(null, purchaseId);
            if (stored == null) {
                send(exchange, 404, message("Not found"));
                return;
            }
            JsonObject meta = stored.getAsJsonObject("meta");
            String receipt = "%PDF-1.4\n% Receipt " + purchaseId + "\n% " + meta.get("title").getAsString() + ", "
                    + meta.get("price").getAsString() + " " + meta.get("currency").getAsString() + " (VAT " + meta.get("vat").getAsString()
                    + "), customer " + meta.get("customerCode").getAsString() + ", purchased "
                    + Instant.ofEpochMilli(meta.get("purchaseDatetime").getAsLong()) + "\n%%EOF\n";
            byte[] pdf = receipt.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/pdf");
            exchange.sendResponseHeaders(200, pdf.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(pdf);
            }
            return;
        }
        JsonObject body = readBody(exchange);
        boolean email = "email".equals(body.get("delivery").getAsString());
        if (email && (!body.has("email") || body.get("email").getAsString().isEmpty())) {
            send(exchange, 400, message("E-mail address required"));
            return;
        }
        JsonArray documents = new JsonArray();
        for (JsonElement element : body.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            String purchaseId = item.get("purchase_id").getAsString();
            JsonObject stored = stub.storedTicket(null, purchaseId);
            JsonElement code = stored != null ? stored.getAsJsonObject("meta").get("customerCode") : null;
            if (code == null || !item.has("customer_code") || !code.getAsString().equals(item.get("customer_code").getAsString())) {
                send(exchange, 404, message("No receipt for " + purchaseId));
                return;
            }
            JsonObject document = new JsonObject();
            if (email) {
                document.addProperty("message", "Der Beleg zu " + purchaseId + " wurde an " + body.get("email").getAsString() + " gesendet.");
            } else {
                document.addProperty("url", stub.getServerUrl() + "receipts/" + purchaseId + ".pdf");
            }
            documents.add(document);
        }
        JsonObject answer = new JsonObject();
        answer.add("documents", documents);
        send(exchange, 200, answer);
    }

    /** POST log: keeps each of body.messages. */
    private void log(HttpExchange exchange) throws IOException {
        for (JsonElement element : readBody(exchange).getAsJsonArray("messages")) {
            events.add(element.getAsJsonObject());
        }
        send(exchange, 200, new JsonObject());
    }
}
