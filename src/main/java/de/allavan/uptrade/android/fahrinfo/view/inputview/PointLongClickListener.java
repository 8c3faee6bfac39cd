/*
 * Forwards a long press on a point row, with its bound point, to the PointAdapterListener; the
 * returned boolean tells Android whether the long press was consumed.
 */
package de.allavan.uptrade.android.fahrinfo.view.inputview;

import android.view.View;

import app.timetable.Point;

final class PointLongClickListener implements View.OnLongClickListener {

    private PointViewHolder holder;

    private PointAdapterListener listener;

    private Point point;

    PointLongClickListener(PointViewHolder holder, PointAdapterListener listener, Point point) {
        this.holder = holder;
        this.listener = listener;
        this.point = point;
    }

    @Override
    public final boolean onLongClick(View view) {
        return listener.onPointLongClick(point);
    }
}
