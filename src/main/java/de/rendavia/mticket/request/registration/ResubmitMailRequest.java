/*
 * POSTs a ResubmitMailBody to registration/resubmit; the result type is Void, with null passed as
 * the response class, so callers get no parsed answer object.
 */
package de.rendavia.mticket.request.registration;

import android.content.Context;

import de.rendavia.mticket.model.registration.ResubmitMailBody;
import de.rendavia.mticket.request.ApiRequest;

/**
 * POST registration/resubmit: sends the registration mail again.
 */
public class ResubmitMailRequest extends ApiRequest<Void> {
    private final ResubmitMailBody body;

    public ResubmitMailRequest(Context context, ResubmitMailBody body) {
        super(context, "POST", "registration/resubmit", null);
        this.body = body;
    }

    @Override
    protected Object getBody() {
        return body;
    }
}
