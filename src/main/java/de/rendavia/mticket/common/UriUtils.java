package de.rendavia.mticket.common;

import android.net.Uri;

import de.rendavia.mticket.backend.BackendManager;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Helpers for the URLs the shop handles: backend-relative links, callback URLs, form data and
 * voucher links.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /**
     * The URI of the text, or null for null or text that is no URI.
     */
    public static URI parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new URI(text);
        } catch (URISyntaxException e) {
            LogCat.w("UriUtils", "parse: " + e.getMessage());
            return null;
        }
    }

    /**
     * True when url is at the place pattern names: same scheme, host, port and path. A null
     * pattern or url matches nothing.
     */
    public static boolean matches(URI pattern, URI url) {
        if (pattern == null || url == null) {
            return false;
        }
        return equalsIgnoreCase(pattern.getScheme(), url.getScheme())
                && equalsIgnoreCase(pattern.getHost(), url.getHost())
                && pattern.getPort() == url.getPort()
                && normalisePath(pattern.getPath()).equals(normalisePath(url.getPath()));
    }

    private static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    private static String normalisePath(String path) {
        if (path == null || path.isEmpty()) {
            return "/";
        }
        return path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
    }

    /**
     * The values as application/x-www-form-urlencoded text (UTF-8).
     */
    public static String encodeParams(Map<String, String> values) {
        StringBuilder data = new StringBuilder();
        try {
            for (Map.Entry<String, String> value : values.entrySet()) {
                if (data.length() > 0) {
                    data.append('&');
                }
                data.append(URLEncoder.encode(value.getKey(), "UTF-8")).append('=');
                if (value.getValue() != null) {
                    data.append(URLEncoder.encode(value.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return data.toString();
    }

    /**
     * An absolute URL stays as it is; a relative one is resolved against the active backend's
     * server URL.
     */
    public static String resolveUrl(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String base = BackendManager.getInstance().getBaseUrl();
        return URI.create(base.endsWith("/") ? base : base + "/").resolve(url.startsWith("/") ? url.substring(1) : url).toString();
    }

    /**
     * The voucher code of a voucher link: its "voucher" parameter, else its last path segment.
     */
    public static String getVoucherFromUri(Uri uri) {
        String code = uri.getQueryParameter("voucher");
        return code != null ? code : uri.getLastPathSegment();
    }
}
