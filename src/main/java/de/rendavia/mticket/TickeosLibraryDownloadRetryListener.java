/*
 * Click handler for the failed-download dialog; pressing its button restarts the download of one
 * ticket through the library manager.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.content.DialogInterface;

import de.rendavia.mticket.common.CollectionUtils;
import de.rendavia.mticket.internal.TickeosLibraryManager;

final class TickeosLibraryDownloadRetryListener implements DialogInterface.OnClickListener {
    final Context context;
    final String purchaseId;
    TickeosLibraryDownloadRetryListener(Context context, String purchaseId) {
        this.context = context;
        this.purchaseId = purchaseId;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The single purchase id is wrapped in a one-element list for the manager's download call;
        // which button was pressed and the dialog itself are not used.
        TickeosLibraryManager.downloadTickets(context, CollectionUtils.newArrayList(new String[]{purchaseId}));
    }
}
