/*
 * Forwards a tap on a connection row, with the connection bound at that time, to the
 * TimetableAdapterListener; a new instance is set on each bind, so recycled rows report their
 * current connection.
 */
package de.allavan.uptrade.android.fahrinfo.view.inputview;

import android.view.View;

import app.timetable.Connection;

final class TimetableClickListener implements View.OnClickListener {

    private TimetableViewHolder holder;

    private TimetableAdapterListener listener;

    private Connection connection;

    TimetableClickListener(TimetableViewHolder holder, TimetableAdapterListener listener, Connection connection) {
        this.holder = holder;
        this.listener = listener;
        this.connection = connection;
    }

    @Override
    public final void onClick(View view) {
        listener.onTimetableClick(connection);
    }
}
