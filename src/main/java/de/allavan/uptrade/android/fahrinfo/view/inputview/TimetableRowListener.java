/*
 * Implemented by TimetableHistoryListView to receive row events from TimetableAdapter.
 */
package de.allavan.uptrade.android.fahrinfo.view.inputview;

import app.timetable.Connection;

public interface TimetableRowListener {

    void onClick(Connection connection);

    boolean onLongClick(Connection connection);
}
