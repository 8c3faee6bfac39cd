/*
 * Load button of the download-permission dialog. It moves from LOAD to DOWNLOAD, which closes the
 * old progress and starts the full download with its progress dialog.
 */
package app.timetable;

import android.content.DialogInterface;

final class StartClickListener implements DialogInterface.OnClickListener
{
    private ManifestDownloadAction owner;

    StartClickListener(ManifestDownloadAction owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        owner.setState(ManifestDownloadAction.DOWNLOAD);

    }
}
