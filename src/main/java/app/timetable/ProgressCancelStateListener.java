/*
 * Cancel handler of the download progress dialog. It ends the action chain with result true
 * through the owner's notifyResult.
 */
package app.timetable;

import android.content.DialogInterface;

final class ProgressCancelStateListener implements DialogInterface.OnCancelListener
{
    private ManifestDownloadAction owner;

    ProgressCancelStateListener(ManifestDownloadAction owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        owner.notifyResult(true);
    }
}
