/*
 * Holds the text views and favorite icon of one connection row and fills them from a Connection's
 * timetable. The views are looked up once when the holder is made, from either the plain or the
 * via row layout; bind then writes the stop names and regions, picks the icon and sets fresh
 * click, long-click and favorite listeners for the connection.
 */
package de.allavan.uptrade.android.fahrinfo.view.inputview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import app.timetable.Connection;
import app.timetable.Timetable;

public final class TimetableViewHolder extends RecyclerView.ViewHolder implements TimetableRowBinder {
    /**
     * Start stop name
     */
    private TextView startName;

    /**
     * Start stop region
     */
    private TextView startRegion;

    /**
     * Via stop name
     */
    private TextView viaName;

    /**
     * Via stop region
     */
    private TextView viaRegion;

    /**
     * Destination stop name
     */
    private TextView destName;

    /**
     * Destination stop region
     */
    private TextView destRegion;

    /**
     * Favorite icon
     */
    ImageView favoriteIcon;

    /**
     * View holder root view
     */
    View rowView;

    /**
     * rowView is kept so the listeners can reach its context and the row itself.
     */
    TimetableViewHolder(@NonNull View rowView) {
        super(rowView);
        this.rowView = rowView;

        startName = this.rowView.findViewById(R.id.tv_startname);
        startRegion = this.rowView.findViewById(R.id.tv_startregion);
        viaName = this.rowView.findViewById(R.id.tv_via);
        viaRegion = this.rowView.findViewById(R.id.tv_via_region);
        destName = this.rowView.findViewById(R.id.tv_destname);
        destRegion = this.rowView.findViewById(R.id.tv_destregion);
        favoriteIcon = this.rowView.findViewById(R.id.img_favorite);
    }


    @Override
    public final void bind(TimetableAdapterListener listener, Connection connection) {
        Timetable timetable = connection.getTimetable();

        // stop indices: 0 = start, 1 = destination, 2 = via
        startName.setText(timetable.getStop(0).getName());
        startRegion.setText(timetable.getStop(0).getRegion());

        // The via views are written only when this test holds, the same test TimetableAdapter uses
        // to pick the via layout, so the two must stay in step.
        if (timetable.hasVia(2)) {
            viaName.setText(timetable.getStop(2).getName());
            viaRegion.setText(timetable.getStop(2).getRegion());
        }

        destName.setText(timetable.getStop(1).getName());
        destRegion.setText(timetable.getStop(1).getRegion());

        // stop type 3 of the start shows the address icon
        int favoResId = timetable.getStop(0).getType() == 3
                ? R.drawable.ic_point_address : connection.isFavorite() ? R.drawable.ic_favorite_active : R.drawable.ic_favorite_inactive;

        favoriteIcon.setImageResource(favoResId);
        favoriteIcon.setTag(connection);

        // All three listeners are replaced on every bind because RecyclerView reuses holders; each
        // captures the connection being bound now, so a recycled row never reports the connection
        // it showed before.
        favoriteIcon.setOnClickListener(new TimetableFavoriteClickListener(this, connection));

        rowView.setOnClickListener(new TimetableClickListener(this, listener, connection));
        rowView.setOnLongClickListener(new TimetableLongClickListener(this, listener, connection));
    }
}
