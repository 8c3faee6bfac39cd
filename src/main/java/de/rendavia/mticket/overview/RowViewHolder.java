/*
 * Caches the title, description, status text, status image and buy button views of one inflated
 * overview row. OverviewListAdapter.getView can then rebind a recycled row without repeating
 * findViewById lookups; the holder is stored as the row view's tag.
 */
package de.rendavia.mticket.overview;

import app.timetable.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


final class RowViewHolder {

    final TextView descriptionView;
    final ImageView statusImage;
    final TextView statusView;
    final TextView titleView;

    final View buyButton;

    final OverviewListAdapter owner;

    public RowViewHolder(OverviewListAdapter overviewListAdapter, View rootView) {
        this.owner = overviewListAdapter;

        this.titleView = (TextView) rootView.findViewById(R.id.tv_title);
        this.descriptionView = (TextView) rootView.findViewById(R.id.tv_description);
        this.statusView = (TextView) rootView.findViewById(R.id.tv_status);
        this.statusImage = (ImageView) rootView.findViewById(R.id.img_status);
        this.buyButton = rootView.findViewById(R.id.btn_buy);
    }
}
