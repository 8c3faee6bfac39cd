/*
 * Handles any cancel of the download-permission dialog, whether by button or otherwise, by ending
 * the action chain with result true through notifyResult.
 */
package app.timetable;

import android.content.DialogInterface;

final class CancelStateListener implements DialogInterface.OnCancelListener
{
    private ManifestDownloadAction owner;

    CancelStateListener(ManifestDownloadAction owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        owner.notifyResult(true);
    }
}
