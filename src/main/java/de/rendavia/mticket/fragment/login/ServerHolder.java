package de.rendavia.mticket.fragment.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.timetable.Ids;

final class ServerHolder {
    ImageView icon;
    TextView label;

    /**
     * Konstruktor.
     *
     * @param view das mit dem Holder assoziierte Element
     */
    public ServerHolder(final View view) {
        // The row layout must contain an ImageView with img_icon and a TextView with tv_label.
        icon = (ImageView) view.findViewById(Ids.img_icon);
        label = (TextView) view.findViewById(Ids.tv_label);
    }

}
