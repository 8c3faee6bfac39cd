/*
 * Holds the icon and label views of one T-Connect server row, so that recycled rows are bound
 * without repeated view lookups.
 */
package de.rendavia.mticket.fragment.login;

import app.timetable.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


final class ServerHolder {
    ImageView icon;
    TextView label;

    /**
     * Konstruktor.
     *
     * @param view das mit dem Holder assoziierte Element
     */
    public ServerHolder(final View view) {
        icon = (ImageView) view.findViewById(R.id.img_icon);
        label = (TextView) view.findViewById(R.id.tv_label);
    }

}
