package app.timetable;

import de.rendavia.mticket.request.ApiResponse;

/**
 * The outcome of one request: the server's response (status) and the parsed data, if any.
 */
public class ErrorResult<T> {
    private final ApiResponse response;
    private final T data;

    public ErrorResult(ApiResponse response, T data) {
        this.response = response;
        this.data = data;
    }

    public ApiResponse getResponse() {
        return response;
    }

    public T getData() {
        return data;
    }
}
