/*
 * Turns a broadcast that carries an id extra and a text extra into a notification on the app's
 * channel. NotificationController builds these broadcasts with the same two extras.
 */
package de.allavan.uptrade.android.fahrinfo.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import app.timetable.NotificationChannels;
import de.allavan.uptrade.android.fahrinfo.rnv.R;

/**
 * Posts the notification of a departure alarm when the AlarmManager fires it.
 */
public final class AlarmReceiver extends BroadcastReceiver {
    /**
     * When the extra is missing, the id falls back to 0, and a later notification with the same id
     * replaces the earlier one.
     */
    static final String EXTRA_ID = AlarmReceiver.class.getName() + ".ID";
    static final String EXTRA_TEXT = AlarmReceiver.class.getName() + ".TEXT";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationChannels.ensureChannel();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Auto-cancel removes the notification once the user taps it.
        nm.notify(intent.getIntExtra(EXTRA_ID, 0), new NotificationCompat.Builder(context, NotificationChannels.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_active)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(intent.getStringExtra(EXTRA_TEXT))
                .setAutoCancel(true)
                .build());
    }
}
