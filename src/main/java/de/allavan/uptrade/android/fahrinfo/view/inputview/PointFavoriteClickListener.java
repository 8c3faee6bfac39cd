/*
 * Toggles a point's favorite flag when its icon is tapped, saves the point to the PointStore and
 * swaps the icon drawable to match.
 */
package de.allavan.uptrade.android.fahrinfo.view.inputview;

import android.view.View;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import app.timetable.Point;
import app.timetable.PointStore;

/**
 * This class implements OnClickListener for favorite icon
 */
final class PointFavoriteClickListener implements View.OnClickListener {

    private PointViewHolder holder;

    private Point point;

    PointFavoriteClickListener(PointViewHolder holder, Point point) {
        this.holder = holder;
        this.point = point;
    }

    @Override
    public final void onClick(View view) {
        // Flipped before saving so the store receives the new state, and the icon choice below
        // reflects it too.
        point.setFavorite(!point.isFavorite());
        PointStore.getInstance().saveFavorite(point);

        if (point.isFavorite()) {
            holder.favoriteIcon.setImageDrawable(holder.rowView.getContext().getResources().getDrawable(R.drawable.ic_favorite_active));
        } else {
            holder.favoriteIcon.setImageDrawable(holder.rowView.getContext().getResources().getDrawable(R.drawable.ic_favorite_inactive));
        }
    }
}
