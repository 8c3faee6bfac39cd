/*
 * Creates numbered callback URIs that a browser opens to return to the app, and keeps a map from
 * each number to the fragment request waiting for that return. createCallbackUris bumps the shared
 * static counter and builds a matching done and cancel intent URI, each with a fallback URL
 * through the backend redirect. The caller registers a URI together with its fragment. Incoming
 * URIs are reduced to their key by extractKey, so getRequest can find the request and handleIntent
 * or unregister can drop it. saveState and restoreState carry the counter and the pending requests
 * across recreation, using indexed Bundle keys.
 */
package de.rendavia.mticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import de.rendavia.mticket.backend.BackendManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BrowserCallbackManager {

    /**
     * Both keys carry the class name as a prefix, so they do not clash with other entries in the
     * shared Bundle; per-request entries append ".i.FRAGMENT", ".i.REQUEST_CODE", ".i.DATA",
     * ".key.i" and ".count".
     */
    private static final String requestCodeKey = BrowserCallbackManager.class.getName() + ".REQUEST_CODE";
    private static final String requestsKey = BrowserCallbackManager.class.getName() + ".REQUESTS";

    private final Context context;
    private final FragmentNavigator fragmentManager;
    /**
     * Keyed by the decimal counter string taken from the URI's single path segment; a done URI and
     * a cancel URI from one createCallbackUris call share a key.
     */
    private final Map<String, FragmentRequest> pendingRequests;

    /**
     * Static, so every instance draws from one sequence and keys do not repeat while the process
     * lives; it is saved and restored so numbering continues after recreation.
     */
    private static int requestCounter = 0;

    public BrowserCallbackManager(Context context, FragmentNavigator fragmentManager) {
        this.pendingRequests = new HashMap<>();
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    /**
     * saveState always writes requestCodeKey, so its presence shows that the Bundle holds this
     * manager's state.
     */
    public static boolean hasState(Bundle savedState) {
        return savedState.containsKey(requestCodeKey);
    }

    public final void restoreState(Bundle savedState) {
        // The current counter is the default, so a Bundle without the key leaves numbering
        // unchanged; the map is emptied before refilling.
        requestCounter = savedState.getInt(requestCodeKey, requestCounter);
        pendingRequests.clear();

        final int numRequests = savedState.getInt(requestsKey + ".count");
        for (int i = 0; i < numRequests; ++i) {
            FragmentRequest request = null;

            // An entry whose fragment the navigator cannot restore is skipped, so that request is
            // lost rather than kept with no target.
            Fragment f = fragmentManager.restoreFragment(savedState, requestsKey + "." + i + ".FRAGMENT");
            if (f != null) {
                int requestCode = savedState.getInt(requestsKey + "." + i + ".REQUEST_CODE");
                Parcelable data = savedState.getParcelable(requestsKey + "." + i + ".DATA");

                request = new FragmentRequest(f, requestCode, data);
            }

            if (request != null) {
                String key = savedState.getString(requestsKey + ".key." + i);
                pendingRequests.put(key, request);
            }
        }
    }

    /**
     * Only requests whose fragment is still referenced and added are written, and index advances
     * only for those, so the written indices run from 0 to count-1 with no gaps; restoreState
     * relies on this.
     */
    public final void saveState(Bundle state) {
        state.putInt(requestCodeKey, requestCounter);

        int index = 0;
        for (Map.Entry<String, FragmentRequest> e : pendingRequests.entrySet()) {
            FragmentRequest request = e.getValue();

            boolean saved;

            Fragment f = request.fragmentRef.get();
            if (f != null && f.isAdded()) {
                fragmentManager.saveFragment(state, requestsKey + "." + index + ".FRAGMENT", f);

                state.putInt(requestsKey + "." + index + ".REQUEST_CODE", request.requestCode);
                state.putParcelable(requestsKey + "." + index + ".DATA", request.data);

                saved = true;
            } else {
                saved = false;
            }

            if (saved) {
                state.putString(requestsKey + ".key." + index, e.getKey());
                ++index;
            }
        }
        state.putInt(requestsKey + ".count", index);
    }

    public final void register(Uri uri, Fragment fragment, int requestCode, Parcelable data) {
        String key = extractKey(context, uri);

        FragmentRequest request = new FragmentRequest(fragment, requestCode, data);
        pendingRequests.put(key, request);
    }

    /**
     * Returns null for a key with no registered request.
     */
    public final FragmentRequest getRequest(Uri uri) {
        String key = extractKey(context, uri);
        return pendingRequests.get(key);
    }

    /**
     * A null intent is ignored; otherwise the request behind the intent's data URI is removed
     * whether it ended in done or cancel.
     */
    public final void handleIntent(Intent intent) {
        if (intent != null) {
            unregister(intent.getData());
        }
    }

    public final void unregister(Uri uri) {
        String key = extractKey(context, uri);
        removeByKey(key);
    }

    private void removeByKey(String key) {
        pendingRequests.remove(key);
    }

    private static String extractKey(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        String scheme = uri.getScheme();
        if (scheme == null ||
                (!(context.getPackageName().toLowerCase(Locale.GERMAN) + ".mobileshop").equals(scheme.toLowerCase(Locale.GERMAN)) && !"intent".equals(scheme))) {
            return null;
        }

        String host = uri.getHost();
        if (host == null || (!"browser_done".equals(host) && !"browser_cancel".equals(host))) {
            return null;
        }

        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null || pathSegments.size() != 1) {
            return null;
        }

        return pathSegments.get(0);
    }

    /**
     * Only the browser_done host maps to RESULT_OK; browser_cancel and any other host give
     * RESULT_CANCELED.
     */
    public static int resultCodeFor(Uri uri) {
        if ("browser_done".equals(uri.getHost())) {
            return Activity.RESULT_OK;
        } else {
            return Activity.RESULT_CANCELED;
        }
    }

    public final BrowserUris createCallbackUris() {
        final String key = Integer.toString(++requestCounter);

        Uri doneUri = Uri.parse(buildIntentUri("browser_done", key) + "S.browser_fallback_url=" + buildFallbackUrl("browser_done", key) + ";end");
        Uri cancelUri = Uri.parse(buildIntentUri("browser_cancel", key) + "S.browser_fallback_url=" + buildFallbackUrl("browser_cancel", key) + ";end");

        return new BrowserUris(this, doneUri, cancelUri);
    }

    /**
     * The intent URI is encoded as the uri query parameter of the backend redirect URL, and the
     * whole string is encoded again because it sits inside the intent URI's extras; if encoding
     * throws, the result is null.
     */
    private String buildFallbackUrl(String op, String key) {
        String fallbackUrl = null;
        try {
            fallbackUrl = URLEncoder.encode(BackendManager.getInstance().getRedirectUrl() +
                    "?uri=" + URLEncoder.encode(buildIntentUri(op, key), "UTF-8") +
                    "end", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // ignore
        }
        return fallbackUrl;
    }

    private String buildIntentUri(String op, String key) {
        final String scheme = context.getPackageName().toLowerCase(Locale.GERMAN) + ".mobileshop";
        return "intent://" + op + "/" + key + "#Intent;scheme=" + scheme + ";";
    }
}
