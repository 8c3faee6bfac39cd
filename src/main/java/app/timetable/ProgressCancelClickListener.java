/*
 * Neutral Cancel button used by ProgressDialogTracker. It cancels the dialog, so the dialog's
 * cancel listener decides what happens next.
 */
package app.timetable;

import android.content.DialogInterface;

final class ProgressCancelClickListener implements DialogInterface.OnClickListener
{
    private ProgressDialogTracker owner;

    ProgressCancelClickListener(ProgressDialogTracker owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
