/*
 * Drives the manifest download as a state machine inside an ActionChain. onStart enters
 * FIRSTSTART. From then on, state changes come from the ResourceCache load callback onFinished,
 * from dialog buttons, and from the cleanup task, and all of them pass through setState. setState
 * first tears down the old state, by cancelling the load task and closing or completing the
 * progress, and then starts the new state. A ProgressController feeds a progress dialog, and a
 * notification tracker while the chain is in the background. Reaching FINISHED reports completion
 * to the chain; a cancelled dialog or a missing connection ends the chain early through
 * notifyResult.
 */
package app.timetable;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import de.allavan.uptrade.android.core.NetworkUtils;
import de.allavan.uptrade.android.fahrinfo.rnv.R;

import java.util.ConcurrentModificationException;

public class ManifestDownloadAction extends ActionBase implements ManifestCallback
{
    static final String      TAG = "aky";

    /**
     * The states are only compared with each other. DOWNLOAD and FINISHED are package-visible so
     * the dialog listeners and the cleanup task can switch to them.
     */
    private static final int INITIAL = 0;
    private static final int FIRSTSTART = 1;
    private static final int DECISION = 2;
    private static final int LOAD = 3;
    static final int DOWNLOAD = 4;
    private static final int DOWNLOADFINISHED = 5;
    private static final int PREDOWNLOADFINISHED = 6;
    static final int FINISHED = 7;

    /**
     * Used by onResume. No case leaves or enters this value, so switching to it only runs the exit
     * step of the current state.
     */
    private static final int RUNNING = 1000;

    private int state = INITIAL;

    private final ResourceCache manifestStore;
    private ProgressController        progress;
    private NotificationProgressTracker notification;

    /**
     * The ResourceCache load or cleanup task currently in flight; cancelTask cancels it when the
     * machine leaves a state.
     */
    private AsyncTask<?, ?, ?>        task;

    /**
     * Read once at construction from the cache's offline flag. For the lifetime of the action it
     * decides whether dialogs and progress are shown.
     */
    private boolean                   online;

    public ManifestDownloadAction(Context context)
    {
        super(context);
        manifestStore = ResourceCache.getInstance();
        online = !manifestStore.isOffline();
    }

    @Override
    protected final void onStart()
    {
        // Clears notifications left over from an earlier run before the state machine starts.
        NotificationProgressTracker.cancelAll((NotificationManager) super.getContext().getSystemService(
                Context.NOTIFICATION_SERVICE));
        setState(FIRSTSTART);
    }

    @Override
    protected final boolean isDone()
    {
        return state == FINISHED;
    }

    /**
     * Changes the internal state of the manifest download. Executes the needed tools to finish the action.
     *
     * @param newState
     *            the new state to switch to
     */
    public final void setState(int newState)
    {
        int oldState = state;
        state = newState;

        // Exit step for the old state. Every state that started a task detaches the cache callback
        // and cancels that task. When online, DECISION and LOAD also close the progress, and
        // DOWNLOAD marks it complete. INITIAL and FINISHED have no exit step.
        switch (oldState)
        {
            case FIRSTSTART:
                cancelTask();
                break;

            case DECISION:
                cancelTask();
                if (online)
                {
                    dismissProgress();
                }
                break;

            case LOAD:
                if (online)
                {
                    dismissProgress();
                }
                break;

            case DOWNLOADFINISHED:
                cancelTask();
                break;

            case DOWNLOAD:
                cancelTask();
                if (online)
                {
                    pauseProgress();
                }
                break;

            case PREDOWNLOADFINISHED:
                cancelTask();
                break;
        }

        // The state was set before the exit step. If that step called back into setState, the
        // value differs here and the transition stops rather than running two entry steps.
        if (state != newState)
        {
            throw new ConcurrentModificationException("state was concurrently changed while leaving state");
        }

        // Entry step. An example online run: FIRSTSTART loads with the loading flag set. DECISION
        // runs a predownload under a spinner. LOAD asks permission. DOWNLOAD shows horizontal
        // progress. DOWNLOADFINISHED loads again. PREDOWNLOADFINISHED starts the cleanup once the
        // cache reports offline data. FINISHED reports completion.
        switch (newState)
        {
            case FIRSTSTART:
                finishLoad();
                break;

            case DECISION:
                startDownload(online, true);
                break;

            case LOAD:
                if (online)
                {
                    buildLoadingDialog().show();
                }
                else
                {
                    setState(DOWNLOAD);
                }
                break;

            case DOWNLOAD:
                startDownload(online, false);
                break;

            case DOWNLOADFINISHED:
                finishLoad();
                break;

            case PREDOWNLOADFINISHED:
                // This re-reads the cache's flag instead of using the online field captured at
                // construction. Without offline data, the user gets a retry dialog.
                if (manifestStore.isOffline())
                {
                    startLoad();
                }
                else
                {
                    buildNoManifestDialog().show();
                }
                break;

            case FINISHED:
                // Completion is signalled first. startDownload(false, false) then runs a silent,
                // non-predownload load with no dialog, and its onFinished only cancels a download
                // that is still running.
                notifyComplete();
                startDownload(false, false);
                break;
        }
    }

    private void startLoad()
    {
        ReportStore reportStore = ReportStore.getInstance();
        HistoryStore historyStore = HistoryStore.getInstance();

        // The task's onPostExecute moves this action to FINISHED. Keeping the task in the task
        // field lets cancelTask stop it if the state changes first.
        task = TaskExecutor.execute(new ManifestCleanupTask(this, reportStore, historyStore), new Void[0]);
    }

    @Override
    public final void onPause()
    {
        // Called by ActionChain.stop. It detaches the notification tracker, and the tracker's
        // onDismiss clears both manifest notifications.
        if (progress != null && notification != null)
        {
            progress.removeListener(notification);
            notification = null;
        }
    }

    @Override
    public final void onResult(boolean cancelled)
    {
        // Called by ActionChain.cancel. When the result is not a cancel and a progress is running,
        // a notification tracker is attached. ProgressController.addListener replays the current
        // values to it, so the notification appears at once.
        if (progress != null && !cancelled)
        {
            notification = new NotificationProgressTracker(super.getContext(), getPendingIntent());
            progress.addListener(notification);
        }
    }

    @Override
    public final void onStop()
    {
        // Called by ActionChain.pause. It closes every progress view and drops the controller, so
        // later onProgress calls are ignored.
        if (progress != null)
        {
            progress.dismiss();
            progress = null;
        }
    }

    @Override
    public final void onResume()
    {
        // RUNNING matches no entry case, so this only runs the exit step of the current state;
        // isDone returns false afterwards.
        setState(RUNNING);
    }

    /**
     * Starts the download of a ressource bundle.
     * 
     * @param showLoading
     *            if we want to show progress feedback
     * @param isPredownload
     *            is set if a predownload should be done
     */
    private void startDownload(boolean showLoading, boolean isPredownload)
    {
        // If feedback is wanted and there is no connection, the chain ends with result false and
        // no load starts. Silent loads (showLoading false) skip this check.
        if (showLoading && !NetworkUtils.isConnected(super.getContext()))
        {
            buildNoConnectionDialog().show();
            notifyResult(false);
            return;
        }

        // Both flags are set before registerLoad, so the load started there sees them.
        manifestStore.setLoading(false);
        manifestStore.setPredownload(isPredownload);

        if (showLoading)
        {
            // A fresh controller is made for each download. The dialog tracker is added before
            // start, so start shows the dialog.
            progress = new ProgressController();
            progress.addListener(new ProgressDialogTracker(super.getContext(), buildProgressDialog(isPredownload)));
            progress.start();
        }

        registerLoad();
    }

    private void registerLoad()
    {
        // The callback is set before load so that onFinished and onProgress reach this action;
        // cancelTask clears it again.
        manifestStore.setCallback(this);
        task = manifestStore.load();
    }

    private void finishLoad()
    {
        // Unlike startDownload, this loads with the loading flag set, with no progress and no
        // connection check.
        manifestStore.setLoading(true);
        registerLoad();
    }

    private void cancelTask()
    {
        // The callback is cleared first, so a late result from the cancelled task cannot drive the
        // state machine.
        manifestStore.setCallback(null);
        if (task != null)
        {
            task.cancel(true);
        }
    }

    private void pauseProgress()
    {
        if (progress != null)
        {
            // This completes the progress instead of dismissing it. The listeners close themselves
            // on their next onStart, and the controller stays in place for a notification tracker.
            progress.complete();
        }
    }

    private void dismissProgress()
    {
        if (progress != null)
        {
            progress.dismiss();
            progress = null;
        }
    }

    @Override
    public final void onProgress(Integer... values)
    {
        // Values are applied only in DOWNLOAD and only while a progress exists.
        if(state == DOWNLOAD && progress!=null)
        {
            // values[0] is treated as bytes done and values[1] as bytes total, and both are shown
            // in KiB with truncation. For example, 3,145,728 of 10,485,760 becomes 3072 of 10240.
            // With fewer than two values the bar turns indeterminate.
            if(values.length >= 2)
            {
                progress.setMax(values[1]/1024);
                progress.setProgress(values[0]/1024);
                progress.setIndeterminate(false);
            }
            else
            {
                progress.setIndeterminate(true);
            }
            // The setters only forward values, so refresh is what makes each listener redraw
            // through onStart.
            progress.refresh();
        }
    }

    @Override
    public final void onFinished(boolean result)
    {
        // The callback is detached first, so no further callbacks arrive while the next state
        // starts its own load.
        manifestStore.setCallback(null);
        switch (state)
        {
            case FIRSTSTART:
                // A successful load that needs no predownload goes to PREDOWNLOADFINISHED.
                // Otherwise online asks first and offline downloads directly.
                if (!manifestStore.needsPredownload() && result)
                {
                    setState(PREDOWNLOADFINISHED);
                }
                else if (online)
                {
                    setState(DECISION);
                }
                else
                {
                    setState(DOWNLOAD);
                }
                break;

            case DECISION:
                if (online)
                {
                    setState(LOAD);
                }
                else
                {
                    setState(DOWNLOAD);
                }
                break;
            case DOWNLOAD:
                // Completing and then refreshing makes the dialog tracker dismiss its dialog and
                // the notification tracker switch to its finished notification.
                if (progress != null)
                {
                    progress.complete();
                    progress.refresh();
                }
                if (!manifestStore.isOffline() && manifestStore.isDownloading())
                {
                    manifestStore.cancelDownload();
                }
                setState(DOWNLOADFINISHED);
                break;
            case DOWNLOADFINISHED:
                setState(PREDOWNLOADFINISHED);
                break;

            // This is the result of the silent load started on entering FINISHED.
            case FINISHED:
                if (manifestStore.isDownloading())
                {
                    manifestStore.cancelDownload();
                }
                break;
        }
    }

    /**
     * Generates the small loading dialog that asks for permission to download.
     * 
     * @return the ready to show dialog
     */
    private AlertDialog buildLoadingDialog()
    {
        int manifestSize = manifestStore.getManifestSize();
        String sizeTxt = "";
        // A size phrase is added only for a positive size. For example, 5,242,880 bytes gives
        // 5.00, because %.3g keeps three significant digits and uses the locale's decimal
        // separator.
        if (manifestSize > 0)
        {
            float mb = manifestSize / 1024.0f / 1024.0f;
            sizeTxt = super.getContext().getString(R.string.LoadingView_manifest_download_text_manifestsize,
                    String.format("%.3g", mb));
        }

        // Load moves the machine to DOWNLOAD. Cancel calls dialog.cancel, which fires
        // CancelStateListener and ends the chain with result true.
        return new AlertDialog.Builder(super.getContext()).setTitle(R.string.LoadingView_manifest_download_title)
                .setOnCancelListener(new CancelStateListener(this))
                .setPositiveButton(R.string.load, new StartClickListener(this))
                .setNegativeButton(R.string.cancel, new CancelDialogListener(this))
                .setMessage(super.getContext().getString(R.string.LoadingView_manifest_download_text, sizeTxt)).create();
    }

    /**
     * Generates a dialog offering a retry when there is no connection.
     * 
     * @return the ready to show dialog
     */
    private AlertDialog.Builder buildNoConnectionDialog()
    {
        // Shown when a load with feedback starts while there is no connection.
        return buildErrorDialogBuilder().setTitle(R.string.LoadingView_manifest_noonlineconnection_title).setMessage(
                R.string.LoadingView_manifest_noonlineconnection_text);
    }

    /**
     * Generates a dialog asking to retry loading.
     * 
     * @return the ready to show dialog
     */
    private AlertDialog.Builder buildNoManifestDialog()
    {
        return buildErrorDialogBuilder().setMessage(R.string.dialog_nomanifest_msg).setTitle(R.string.dialog_nomanifest_title);
    }

    /**
     * Generates a dialog builder for an error message.
     * 
     * @return the ready to use and configure dialog builder
     */
    private AlertDialog.Builder buildErrorDialogBuilder()
    {
        // Shared by both error dialogs. Retry enters DOWNLOAD, Cancel cancels the dialog, and any
        // cancel ends the chain with result true through RetryCancelListener.
        return new AlertDialog.Builder(super.getContext()).setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(R.string.cancel, new RetryDismissListener(this))
                .setPositiveButton(R.string.btn_retry, new RetryClickListener(this))
                .setOnCancelListener(new RetryCancelListener(this));
    }

    /**
     * Generates a progress dialog.
     * 
     * @param isPredownload
     *            chooses between a predownload and a postdownload notification
     * @return the ready to show progress dialog
     */
    private ProgressDialog buildProgressDialog(boolean isPredownload)
    {
        ProgressDialog dialog = new ProgressDialog(super.getContext());
        if (isPredownload)
        {
            dialog.setTitle(R.string.LoadingView_manifest_predownloading_title);
            dialog.setMessage(super.getContext().getString(R.string.LoadingView_manifest_predownloading_text));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        else
        {
            dialog.setTitle(R.string.LoadingView_manifest_downloading_title);
            dialog.setMessage(super.getContext().getString(R.string.LoadingView_manifest_downloading_text));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        // The back key cannot cancel this dialog, but the Cancel button calls dialog.cancel, which
        // still fires ProgressCancelStateListener and ends the chain with result true.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, super.getContext().getString(R.string.cancel),
                new ProgressCancelListener(this));
        dialog.setOnCancelListener(new ProgressCancelStateListener(this));
        return dialog;
    }
}
