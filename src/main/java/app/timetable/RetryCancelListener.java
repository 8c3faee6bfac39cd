/*
 * Cancel handler of the retry dialogs. Any cancel, including the one from the Cancel button, ends
 * the action chain with result true.
 */
package app.timetable;

import android.content.DialogInterface;

final class RetryCancelListener implements DialogInterface.OnCancelListener
{
    private ManifestDownloadAction owner;

    RetryCancelListener(ManifestDownloadAction owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        owner.notifyResult(true);

    }
}
