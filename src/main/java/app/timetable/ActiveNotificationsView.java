/*
 * Shows one settings row whose summary is the number of departure alarms held by the
 * NotificationController; a tap opens a dialog listing each alarm's text. The alarm list is
 * fetched again for every summary and every tap, so the row reflects alarms set or removed after
 * it was built.
 */
package app.timetable;

import android.app.AlertDialog;
import android.content.Context;

import de.allavan.uptrade.android.fahrinfo.notification.DepartureAlarm;
import de.allavan.uptrade.android.fahrinfo.notification.NotificationController;

import java.util.List;

/**
 * A settings row counting the departure alarms set; a tap lists them.
 */
public final class ActiveNotificationsView extends AdjustmentView {
    private final String title;
    private final TitledFragment fragment;

    public ActiveNotificationsView(Context context, String titleKey, TitledFragment fragment) {
        super(context);
        String label = LocaleHelper.getString(context, new CharSequence[]{titleKey});
        // If LocaleHelper finds no text for the key, the raw key becomes the title instead of
        // nothing.
        this.title = label != null ? label : titleKey;
        this.fragment = fragment;
    }

    private List<DepartureAlarm> getAlarms() {
        // This goes through the application context each time, so the count and the listed texts
        // come from the same shared controller.
        return NotificationController.getInstance(context.getApplicationContext()).getNotifications();
    }

    @Override
    protected CharSequence getTitle() {
        return title;
    }

    @Override
    protected CharSequence getSummary() {
        return String.valueOf(getAlarms().size());
    }

    @Override
    protected void onClick() {
        List<DepartureAlarm> alarms = getAlarms();
        String[] texts = new String[alarms.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = alarms.get(i).getText(context);
        }
        new AlertDialog.Builder(fragment.asFragment().getActivity())
                .setTitle(title)
                .setItems(texts, null)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
