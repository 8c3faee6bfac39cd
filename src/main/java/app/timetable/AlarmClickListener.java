/*
 * Toggles the alarm of one departure row when its icon is tapped, treating the holder's
 * notification field as the on/off state that bind() in DepartureViewHolder fills from the shared
 * notification manager.
 */
package app.timetable;

import android.view.View;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

final class AlarmClickListener implements View.OnClickListener {

    private DepartureViewHolder viewHolder;

    AlarmClickListener(DepartureViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        Departure row = viewHolder.item;
        if (viewHolder.notification != null) {
            // remove notification
            viewHolder.alarmView.setImageDrawable(viewHolder.rootView.getContext().getResources()
                    .getDrawable(R.drawable.ic_notification_inactive));
            DepartureAdapter.notificationManager.cancelNotification(viewHolder.notification);
            // Clearing the field makes the next tap schedule a new alarm.
            viewHolder.notification = null;
        } else {
            // add notification
            viewHolder.alarmView.setImageDrawable(viewHolder.rootView.getContext().getResources()
                    .getDrawable(R.drawable.ic_notification_active));
            // The returned alarm is kept so that a second tap can cancel it.
            viewHolder.notification = DepartureAdapter.notificationManager.scheduleNotification(row);
        }
    }
}
