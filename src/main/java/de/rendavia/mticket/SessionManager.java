package de.rendavia.mticket;

import android.webkit.CookieManager;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The process-wide java.net cookie handler of the shop: keeps the backend's session cookies in
 * the WebView CookieManager, so HTTP requests and the shop's web views share one session.
 */
public final class SessionManager extends CookieHandler {
    private static SessionManager instance;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    private SessionManager() {
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        Map<String, List<String>> result = new HashMap<>();
        String cookies = CookieManager.getInstance().getCookie(uri.toString());
        if (cookies != null && !cookies.isEmpty()) {
            result.put("Cookie", Collections.singletonList(cookies));
        }
        return result;
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            if (header.getKey() != null && header.getKey().equalsIgnoreCase("Set-Cookie")) {
                for (String cookie : new ArrayList<>(header.getValue())) {
                    CookieManager.getInstance().setCookie(uri.toString(), cookie);
                }
            }
        }
    }

    /** Writes the cookies to persistent storage. */
    public void sync() {
        CookieManager.getInstance().flush();
    }
}
