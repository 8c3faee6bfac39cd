/*
 * Base for one HTTP call to the shop backend. A subclass fixes method, path and result type in the
 * constructor and may override getBody, getUrl or parseResult. execute sets the URL, timeouts,
 * Accept-Language, client key, session authorization and then the extra headers, sends any body as
 * UTF-8 JSON, and wraps status, raw text and headers in an ApiResponse. Only a 200 answer is
 * parsed into T; other codes carry the server's message and dialog. A socket timeout maps to
 * status 3 and every other failure to 0. execute blocks until an answer or a timeout.
 */
package de.rendavia.mticket.request;

import android.content.Context;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.timetable.ErrorResult;
import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.auth.Authorization;
import de.rendavia.mticket.model.error.ErrorDialogInfo;
import de.rendavia.mticket.sharedprefs.MobileShopSession;

/**
 * One call to the active shop backend: method, path below the backend's server URL, an optional
 * JSON body, and the type the JSON answer is read into. execute() runs it synchronously (HttpTask
 * runs it off the main thread) and always returns an ErrorResult carrying the status.
 */
public abstract class ApiRequest<T> {
    /**
     * Used as both the connect and the read limit. Each limit is applied on its own, so a slow
     * call can exceed 20 s in total.
     */
    private static final int TIMEOUT_MILLIS = 20000;

    protected final Context context;
    private final String method;
    private final String path;
    private final Type resultType;
    /**
     * Extra headers are applied after the defaults in execute, and setRequestProperty replaces a
     * value. A header added here with a name like Accept or Authorization therefore overrides the
     * default.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    protected ApiRequest(Context context, String method, String path, Type resultType) {
        // Only the application context is kept, so a pending request does not hold on to an
        // Activity. A null context only means no Authorization header is sent.
        this.context = context != null ? context.getApplicationContext() : null;
        this.method = method;
        this.path = path;
        this.resultType = resultType;
    }

    public void addRequestHeader(String name, String value) {
        headers.put(name, value);
    }

    /** The object sent as JSON body; null sends none. */
    protected Object getBody() {
        return null;
    }

    /** The full address: absolute paths stay, others are resolved against the server URL. */
    protected String getUrl() {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = BackendManager.getInstance().getBaseUrl();
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        return base.endsWith("/") || path.startsWith("/") ? base + path : base + "/" + path;
    }

    /** Reads the answer of a successful request; a request without result type gives null. */
    protected T parseResult(String body) {
        // Without a result type, or with an empty body, a 200 answer still yields a null result.
        if (resultType == null || body == null || body.isEmpty()) {
            return null;
        }
        return GsonProvider.getGson().fromJson(body, resultType);
    }

    public ErrorResult<T> execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getUrl()).openConnection();
            // Every request property must be set before getOutputStream or getResponseCode
            // connects, so all headers come first.
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
            Backend backend = BackendManager.getInstance();
            if (backend.getClientKey() != null) {
                connection.setRequestProperty("X-Client-Key", backend.getClientKey());
            }
            String auth = authorizationHeader();
            if (auth != null) {
                connection.setRequestProperty("Authorization", auth);
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            Object body = getBody();
            if (body != null) {
                // The body goes through the shared Gson, so its registered adapters shape the
                // request JSON as well.
                byte[] bytes = GsonProvider.getGson().toJson(body).getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The stream is closed before the response code is requested, which completes the
                // request body.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int code = connection.getResponseCode();
            // From 400 upward the body is only readable through getErrorStream, because
            // getInputStream would throw. The error stream may be null, which leaves text null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in != null ? read(in) : null;
            Map<String, List<String>> responseHeaders = connection.getHeaderFields();
            // Only exactly 200 is parsed. A 201 or 204 returns a null result even though its
            // status is a success.
            if (code == HttpURLConnection.HTTP_OK) {
                return new ErrorResult<>(new ApiResponse(new HttpResponseStatus(code), text, responseHeaders), parseResult(text));
            }
            return new ErrorResult<>(new ApiResponse(errorStatus(code, text), text, responseHeaders), null);
        } catch (SocketTimeoutException e) {
            LogCat.w("ApiRequest", method + " " + path + ": " + e);
            // SocketTimeoutException is an IOException, so this catch must stay before the general
            // one to report code 3. The response carries neither body nor headers.
            return new ErrorResult<>(new ApiResponse(new HttpResponseStatus(3), null), null);
        } catch (IOException | RuntimeException e) {
            LogCat.w("ApiRequest", method + " " + path + ": " + e);
            // A malformed URL, a network error, or a JSON error thrown by parseResult all end here
            // as code 0.
            return new ErrorResult<>(new ApiResponse(new HttpResponseStatus(0), null), null);
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns inside try, so the connection is
                // always released.
                connection.disconnect();
            }
        }
    }

    /** The session's credentials as an Authorization header, or null when nobody is signed in. */
    private String authorizationHeader() {
        if (context == null) {
            return null;
        }
        switch (MobileShopSession.getAuthType(context)) {
            case AUTHORIZATION:
                List<Authorization> authorizations = MobileShopSession.getAuthorizations(context);
                // Only the first stored authorization's token is sent.
                return authorizations == null || authorizations.isEmpty()
                        ? null : "Bearer " + authorizations.get(0).getToken();
            case TCONNECT:
                return "Bearer " + MobileShopSession.getTConnectAccessToken(context);
            case USER_PASSWORD:
                String user = MobileShopSession.peekUsername(context);
                // NO_WRAP keeps the Base64 of "user:password" on one line. A wrapped value would
                // put a line break into the header.
                String credentials = user + ":" + MobileShopSession.getPassword(context);
                return "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            default:
                return null;
        }
    }

    /** A failed answer's status, with the server's "message" and "dialog" when it sent them. */
    private static HttpResponseStatus errorStatus(int code, String text) {
        try {
            // A body that is not a JSON object, such as an HTML error page, falls through to the
            // status with only the code.
            JsonElement element = text != null ? JsonParser.parseString(text) : null;
            if (element != null && element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                // A "message" or "dialog" that cannot be read throws here. The catch then drops
                // both and keeps only the code.
                String message = object.has("message") ? object.get("message").getAsString() : null;
                ErrorDialogInfo dialog = object.has("dialog")
                        ? GsonProvider.getGson().fromJson(object.get("dialog"), ErrorDialogInfo.class) : null;
                return new HttpResponseStatus(code, message, dialog);
            }
        } catch (RuntimeException ignored) {
            // not a JSON error body: the code alone tells the error
        }
        return new HttpResponseStatus(code);
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads until read returns -1 at the end of the stream. The whole body is decoded as
            // UTF-8, whatever charset the server declared.
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
