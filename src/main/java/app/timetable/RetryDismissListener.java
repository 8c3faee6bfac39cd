/*
 * Cancel button of the error dialogs. It cancels the dialog so that RetryCancelListener ends the
 * chain, rather than acting itself.
 */
package app.timetable;

import android.content.DialogInterface;

final class RetryDismissListener implements DialogInterface.OnClickListener
{
    private ManifestDownloadAction owner;

    RetryDismissListener(ManifestDownloadAction owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();

    }
}
