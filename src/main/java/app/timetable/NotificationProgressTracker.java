/*
 * Mirrors a ProgressController into system notifications. The setters only store values, and
 * onStart renders them. Before completion, onStart shows an ongoing progress notification that is
 * built once and then updated in place. After onComplete, it removes that notification and posts a
 * one-time finished notification that opens the stored PendingIntent. onDismiss and the static
 * cancelAll remove both notification ids.
 */
package app.timetable;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

/**
 * Progress listener for loading and manifest downloads. Draws the loading notification and updates it if needed.
 */
public class NotificationProgressTracker implements ProgressListener
{
    private static final String TAG                 = NotificationProgressTracker.class.getSimpleName();

    private final Context         context;

    private RemoteViews             remoteViews     = null;

    /**
     * Built on the first onStart before completion and reused after that; it is set back to null
     * when the finished notification replaces it.
     */
    private Notification            notification    = null;

    private NotificationManager     manager         = null;

    private boolean                 indeterminate   = true;

    private int                     progressValue   = 0;

    private int                     max             = 0;

    private PendingIntent           intent          = null;

    /**
     * Keeps the finished notification to a single post, however often onStart runs after
     * completion.
     */
    private boolean                 finishedShown   = false;
    private boolean                 completed;

    public NotificationProgressTracker(Context context, PendingIntent intent)
    {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void onIndeterminate(boolean inter)
    {
        indeterminate = inter;
    }

    @Override
    public final void onProgress(int value)
    {
        progressValue = value;
    }

    @Override
    public final void onMax(int value)
    {
        max = value;
    }

    @Override
    public final void onComplete()
    {
        completed = true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onStart()
    {
        // ProgressController.addListener calls onComplete before onStart, so a tracker attached
        // after completion goes straight to the finished notification.
        if (completed)
        {
            NotificationChannels.ensureChannel();

            if (notification != null)
            {
                // Only a progress notification posted by this tracker is cancelled here.
                getManager().cancel(R.id.notif_manifest_load_progress);
                notification = null;
            }

            if (!finishedShown)
            {
                finishedShown = true;
                Notification finished = new NotificationCompat.Builder(context, NotificationChannels.CHANNEL_ID).setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(context.getString(R.string.manifestdownload_notification_title_finished))
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(intent).setAutoCancel(true).build();

                // setAutoCancel removes the notification when it is tapped, and the content intent
                // brings the app back.
                getManager().notify(R.id.notif_manifest_load_finished, finished);
            }
        }
        else
        {
            if (notification == null)
            {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_manifestdownload);
                // The views are created with the values known at the first start. Later calls
                // update the same RemoteViews and then post the notification again.
                remoteViews.setProgressBar(R.id.progressbar, max, progressValue, indeterminate);

                notification = new NotificationCompat.Builder(context, NotificationChannels.CHANNEL_ID).setSmallIcon(R.drawable.ic_launcher).setContent(remoteViews).build();
                notification.flags |= 0x20;
            }

            NotificationChannels.ensureChannel();

            remoteViews.setProgressBar(R.id.progressbar, max, progressValue, indeterminate);
            // Posting again under the same id replaces the shown notification with the updated
            // progress.
            getManager().notify(R.id.notif_manifest_load_progress, notification);
        }
    }

    @Override
    public final void onDismiss()
    {
        cancelAll(getManager());
    }

    /**
     * Static so that ManifestDownloadAction.onStart can clear leftover notifications without a
     * tracker instance.
     */
    public static void cancelAll(NotificationManager manager)
    {
        manager.cancel(R.id.notif_manifest_load_progress);
        manager.cancel(R.id.notif_manifest_load_finished);
    }

    private NotificationManager getManager()
    {
        // Looked up on first use and then cached.
        if (manager == null) manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager;
    }
}
