/*
 * Chain action that checks for new reports while the chain is stopped and offers to show them. It
 * never holds up chain completion: onStart does nothing and isDone is always true.
 * ActionChain.stop calls onPause, which schedules a ReportRefreshRunnable one second later. That
 * runnable attaches this action to the shared UpdateCache and starts a load. onUpdateLoaded then
 * shows the new count in a dialog, unless the reports tab is current, and detaches.
 * ActionChain.resume cancels the pending refresh and detaches, and ActionChain.cancel resets and
 * refreshes an attached cache.
 */
package app.timetable;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

public final class ReportFolderAction extends ActionBase implements UpdateListener
{
    static final String TAG = "ReportFolderAction";

    /**
     * The Handler is bound to the constructing thread's Looper, so the delayed refresh runs on
     * that thread.
     */
    private Handler handler = new Handler();

    /**
     * Package-visible for ReportClickListener.
     */
    TabManager connector;

    /**
     * Non-null only while this action is attached as a listener; set by ReportRefreshRunnable.
     */
    UpdateCache reportFolder;

    public ReportFolderAction(Context context, TabManager connector)
    {
        super(context);
        this.connector = connector;
    }

    @Override
    public final void onUpdateLoaded(UpdateStats result)
    {
        // While the reports tab is current, nothing is shown and the listener stays attached.
        if(reportFolder != null && !"reports".equals(connector.getCurrentTab()))
        {
            int updateCount = result.newCount;
            if(updateCount > 0)
            {
                String updateMessage = null;
                // There are separate strings for one report and for several, and both receive the
                // count; for example, 3 uses the multi string.
                if(updateCount == 1)
                {
                    updateMessage = super.getContext().getString(R.string.ReportFolderUpdate_label_message_single,
                            Integer.toString(updateCount));
                }
                else
                {
                    updateMessage = super.getContext().getString(R.string.ReportFolderUpdate_label_message_multi,
                            Integer.toString(updateCount));
                }

                new AlertDialog.Builder(super.getContext()).setTitle(R.string.ReportFolderUpdate_label_title)
                        .setMessage(updateMessage).setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.show, new ReportClickListener(this, result)).show();
            }

            // The action detaches after the first loaded result, so one refresh shows at most one
            // dialog.
            reportFolder.removeListener(this);
            reportFolder = null;
        }
    }

    @Override
    public final void onPageLoaded(int pageCount)
    {
        // no op
    }

    @Override
    public final void onUpdateFailed()
    {
        // no op
    }

    @Override
    public final void onResult(boolean cancelled)
    {
        if(reportFolder != null)
        {
            reportFolder.reset();
            reportFolder.refresh();
        }
    }

    @Override
    public final void onResume()
    {
        // Drops a refresh that has not run yet, so a quick resume after a stop starts no load.
        handler.removeCallbacksAndMessages(null);
        if(reportFolder != null)
        {
            reportFolder.removeListener(this);
            reportFolder = null;
        }
    }

    @Override
    public final void onPause()
    {
        handler.removeCallbacksAndMessages(null);
        // Any earlier pending refresh is removed first, so repeated stops leave only one
        // scheduled.
        handler.postDelayed(new ReportRefreshRunnable(this), 1000);

        super.onPause();
    }

    @Override
    protected final void onStart()
    {
    }

    @Override
    protected final boolean isDone()
    {
        return true;
    }
}
