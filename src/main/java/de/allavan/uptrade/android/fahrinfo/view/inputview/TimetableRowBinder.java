/*
 * Lets TimetableAdapter fill any holder implementing it with a connection.
 */
package de.allavan.uptrade.android.fahrinfo.view.inputview;

import app.timetable.Connection;

interface TimetableRowBinder {

    void bind(TimetableAdapterListener listener, Connection connection);
}
