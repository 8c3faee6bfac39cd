/*
 * Shows a ProgressDialog for a ProgressController. The setters store values. onStart shows the
 * dialog on its first call and copies the stored values into it on every call. Once onComplete has
 * run, the next onStart dismisses the dialog. If no dialog is supplied, a horizontal,
 * non-cancelable download dialog is built on the first start.
 */
package app.timetable;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

/**
 * Progress listener for loading and manifest downloads. Draws the loading dialog and
 * updates it if needed.
 */
public class ProgressDialogTracker implements ProgressListener
{
    private static final String TAG = ProgressDialogTracker.class.getSimpleName();

    private int                 progressValue;

    /**
     * Starts at 1 and never holds 0.
     */
    private int                 max           = 1;

    private boolean             indeterminate;

    private Context             context;

    private ProgressDialog      dialog;

    private boolean             shown;

    private boolean             finished;

    private DialogInterface.OnCancelListener cancelListener;

    public ProgressDialogTracker(Context context, ProgressDialog dialog)
    {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onProgress(int value)
    {
        progressValue = value;
    }

    @Override
    public final void onMax(int value)
    {
        // A zero maximum becomes 1, so a report of 0 of 0 shows as 0 of 1.
        max = value == 0 ? 1 : value;
    }

    @Override
    public final void onIndeterminate(boolean inter)
    {
        indeterminate = inter;
    }

    @Override
    public final void onStart()
    {
        // The shown flag limits show() to the first call; later calls only update the dialog.
        if (!shown)
        {
            if (dialog == null)
            {
                dialog = new ProgressDialog(context);
                dialog.setTitle(R.string.LoadingView_manifest_downloading_title);
                dialog.setMessage(context.getString(R.string.LoadingView_manifest_downloading_text));
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(false);
                if (cancelListener != null)
                {
                    dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.cancel),
                            new ProgressCancelClickListener(this));
                    dialog.setOnCancelListener(cancelListener);
                }
            }

            dialog.show();
            shown = true;
        }

        dialog.setIndeterminate(indeterminate);
        dialog.setMax(max);
        dialog.setProgress(progressValue);

        // After onComplete, the next onStart, such as the one from ProgressController.refresh,
        // closes the dialog.
        if (finished)
        {
            dialog.dismiss();
        }
    }

    @Override
    public final void onComplete()
    {
        finished = true;
    }

    @Override
    public final void onDismiss()
    {
        // The dialog is null only if none was supplied and onStart never ran.
        if (dialog != null)
        {
            dialog.dismiss();
        }
    }
}
