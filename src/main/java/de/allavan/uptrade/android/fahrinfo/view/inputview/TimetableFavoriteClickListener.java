/*
 * Toggles a connection's favorite flag when its icon is tapped, stores the new state in the
 * ConnectionStore and swaps the icon drawable to match.
 */
package de.allavan.uptrade.android.fahrinfo.view.inputview;

import android.view.View;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import app.timetable.Connection;
import app.timetable.ConnectionStore;

final class TimetableFavoriteClickListener implements View.OnClickListener {

    private TimetableViewHolder holder;

    private Connection connection;

    TimetableFavoriteClickListener(TimetableViewHolder holder, Connection connection) {
        this.holder = holder;
        this.connection = connection;
    }

    @Override
    public final void onClick(View view) {
        // Flipped first, so both the save and the icon choice below read the new state; for
        // example a non-favorite becomes favorite and shows the active icon.
        connection.setFavorite(!connection.isFavorite());
        ConnectionStore.getInstance().saveFavorite(connection, connection.isFavorite());

        if (connection.isFavorite()) {
            holder.favoriteIcon.setImageDrawable(holder.rowView.getContext().getResources().getDrawable(R.drawable.ic_favorite_active));
        } else {
            holder.favoriteIcon.setImageDrawable(holder.rowView.getContext().getResources().getDrawable(R.drawable.ic_favorite_inactive));
        }
    }
}
