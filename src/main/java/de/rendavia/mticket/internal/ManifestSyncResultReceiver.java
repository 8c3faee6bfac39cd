/*
 * Receives result codes from ManifestSyncService, which TickeosLibraryManager.syncManifest starts.
 * It turns them into calls on the manager's shared product sync and message download listener
 * sets, and it sets the manager's completion flags. Every code that no case matches is treated as
 * a failure: its status is shown in an error dialog unless silent, and the product sync listeners
 * get the failure code.
 */
package de.rendavia.mticket.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import de.rendavia.mticket.ErrorDialog;
import de.rendavia.mticket.TickeosLibraryProductSyncEventListener;
import de.rendavia.mticket.TicketDownloadListener;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.services.BaseResultReceiver;
import de.rendavia.mticket.services.sync.manifest.ManifestSyncService;
import de.rendavia.mticket.tracking.TrackerRegistry;

import java.util.Iterator;

@SuppressLint({"ParcelCreator"})
final class ManifestSyncResultReceiver
        extends BaseResultReceiver {
    private Context context;
    // When true, failures are not shown in a dialog, but listeners are still notified.
    private boolean silent;

    private ManifestSyncResultReceiver(Handler handler) {
        super(handler);
    }

    ManifestSyncResultReceiver(Handler handler, Context context, boolean silent) {
        this(handler);
        this.context = context;
        this.silent = silent;
    }

    @Override
    protected final void onReceiveResult(int resultCode, Bundle resultData) {
        HttpResponseStatus status;
        Iterator iterator;
        switch (resultCode) {
            case ManifestSyncService.RESULT_FINISHED:
                // Listeners run before productSyncCompleted is set, so isProductSyncCompleted
                // still returns false inside onProductSyncFinished.
                iterator = TickeosLibraryManager.productSyncListeners.iterator();
                while (iterator.hasNext()) {
                    TickeosLibraryProductSyncEventListener productSyncEventListener = (TickeosLibraryProductSyncEventListener) iterator.next();
                    productSyncEventListener.onProductSyncFinished();
                }
                TickeosLibraryManager.productSyncCompleted = true;
                break;
            case 20:
                // The flag is set at once, while listener notification is deferred by 100 ms
                // through a Handler on the current thread's Looper.
                TickeosLibraryManager.messageDownloadCompleted = true;

                Handler handler = new Handler();
                handler.postDelayed(new DownloadSuccessRunnable(this), 100L);
                break;
            case ManifestSyncService.RESULT_MESSAGES_FAILED:
                iterator = TickeosLibraryManager.messageDownloadListeners.iterator();
                while (iterator.hasNext()) {
                    TicketDownloadListener downloadListener = (TicketDownloadListener) iterator.next();
                    downloadListener.onMessageDownloadFailed();
                }
                break;
            case ManifestSyncService.RESULT_MESSAGES_LOADED:
                // Unlike the finished case, the flag is set before the listeners run, so they
                // already see isMessageDownloadCompleted as true.
                TickeosLibraryManager.messageDownloadCompleted = true;
                iterator = TickeosLibraryManager.messageDownloadListeners.iterator();
                while (iterator.hasNext()) {
                    TicketDownloadListener downloadListener = (TicketDownloadListener) iterator.next();
                    downloadListener.onMessageDownloadSuccessful();
                }
                break;
            default:
                // Any other code lands here, including unknown ones; the base class rebuilds the
                // status from resultData.
                status = convertResultDataToHttpResponseStatus(resultData);

                if (!this.silent) {
                    // The dialog needs an Activity that is not finishing; otherwise the error is
                    // neither shown nor tracked.
                    boolean activityRunning = (this.context instanceof Activity) && (!((Activity) this.context).isFinishing());

                    if (activityRunning) {
                        ErrorDialog.buildErrorDialog(this.context, status).show();
                        TrackerRegistry.getInstance().trackErrorEvent("global", ErrorDialog.getErrorMessage(this.context, status, null).toString());
                    }
                }
                for (iterator = TickeosLibraryManager.productSyncListeners.iterator(); iterator.hasNext(); ) {
                    TickeosLibraryProductSyncEventListener productSyncEventListener = (TickeosLibraryProductSyncEventListener) iterator.next();
                    productSyncEventListener.onProductSyncFailed(status.getStatusCode());
                }
        }
    }
}
