/*
 * Handles the Cancel button of the download-permission dialog: it cancels the dialog, which then
 * fires that dialog's cancel listener instead of acting itself.
 */
package app.timetable;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener
{
    private ManifestDownloadAction owner;

    CancelDialogListener(ManifestDownloadAction owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
