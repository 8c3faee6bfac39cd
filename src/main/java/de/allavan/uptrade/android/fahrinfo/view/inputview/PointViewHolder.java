package de.allavan.uptrade.android.fahrinfo.view.inputview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import app.timetable.MapLocation;
import app.timetable.MarkerDrawableFactory;
import app.timetable.MarkerStyler;
import app.timetable.Point;

/**
 * This class is a viewholder for a history point
 * which just bind the point to the view.
 *
 * @see PointHistoryListView
 */
public final class PointViewHolder extends RecyclerView.ViewHolder implements PointRowBinder {

    /**
     * Package-visible so PointFavoriteClickListener can swap the icon and reach the context.
     */
    View rowView;

    ImageView favoriteIcon;

    private ImageView icon;

    private TextView nameText;

    private TextView regionText;

    private final MarkerDrawableFactory iconHelper;

    PointViewHolder(@NonNull View rowView) {
        super(rowView);

        // One factory per holder, reused on every bind of this recycled row.
        iconHelper = new MarkerDrawableFactory(rowView.getContext());

        this.rowView = rowView;

        favoriteIcon = this.rowView.findViewById(R.id.img_favorite);
        icon = this.rowView.findViewById(R.id.img_icon);
        nameText = this.rowView.findViewById(R.id.tv_name);
        regionText = this.rowView.findViewById(R.id.tv_region);
    }

    @Override
    public final void bind(PointAdapterListener listener, Point point) {
        MapLocation nodepoint = point.getLocation();

        /*
         * If the point is a address, show an address icon
         * If the POI is a favored point, show a favo active icon, or show a favor inactive icon
         */
        int favoResId = point.isAddress() ? R.drawable.ic_point_address :
                point.isFavorite() ? R.drawable.ic_favorite_active : R.drawable.ic_favorite_inactive;

        favoriteIcon.setImageResource(favoResId);

        favoriteIcon.setTag(point);

        // Listeners are created on every bind because the holder is recycled. Each one captures
        // the point it was bound with.
        favoriteIcon.setOnClickListener(new PointFavoriteClickListener(this, point));

        // The shared factory gets its location and size set again on each bind before build
        // produces this row's drawable.
        iconHelper.setLocation(nodepoint);
        MarkerStyler.applyStyle(iconHelper, 0);
        iconHelper.setSizeFromView(icon);
        icon.setImageDrawable((Drawable) iconHelper.build());

        icon.setTag(point);

        nameText.setText(nodepoint.getName());
        // Rows are recycled, so the region is hidden explicitly when missing instead of keeping
        // the previous row's text.
        if (nodepoint.hasRegion()) {
            this.regionText.setVisibility(View.VISIBLE);
            this.regionText.setText(nodepoint.getRegion());
        } else {
            this.regionText.setVisibility(View.GONE);
        }

        // add click and longclick listener to a point
        rowView.setOnClickListener(new PointClickListener(this, listener, point));
        rowView.setOnLongClickListener(new PointLongClickListener(this, listener, point));
    }
}
