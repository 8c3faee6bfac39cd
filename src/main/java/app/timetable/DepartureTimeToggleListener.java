package app.timetable;

import android.view.View;

import de.allavan.uptrade.android.core.EosApplication;

/**
 * Flips the stored departure time style between 0 and 1; any other stored value becomes 1. The
 * list's rows are drawn again in the new style.
 */
final class DepartureTimeToggleListener implements View.OnClickListener {

    private DepartureViewHolder viewHolder;

    DepartureTimeToggleListener(DepartureViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        EosApplication.getInstance();

        int style;
        AppSettings appSettings = AppSettings.getInstance();
        style = appSettings.getPreferences().getInt("Settings_departure_time_style", 0);
        if (style == 1) {
            style = 0;
        } else {
            style = 1;
        }

        appSettings.setDepartureTimeStyle(style);
        viewHolder.getBindingAdapter().notifyDataSetChanged();
    }
}
