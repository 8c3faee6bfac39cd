/*
 * Each request rereads manifest.json and the bundle files from dir, so the hashes and sizes in the
 * manifest follow edits to those files without a restart. handle routes by path, and every reply
 * goes through send, which closes the exchange. The one stub.p12 store is the server's key store
 * and the clients' trust store.
 */
package stubs.resources;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the resource-bundle server (ManifestRequest, used by ResourceCache and
 * ManifestLoader): GET /resources/manifest?identifier=..&resolution=..[&sha1=..] answers the
 * manifest of the files that stubs/resources/manifest.json lists from stubs/resources/bundle/ (with
 * their SHA-1 and size), or 304 when sha1 is the manifest's own; GET
 * /resources/files/<identifier>_<resolution>/<path> answers a listed file. HTTPS (the app's
 * ManifestRequest always uses it) with the self-signed certificate stubs/resources/stub.p12 for
 * 127.0.0.1; clients trust it through trustingSocketFactory(). Ephemeral port; main runs it
 * standalone.
 */
public final class ResourceServer {

    private static final char[] PASSWORD = "stubpass".toCharArray();

    private final File dir;
    private final HttpsServer server;

    public ResourceServer(File dir, int port) throws Exception {
        this.dir = dir;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(dir, true)));
        server.createContext("/resources/", this::handle);
        server.start();
    }

    public static ResourceServer start() throws Exception {
        return new ResourceServer(new File("stubs/resources"), 0);
    }

    /** The host to set as the app's resource host, e.g. "127.0.0.1:41235". */
    public String getHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** A socket factory that trusts this stand-in's certificate (for its clients in tests). */
    public SSLSocketFactory trustingSocketFactory() throws Exception {
        return sslContext(dir, false).getSocketFactory();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ResourceServer stub = new ResourceServer(new File("stubs/resources"), port);
        System.out.println("resource stub at https://" + stub.getHost());
    }

    private static SSLContext sslContext(File dir, boolean server) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "stub.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        SSLContext context = SSLContext.getInstance("TLS");
        if (server) {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD);
            context.init(kmf.getKeyManagers(), null, null);
        } else {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            context.init(null, tmf.getTrustManagers(), null);
        }
        return context;
    }

    /** The manifest of the listed files, for one identifier and resolution. */
    private String manifest(String identifier, String resolution) throws Exception {
        JsonObject listing = JsonParser.parseString(read(new File(dir, "manifest.json"))).getAsJsonObject();
        JsonArray files = new JsonArray();
        for (JsonElement e : listing.getAsJsonArray("files")) {
            byte[] content = Files.readAllBytes(new File(dir, "bundle/" + e.getAsString()).toPath());
            JsonObject file = new JsonObject();
            file.addProperty("path", e.getAsString());
            file.addProperty("sha1", sha1(content));
            file.addProperty("size", content.length);
            files.add(file);
        }
        JsonObject manifest = new JsonObject();
        manifest.addProperty("version", listing.get("version").getAsString());
        manifest.addProperty("identifier", identifier);
        manifest.addProperty("resolution", resolution);
        manifest.add("files", files);
        return manifest.toString();
    }

    private boolean isListed(String path) throws IOException {
        JsonObject listing = JsonParser.parseString(read(new File(dir, "manifest.json"))).getAsJsonObject();
        for (JsonElement e : listing.getAsJsonArray("files")) {
            if (e.getAsString().equals(path)) {
                return true;
            }
        }
        return false;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/resources/manifest")) {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                if (query.get("identifier") == null || query.get("resolution") == null) {
                    send(exchange, 400, new byte[0]);
                    return;
                }
                byte[] manifest = manifest(query.get("identifier"), query.get("resolution")).getBytes(StandardCharsets.UTF_8);
                if (sha1(manifest).equals(query.get("sha1"))) {
                    exchange.sendResponseHeaders(304, -1);
                    exchange.close();
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                send(exchange, 200, manifest);
            } else if (path.startsWith("/resources/files/")) {
                String rest = path.substring("/resources/files/".length());
                int slash = rest.indexOf('/');
                String file = slash < 0 ? "" : rest.substring(slash + 1);
                if (slash < 0 || !rest.substring(0, slash).contains("_") || !isListed(file)) {
                    send(exchange, 404, new byte[0]);
                    return;
                }
                send(exchange, 200, Files.readAllBytes(new File(dir, "bundle/" + file).toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        }
        exchange.close();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String sha1(byte[] content) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(content)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
