/*
 * Replaces ApiRequest.execute with a raw form POST to a fixed URL. Redirects are switched off so a
 * redirect answer's Location stays readable in the response headers. The data string is sent as
 * UTF-8 with the caller's content type, and only a 200 answer is returned as text. The base
 * class's Accept, language, client-key and Authorization headers are not sent, and getBody and
 * getUrl are not consulted. Timeouts and failures map to the same codes, 3 and 0, as in
 * ApiRequest.
 */
package de.rendavia.mticket.request;

import android.content.Context;

import app.timetable.ErrorResult;

import de.rendavia.mticket.common.LogCat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts the parameters of a payment method to the provider's HTML form. The form answers with a
 * redirect whose Location carries the payment id, so redirects are not followed: they reach the
 * caller as a failed response with the Location header. A 200 answer is the form page again,
 * delivered as text.
 */
public class HtmlFormRequest extends ApiRequest<String> {
    private static final int TIMEOUT_MILLIS = 20000;

    private final URL url;
    private final String data;
    private final String encoding;

    public HtmlFormRequest(Context context, URL url, String data, String encoding) {
        // The path given to the base class is only the URL's text. A null URL passes "" so
        // construction succeeds, and execute then fails at openConnection and reports code 0.
        super(context, "POST", url != null ? url.toString() : "", String.class);
        this.url = url;
        this.data = data;
        this.encoding = encoding;
    }

    @Override
    protected String parseResult(String body) {
        // The body passes through unchanged, so a 200 page arrives as its raw text.
        return body;
    }

    @Override
    public ErrorResult<String> execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // With redirects followed, the caller would see the target page instead of the 3xx
            // answer and its Location header.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            // encoding is used as the whole Content-Type value, exactly as the caller gives it.
            connection.setRequestProperty("Content-Type", encoding);
            try (OutputStream out = connection.getOutputStream()) {
                // The data is encoded as UTF-8 whatever charset encoding names. Null data throws
                // here and ends as code 0.
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in != null ? read(in) : null;
            ApiResponse response = new ApiResponse(new HttpResponseStatus(code), text, connection.getHeaderFields());
            // A 3xx answer ends here with a null result. The caller finds the Location through
            // ApiResponse.getHeader, which matches header names ignoring case.
            return new ErrorResult<>(response, code == HttpURLConnection.HTTP_OK ? parseResult(text) : null);
        } catch (SocketTimeoutException e) {
            LogCat.w("HtmlFormRequest", url + ": " + e);
            return new ErrorResult<>(new ApiResponse(new HttpResponseStatus(3), null), null);
        } catch (IOException | RuntimeException e) {
            LogCat.w("HtmlFormRequest", url + ": " + e);
            return new ErrorResult<>(new ApiResponse(new HttpResponseStatus(0), null), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Same loop as in ApiRequest: reads until -1 and decodes the whole body as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
