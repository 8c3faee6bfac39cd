/*
 * Runs one ApiRequest on an HttpTask and routes the outcome to subclass hooks and to the error and
 * login listeners. This object is handed to HttpTask as its RequestListener, and the onResult and
 * onTaskCancelled callbacks are marked to run on the main thread. A task runs at most one request
 * at a time, and after cancel, results and cancellation callbacks are ignored.
 */
package de.rendavia.mticket;

import android.os.AsyncTask;

import androidx.annotation.MainThread;

import de.rendavia.mticket.buyticket.product.ProductListener;
import de.rendavia.mticket.request.ApiRequest;
import de.rendavia.mticket.request.ApiResponse;
import de.rendavia.mticket.request.HttpResponseStatus;

import app.timetable.ErrorListener;
import app.timetable.ErrorResult;
import app.timetable.HttpTask;
import app.timetable.LoginListener;
import app.timetable.RequestListener;

public abstract class RequestTask<T> implements Cancelable, RequestListener<T> {
    protected ProductListener<T> callback;
    private boolean cancelled;
    private final ErrorListener errorListener;
    private final LoginListener loginListener;
    private HttpTask<T> task;

    /**
     * Called only for a status 200 response that carries non-null data.
     */
    @MainThread
    protected abstract void deliverResult(T t);

    @MainThread
    protected void onStopped() {
    }

    public RequestTask(ErrorListener errorListener) {
        this(null, errorListener);
    }

    public RequestTask(LoginListener loginListener, ErrorListener errorListener) {
        this.task = null;
        this.cancelled = false;
        this.callback = null;
        this.errorListener = errorListener;
        this.loginListener = loginListener;
    }

    public RequestTask(LoginListener loginListener, ErrorListener errorListener, ProductListener<T> productListener) {
        this.task = null;
        this.cancelled = false;
        this.callback = null;
        this.errorListener = errorListener;
        this.loginListener = loginListener;
        this.callback = productListener;
    }

    /**
     * Throws while a request is still tracked or after the task was cancelled. The task reference
     * is cleared only by onResult, onTaskCancelled or cancel, so the same object can start another
     * request only after onResult or onTaskCancelled has run.
     */
    public final RequestTask<T> execute(ApiRequest<T> apiRequest) {
        if (this.task != null) {
            throw new IllegalStateException("A request is already running");
        } else if (this.cancelled) {
            throw new IllegalStateException("Task is cancelled");
        } else {
            HttpTask httpTask = new HttpTask<>(this);
            httpTask.execute(new ApiRequest[]{apiRequest});
            this.task = httpTask;
            return this;
        }
    }

    @Override
    public void cancel() {
        // Setting the flag first turns any late onResult or onTaskCancelled into a no-op.
        // onStopped runs only if a request was being tracked.
        this.cancelled = true;
        if (this.task != null) {
            this.task.cancel(true);
            this.task = null;
            onStopped();
        }
    }

    public final boolean isRunning() {
        if (this.task == null) {
            return false;
        }
        if (this.task.getStatus() != AsyncTask.Status.FINISHED) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    @MainThread
    public final void onResult(ErrorResult<T> errorResult) {
        // Only status 200 counts as success. A 200 with data delivers that data; a 200 without
        // data goes to handleResponse and then reports status -1; any other status goes to
        // handleFailure and then handleResponse. Example: a 204 takes the failure path.
        if (!this.cancelled) {
            this.task = null;
            onStopped();
            boolean isSucessful;
            ApiResponse response = errorResult.getResponse();
            if (response.getStatus().getStatusCode() == 200) {
                isSucessful = true;
            } else {
                isSucessful = false;
            }
            if (isSucessful) {
                if (errorResult.getData() != null) {
                    deliverResult(errorResult.getData());
                    return;
                }
                handleResponse(errorResult);
                if (this.errorListener != null) {
                    this.errorListener.onErrorOccurred(new HttpResponseStatus(-1));
                }
            } else {
                handleFailure(response);
                handleResponse(errorResult);
            }
        }
    }

    @Override
    @MainThread
    public final void onTaskCancelled() {
        if (!this.cancelled) {
            this.task = null;
            onStopped();
            onRequestCancelled();
        }
    }

    @MainThread
    protected void onRequestCancelled() {
    }

    @MainThread
    protected void handleResponse(ErrorResult<T> errorResult) {
    }

    @MainThread
    protected void handleFailure(ApiResponse apiResponse) {
        // A 401 goes to the login listener when one is set. Every other status, or a 401 with no
        // login listener, goes to the error listener if there is one.
        if (this.loginListener == null || apiResponse.getStatus().getStatusCode() != 401) {
            if (this.errorListener != null) {
                this.errorListener.onErrorOccurred(apiResponse.getStatus());
            }
            return;
        }
        this.loginListener.onUserAuthentificationWrong();
    }
}
