/*
 * Retry button of the error dialogs. It re-enters DOWNLOAD, which runs the old state's exit step
 * and, when online, starts a full download with progress.
 */
package app.timetable;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener
{
    private ManifestDownloadAction owner;

    RetryClickListener(ManifestDownloadAction owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        owner.setState(ManifestDownloadAction.DOWNLOAD);
    }
}
