package de.rendavia.mticket.request;

import de.rendavia.mticket.model.error.ErrorDialogInfo;

/**
 * The outcome code of a request: an HTTP status, or one of the network codes below 100
 * (0 no connection, 1 no HTTP response, 2 connect timeout, 3 socket timeout, 4 no internet,
 * 5 invalid signature; -1 an empty answer). A server error body may add a message and a dialog.
 */
public class HttpResponseStatus {
    private final int statusCode;
    private String serverMessage;
    private ErrorDialogInfo errorDialog;

    public HttpResponseStatus(int statusCode) {
        this.statusCode = statusCode;
    }

    public HttpResponseStatus(int statusCode, String serverMessage, ErrorDialogInfo errorDialog) {
        this.statusCode = statusCode;
        this.serverMessage = serverMessage;
        this.errorDialog = errorDialog;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getServerMessage() {
        return serverMessage;
    }

    public ErrorDialogInfo getErrorDialog() {
        return errorDialog;
    }

    @Override
    public String toString() {
        return "HttpResponseStatus{" + statusCode + (serverMessage != null ? ", " + serverMessage : "") + "}";
    }
}
