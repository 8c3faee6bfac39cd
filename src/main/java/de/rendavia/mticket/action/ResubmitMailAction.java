/*
 * Sends a resubmit-registration-mail request for the user stored in the session when the dialog
 * button bound to this action is pressed: the username goes into a ResubmitMailBody, then a
 * ResubmitMailRequest, which an HttpTask executes. The listener only logs an auth prompt and
 * ignores the result.
 */
package de.rendavia.mticket.action;

import android.content.Context;

import app.timetable.ErrorResult;
import app.timetable.HttpTask;
import app.timetable.RequestListener;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.exception.AuthException;
import de.rendavia.mticket.model.registration.ResubmitMailBody;
import de.rendavia.mticket.request.ApiRequest;
import de.rendavia.mticket.request.registration.ResubmitMailRequest;
import de.rendavia.mticket.sharedprefs.MobileShopSession;

public final class ResubmitMailAction extends DialogAction {
    /**
     * Package-private, so code outside this package gets an instance through DialogAction.create
     * with the matching action string.
     */
    ResubmitMailAction(Context context) {
        super(context);
    }

    @Override
    protected final void performAction() {
        try {
            String username = MobileShopSession.getUsername(getContext());
            ResubmitMailBody body = new ResubmitMailBody(username);
            ResubmitMailRequest request = new ResubmitMailRequest(getContext(), body);
            new HttpTask<>(new RequestListener<Void>() {
                @Override
                public final void onAuthRequired() {
                    LogCat.e("ResubmitMailAction", "onAuthRequired");
                }

                @Override
                public final void onResult(ErrorResult<Void> errorResult) {
                }
            }).execute(new ApiRequest[]{request});
        } catch (AuthException e) {
            // An AuthException from the try block is logged here and nothing is sent, since
            // execute is never reached.
            LogCat.e("ResubmitMailAction", "onClick: no username");
        }
    }
}
