/*
 * Forwards a long press on a connection row, with the connection bound at that time, to the
 * TimetableAdapterListener; the returned boolean tells Android whether the press was consumed.
 */
package de.allavan.uptrade.android.fahrinfo.view.inputview;

import android.view.View;

import app.timetable.Connection;

final class TimetableLongClickListener implements View.OnLongClickListener {

    private TimetableViewHolder holder;

    private TimetableAdapterListener listener;

    private Connection connection;

    TimetableLongClickListener(TimetableViewHolder holder, TimetableAdapterListener listener, Connection connection) {
        this.holder = holder;
        this.listener = listener;
        this.connection = connection;
    }

    @Override
    public final boolean onLongClick(View view) {
        return listener.onTimetableLongClick(connection);
    }
}
