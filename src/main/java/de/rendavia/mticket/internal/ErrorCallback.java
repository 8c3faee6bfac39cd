/*
 * Reacts to a failed request made for an Activity, as set up by
 * TickeosLibraryManager.transferTicket. It logs the status and, while the Activity is still
 * running, hides the progress layout, shows an error dialog and reports the error text to the
 * tracker under "global".
 */
package de.rendavia.mticket.internal;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import de.rendavia.mticket.ErrorDialog;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.tracking.TrackerRegistry;

import app.timetable.ErrorListener;

final class ErrorCallback
        implements ErrorListener {
    final Context context;
    final RelativeLayout layout;

    ErrorCallback(Context context, RelativeLayout layout) {
        this.context = context;
        this.layout = layout;
    }

    @Override
    public final void onErrorOccurred(HttpResponseStatus status) {
        LogCat.w("TickeosLibraryInternal", "onErrorOccured status=" + status);

        // A non-Activity context, or one that is finishing, gets only the log entry, because a
        // dialog needs a live Activity window.
        boolean activityRunning = (this.context instanceof Activity) && !((Activity) this.context).isFinishing();

        if (activityRunning) {
            this.layout.setVisibility(View.INVISIBLE);
            if ((this.context != null) && (this.context instanceof Activity) && (!((Activity) this.context).isFinishing())) {
                ErrorDialog.buildErrorDialog(this.context, status).show();
                TrackerRegistry.getInstance().trackErrorEvent("global", ErrorDialog.getErrorMessage(this.context, status, null).toString());
            }
        }
    }
}
