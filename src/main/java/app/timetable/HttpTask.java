/*
 * Runs the request on a background thread and reports on the main thread. A 401 status first
 * triggers the auth callback, then the result is delivered either way. A cancelled task reports
 * only its cancellation.
 */
package app.timetable;

import android.os.AsyncTask;

import de.rendavia.mticket.request.ApiRequest;

/**
 * Runs one ApiRequest off the main thread and hands its result to the listener.
 */
public class HttpTask<T> extends AsyncTask<ApiRequest<T>, Void, ErrorResult<T>> {
    private final RequestListener<T> listener;

    public HttpTask(RequestListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected ErrorResult<T> doInBackground(ApiRequest<T>... requests) {
        // Only the first request is executed; any further ones are ignored.
        return requests[0].execute();
    }

    @Override
    protected void onPostExecute(ErrorResult<T> result) {
        // onAuthRequired does not replace onResult; the listener still receives the failed result.
        if (result.getResponse().getStatus().getStatusCode() == 401) {
            listener.onAuthRequired();
        }
        listener.onResult(result);
    }

    @Override
    protected void onCancelled() {
        listener.onTaskCancelled();
    }
}
