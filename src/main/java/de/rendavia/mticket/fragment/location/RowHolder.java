package de.rendavia.mticket.fragment.location;

import app.timetable.R;
import android.view.View;
import android.widget.TextView;


/**
 * Holder fuer Ortslisten-Items in der Ortsliste.
 */
final class RowHolder {
    public final TextView content;
    public final TextView distance;
    public final BearingImageView direction;

    /**
     * Konstruktor.
     *
     * @param view das mit dem Holder assoziierte Element
     */
    public RowHolder(final View view) {
        // The item layout must contain these three ids. The direction view must be a
        // BearingImageView, or the cast fails.
        content = (TextView) view.findViewById(R.id.tickeos_tv_content);
        distance = (TextView) view.findViewById(R.id.tickeos_tv_distance);
        direction = (BearingImageView) view.findViewById(R.id.tickeos_img_direction);
    }

}
