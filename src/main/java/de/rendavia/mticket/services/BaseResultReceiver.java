package de.rendavia.mticket.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * Receives the results the library's services send; a failed request travels as its status code
 * and server message in the result Bundle.
 */
public abstract class BaseResultReceiver extends ResultReceiver {
    public static final String KEY_STATUS_CODE = "status_code";
    public static final String KEY_SERVER_MESSAGE = "server_message";

    protected BaseResultReceiver(Handler handler) {
        super(handler);
    }

    /** Puts a failed request's status into a result Bundle. */
    public static Bundle putStatus(Bundle bundle, HttpResponseStatus status) {
        bundle.putInt(KEY_STATUS_CODE, status.getStatusCode());
        bundle.putString(KEY_SERVER_MESSAGE, status.getServerMessage());
        return bundle;
    }

    /** The status a service put into the Bundle; -1 when it sent none. */
    protected HttpResponseStatus convertResultDataToHttpResponseStatus(Bundle resultData) {
        if (resultData == null) {
            return new HttpResponseStatus(-1);
        }
        return new HttpResponseStatus(resultData.getInt(KEY_STATUS_CODE, -1),
                resultData.getString(KEY_SERVER_MESSAGE), null);
    }
}
