package de.rendavia.mticket.overview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.timetable.IdRes;

/**
 * This holder caches the row's child views and is stored as the row's tag so getView can reuse it.
 */
final class RowViewHolder {

    final TextView descriptionView;
    final ImageView statusImage;
    final TextView statusView;
    final TextView titleView;

    final View buyButton;

    final OverviewListAdapter owner;

    public RowViewHolder(OverviewListAdapter overviewListAdapter, View rootView) {
        this.owner = overviewListAdapter;

        this.titleView = (TextView) rootView.findViewById(IdRes.tv_title);
        this.descriptionView = (TextView) rootView.findViewById(IdRes.tv_description);
        this.statusView = (TextView) rootView.findViewById(IdRes.tv_status);
        this.statusImage = (ImageView) rootView.findViewById(IdRes.img_status);
        this.buyButton = rootView.findViewById(IdRes.btn_buy);
    }
}
