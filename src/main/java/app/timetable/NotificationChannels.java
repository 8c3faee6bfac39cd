/*
 * Creates the low-importance "downloads" notification channel on demand, so later notifications on
 * Android 8 and up have a channel to post to.
 */
package app.timetable;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import de.allavan.uptrade.android.core.EosApplication;
import de.allavan.uptrade.android.fahrinfo.rnv.R;

/**
 * The notification channel of the app's own notifications (resource bundle download).
 */
public final class NotificationChannels {

    public static final String CHANNEL_ID = "downloads";

    private NotificationChannels() {
    }

    /**
     * Creates the channel once; notifications need it from Android 8 on.
     */
    public static void ensureChannel() {
        // The channel API exists only from Android 8; on older versions nothing is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = EosApplication.a();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Looking the channel up first means repeated calls leave an existing channel alone.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                // Low importance shows the notification without a sound.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.notification_channel_downloads), NotificationManager.IMPORTANCE_LOW));
            }
        }
    }
}
