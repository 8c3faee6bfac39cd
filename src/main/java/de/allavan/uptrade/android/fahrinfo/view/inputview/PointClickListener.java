/*
 * Forwards a tap on a point row, with the point bound at that time, to the PointAdapterListener; a
 * new instance is set on each bind, so a recycled row reports its current point.
 */
package de.allavan.uptrade.android.fahrinfo.view.inputview;

import android.view.View;

import app.timetable.Point;

/**
 * This class implements OnClickListener for a history point row
 */
final class PointClickListener implements View.OnClickListener {

    private PointViewHolder holder;

    private PointAdapterListener listener;

    private Point point;

    PointClickListener(PointViewHolder holder, PointAdapterListener listener, Point point) {
        this.holder = holder;
        this.listener = listener;
        this.point = point;
    }

    @Override
    public final void onClick(View view) {
        listener.onPointClick(point);
    }
}
