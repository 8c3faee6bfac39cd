package de.rendavia.mticket.request;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The server's answer to an ApiRequest: its status, raw body and headers.
 */
public class ApiResponse {
    private final HttpResponseStatus status;
    private final String body;
    private final Map<String, List<String>> headers;

    public ApiResponse(HttpResponseStatus status, String body) {
        this(status, body, Collections.<String, List<String>>emptyMap());
    }

    public ApiResponse(HttpResponseStatus status, String body, Map<String, List<String>> headers) {
        this.status = status;
        this.body = body;
        this.headers = headers;
    }

    public HttpResponseStatus getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }

    /** The first value of the header, name matched ignoring case; null if absent. */
    public String getHeader(String name) {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (name.equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty()) {
                return header.getValue().get(0);
            }
        }
        return null;
    }
}
