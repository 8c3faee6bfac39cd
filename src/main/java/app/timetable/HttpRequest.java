/*
 * Performs one HTTP(S) request over HttpURLConnection, trying the configured hosts in order until
 * one answers with code 200. Callers set the protocol, hosts, path, headers and an optional body,
 * then call execute. Afterwards the response code, the header map and either the success stream or
 * the error stream are kept in fields. getResponseStream, getResponseBody, getResponseCode and
 * getHeaderValues read those fields. The body is not read during execute, so it must be taken
 * after execute and before the next execute, which closes any stream still held.
 */
package app.timetable;

import android.content.Context;

import androidx.collection.SimpleArrayMap;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * HttpRequest arbeitet einen mittels HttpUrlConnection abgesetzten
 * Request ab. Er uebernimmt Fehlerbehandlung sowie das Auslesen der
 * eingehenden Daten als InputStream.
 */
public class HttpRequest {

    private static final String LOG_TAG = HttpRequest.class.getSimpleName();

    /**
     * Hosts are tried in array order by execute; all of them share the same protocol, path and
     * headers.
     */
    private String[] mHosts;
    private String mPath;

    private String mProtocol;
    private int mTimeout;
    private SimpleArrayMap<String, String> mHeaders;

    /**
     * When this is non-null, execute turns on output and sends it as a UTF-8 JSON body; when it is
     * null, nothing is written.
     */
    private String mPostData = null;
    private String mResponse = null;
    private InputStream mResponseStream = null;
    /**
     * Stays -1 until a response code has been read, then keeps the code from the last host that
     * answered.
     */
    private int mResponseCode = -1;
    /**
     * Taken from the Content-Type header; null makes readResponse use the platform default
     * charset.
     */
    private String mResponseCharset = null;
    private Map<String, List<String>> mHeaderFields;

    private HttpURLConnection mConnection = null;

    /**
     * Defaults are https, a 30000 ms connect timeout, and an Accept-Language header from the
     * current locale, which a later putHeader with the same key replaces.
     */
    public HttpRequest(Context context, String[] hosts, String path) {
        super();

        mProtocol = "https";

        mHosts = hosts;
        mPath = path;
        mTimeout = 30000;

        mHeaders = new SimpleArrayMap<String, String>();
        mHeaders.put("Accept-Language", LocaleHelper.getLocale(context).toString());
    }

    public HttpRequest(Context context, String host, String path) {
        this(context, new String[]{host}, path);
    }

    /**
     * Any value other than a case-insensitive "https", null included, selects plain http.
     */
    public final void setProtocol(String protocol) {
        if ("https".equalsIgnoreCase(protocol)) {
            mProtocol = "https";
        } else {
            mProtocol = "http";
        }
    }

    public final void setHosts(String[] hosts) {
        mHosts = hosts;
    }

    public final void setPath(String path) {
        mPath = path;
    }

    public final void setPostData(String data) {
        mPostData = data;
    }

    public final String getPostData() {
        return mPostData;
    }

    /**
     * SimpleArrayMap.put replaces an existing value, so a key set twice keeps only the last value.
     */
    public final void putHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    /**
     * Each host gets a fresh connection. A 200 returns at once. Another code keeps the error
     * stream and moves on to the next host. An exception is logged and rethrown as a
     * RequestException only when it happens on the last host. When the last host answers with a
     * non-200 code, execute returns normally and the caller must check getResponseCode.
     */
    @SuppressWarnings("MagicNumber")
    public void execute()
            throws RequestException {
        // Daten absenden
        for (int i = 0; i < mHosts.length; i++) {
            try {
                // Verbindung vorbereiten
                final String fullAddress = mProtocol + "://" + mHosts[i] + mPath;
                // System.setProperty is process-wide, so this setting is not limited to this
                // connection.
                System.setProperty("http.keepAlive", "false");
                mConnection = (HttpURLConnection) new URL(fullAddress)
                        .openConnection();
                mConnection.setDoInput(true);
                mConnection.setInstanceFollowRedirects(true);
                mConnection.setConnectTimeout(mTimeout);
                // The read timeout is three times the connect timeout, but at least 30000 ms; with
                // the default of 30000 ms it is 90000 ms.
                mConnection.setReadTimeout(Math.max(mTimeout * 3/*dreifacher Default-Timeout*/, 30000));
                mConnection.setUseCaches(false);

                final int size = mHeaders.size();
                for (int j = 0; j < size; j++) {
                    mConnection.setRequestProperty(mHeaders.keyAt(j), mHeaders.valueAt(j));
                }

                if (mPostData != null) {
                    // Daten senden
                    DataOutputStream dos = null;
                    try {
                        mConnection.setDoOutput(true);
                        mConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

                        dos = new DataOutputStream(mConnection.getOutputStream());

                        OutputStreamWriter osw = new OutputStreamWriter(mConnection
                                .getOutputStream(), "UTF-8");
                        // Closing the writer flushes the encoded body into the connection's output
                        // stream before the response is requested.
                        osw.write(mPostData);
                        osw.close();
                    } catch (Exception e) {
                        // The outer catch catches this exception, so a failed upload counts as a
                        // failure of the current host, and the next host is tried.
                        throw new RequestException("doRequest: failed to send POST data", e);
                    } finally {
                        if (dos != null) {
                            try {
                                dos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }

                // Antwort einlesen
                mResponseCode = mConnection.getResponseCode();

                mHeaderFields = mConnection.getHeaderFields();

                String contentType = mConnection.getHeaderField("Content-Type");

                // Example: "application/json; charset=UTF-8" loses its spaces, splits into
                // "application/json" and "charset=UTF-8", and gives "UTF-8". Without a
                // Content-Type header, the charset from an earlier response is kept.
                if (contentType != null) {
                    mResponseCharset = null;

                    contentType = contentType.replace(" ", "");
                    String[] values = contentType.split(";");

                    for (String value : values) {
                        if (value.startsWith("charset=")) {
                            // The limit of 2 keeps any further "=" as part of the value.
                            mResponseCharset = value.split("=", 2)[1];
                            break;
                        }
                    }
                }

                // Antwort wird spaeter eingelesen
                mResponse = "";

                // Closes a stream left over from an earlier host or an earlier execute before it
                // is replaced.
                if (mResponseStream != null) {
                    try {
                        mResponseStream.close();
                    } catch (IOException e) {
                    }
                }
                mResponseStream = null;

                if (mResponseCode == 200) {
                    // OK, Erfolgsstream
                    mResponseStream = mConnection.getInputStream();
                    // Erfolgsfall
                    return;
                }
                // Fehler, Fehlerstream verwenden und naechsten Host versuchen
                mResponseStream = mConnection.getErrorStream();
            } catch (Exception e) {
                // Fehlerfall
                Logger.error(LOG_TAG, e);

                // Only an exception on the final host leaves execute; on earlier hosts the loop
                // just moves to the next one.
                if (i >= mHosts.length - 1) {
                    throw new RequestException(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Reads the held stream line by line and joins the lines with no separator, so line breaks are
     * lost; for example "a\nb" becomes "ab". Throws when no stream is held, for example on a
     * second read after getResponseBody has cleared it.
     */
    private String readResponse()
            throws RequestException {
        StringBuilder responseBuilder = new StringBuilder();

        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        if (mResponseStream == null) {
            throw new RequestException("no response stream");
        }

        try {
            try {
                if (mResponseCharset != null) {
                    inputStreamReader = new InputStreamReader(mResponseStream, mResponseCharset);
                } else {
                    inputStreamReader = new InputStreamReader(mResponseStream);
                }

                bufferedReader = new BufferedReader(inputStreamReader);

                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    responseBuilder.append(line);
                }
            } finally {
                // Closing the reader also closes the stream it wraps.
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (IOException e) {
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (IOException ioe) {
            throw new RequestException(
                    "InputStream konnte nicht in einen String eingelesen werden",
                    ioe);
        }

        return responseBuilder.toString();
    }

    /**
     * Reads the whole body once and then drops the stream, so a second call throws a
     * RequestException. After a non-200 response this returns the error body.
     */
    public final String getResponseBody()
            throws RequestException {
        mResponse = readResponse();

        // InputStream schon hier schliessen
        if (mResponseStream != null) {
            try {
                mResponseStream.close();
            } catch (IOException e) {
            }
        }
        mResponseStream = null;

        if (mResponse != null) {
            mResponse.length();
        }

        return mResponse;
    }

    /**
     * Returns the stream that the next execute will close. It is null after getResponseBody has
     * used it, or when the server sent no error body.
     */
    public final InputStream getResponseStream() {
        return mResponseStream;
    }

    public final int getResponseCode() {
        return mResponseCode;
    }

    /**
     * Looks up the exact name in the header map of the last response. A missing name throws
     * instead of returning null, so this must be called after execute has stored the map.
     */
    public final List<String> getHeaderValues(String name)
            throws RequestException {
        if (mHeaderFields.containsKey(name)) {
            return mHeaderFields.get(name);
        } else {
            throw new RequestException("Der Header mit dem Namen '" + name + "' existiert nicht!");
        }
    }
}
