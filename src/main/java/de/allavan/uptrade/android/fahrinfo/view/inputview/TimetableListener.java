/*
 * Receives taps and long presses on connection rows from TimetableHistoryListView.
 */
package de.allavan.uptrade.android.fahrinfo.view.inputview;

import app.timetable.Connection;

public interface TimetableListener {

    void onTimetableClick(Connection connection);

    boolean onTimetableLongClick(Connection connection);
}
