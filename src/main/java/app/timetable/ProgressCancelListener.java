/*
 * Cancel button of the download progress dialog. Calling dialog.cancel fires
 * ProgressCancelStateListener even though the dialog is not cancelable.
 */
package app.timetable;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnClickListener
{
    private ManifestDownloadAction owner;

    ProgressCancelListener(ManifestDownloadAction owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
