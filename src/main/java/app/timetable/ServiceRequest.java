/*
 * Adds the service protocol on top of HttpRequest. It signs the POST body with an HMAC and sets
 * the API key, device, user agent and locale headers. It then runs the request against entries
 * from the shared RequestQueue, records the duration and response code on each entry, and stops
 * after a success or after two retryable codes. Finally it works out the server time from the Date
 * header plus the measured duration. Subclasses set their post data before calling this execute,
 * and they store the server's ResponseException in mResponseException, which getError reads and
 * clearResponseException resets.
 */
package app.timetable;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import de.allavan.uptrade.android.core.EosApplication;

import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ServiceRequest
        extends HttpRequest {

    private static final String LOG_TAG = ServiceRequest.class.getSimpleName();

    /**
     * Filled by subclasses from the parsed reply; null means the server reported no exception.
     */
    protected ResponseException mResponseException = null;

    public ServiceRequest(Context context, String host, String path) {
        super(context, host, path);
    }

    @Override
    public void execute() throws RequestException {
        // The signature covers exactly the body that was set before this call, so subclasses must
        // call setPostData first; a body changed later would no longer match the header.
        String postData = getPostData();
        String secretApiKey = ServiceConfig.SIGNING_KEY;
        if (postData != null && secretApiKey != null) {
            try {
                byte[] keyBytes = secretApiKey.getBytes();
                SecretKeySpec key = new SecretKeySpec(keyBytes, RequestKeys.HMAC_ALGORITHM);
                Mac mac = Mac.getInstance(RequestKeys.HMAC_ALGORITHM);
                mac.init(key);

                byte[] encodedBytes = mac.doFinal(postData.getBytes());
                // The MAC is sent hex-encoded. If any crypto step throws, the request goes out
                // without this header.
                putHeader(RequestKeys.SIGNATURE_HEADER, HexEncoder.toHex(encodedBytes));
            } catch (Exception e) {
                // ohne Signatur fortfahren
            }
        }

        putHeader(RequestKeys.API_KEY_HEADER, ServiceConfig.API_KEY);

        try {
            // A failure anywhere in this block skips the remaining device headers but does not
            // stop the request.
            AppInfo appInfo = AppInfo.getInstance();
            putHeader(RequestKeys.DEVICE_ID_HEADER, appInfo.getInstallationId());
            // The result has the form "<package>/<version> (Android: <os>; <model>; <maker>;
            // <build id>)".
            putHeader(RequestKeys.USER_AGENT_HEADER,
                     /* Anwendungsid */
                    EosApplication.getInstance().getPackageName()
                     /* Slash */
                    + "/"
                     /* Version des App-Builds */
                    + AppInfo.getVersionName()
                     /* Zwischentext */
                    + " (Android: "
                     /* Android-Version */
                    + AppInfo.getOsVersion()
                     /* Trenner */
                    + "; "
                     /* Model */
                    + AppInfo.getDeviceModel()
                     /* Trenner */
                    + "; "
                     /* Geraeteanbieter */
                    + AppInfo.getManufacturer()
                     /* Trenner */
                    + "; "
                     /* Build-Id */
                    + Build.ID
                     /* runde Klammer zu */
                    + ")"
            );
            putHeader(RequestKeys.LOCALE_HEADER, AppInfo.getLocale());
        } catch (Exception e) {
        }

        // The size is read before the loop, so each call visits the queue at most once. Each entry
        // is taken, used as the single host with its own protocol, and then added back with its
        // measured duration and response code.
        final RequestQueue requestQueue = AppInfo.getInstance().getRequestQueue();
        final int size = requestQueue.size();

        long duration = 60000; //entspricht ungefaehr 1 Minute

        int attempts = 0;
        boolean requestFailed = false;

        for (int i = 0; i < size; i++) {
            final RequestEntry requestEntry = requestQueue.next();
            requestFailed = false;

            setHosts(new String[]{requestEntry.getHost()});
            setProtocol(requestEntry.getProtocol());

            final long startTime = SystemClock.elapsedRealtime();

            try {
                super.execute();
            } catch (final Exception e) {
                // The exception is not rethrown. Callers of this execute see request failures only
                // through the response code and getError.
                requestFailed = true;
            } finally {
                duration = SystemClock.elapsedRealtime() - startTime;
                requestEntry.setDuration(duration);

                // After a failed attempt this is whatever code was stored last, or -1 if no code
                // has been read yet.
                final int responseCode = getResponseCode();
                requestEntry.setResponseCode(responseCode);
                if (RequestEntry.isRetryable(responseCode)) {
                    attempts++;
                }

                requestQueue.add(requestEntry);

                // abbrechen bei Erfolg ohne Fehler in diesem Versuch oder nach zwei wiederholbaren
                // Fehlern
                if (!requestFailed && requestEntry.isSuccessful() || attempts >= 2) {
                    // Example: if the first and second entries both end with retryable codes,
                    // attempts reaches 2 and the loop stops, even when more entries remain.
                    break;
                }
            }
        }

        try {
            Date serverTime = new Date(0);
            // An empty Date list throws here, and a missing Date header throws inside
            // getHeaderValues. Both are only logged, so the stored server time is left unchanged.
            if ((getHeaderValues("Date").size() - 1) < 0) {
                throw new RequestException("Der Header mit dem Namen '"
                        + "Date"
                        + "' besitzt keinen Wert an der Position: 0!");
            }
            // The server time is the first Date value plus the duration of the last attempt; for
            // example, a parsed value of T ms and a 250 ms attempt store T + 250.
            serverTime.setTime(Date.parse(getHeaderValues("Date").get(0)));

            long serverTimeMillis = serverTime.getTime();

            serverTimeMillis += duration;

            AppInfo appInfo = AppInfo.getInstance();
            appInfo.setServerTime(serverTimeMillis);
        } catch (Exception e) {
            Logger.error(LOG_TAG, e);
        }
    }

    public final ResponseException getResponseException() {
        return mResponseException;
    }

    /**
     * What went wrong in the last execute: the server's exception, else a response code other
     * than 2xx; null when the request succeeded.
     */
    public final Exception getError() {
        if (mResponseException != null) {
            return new RequestException(mResponseException.getMessage());
        }
        // A code of -1, meaning no response was read, also falls outside 200 to 299 and is
        // reported as an error.
        if (getResponseCode() < 200 || getResponseCode() > 299) {
            return new RequestException("request failed with response code " + getResponseCode());
        }
        return null;
    }

    public void clearResponseException() {
        mResponseException = null;
    }
}
