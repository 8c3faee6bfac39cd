/*
 * Row click callbacks that TimetableViewHolder forwards to its TimetableAdapter.
 */
package de.allavan.uptrade.android.fahrinfo.view.inputview;

import app.timetable.Connection;

interface TimetableAdapterListener {

    void onTimetableClick(Connection connection);

    boolean onTimetableLongClick(Connection connection);
}
