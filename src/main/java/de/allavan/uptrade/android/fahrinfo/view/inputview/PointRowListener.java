/*
 * Implemented by PointHistoryListView to receive row events from PointAdapter.
 */
package de.allavan.uptrade.android.fahrinfo.view.inputview;

import app.timetable.Point;

public interface PointRowListener {

    void onClick(Point point);

    boolean onLongClick(Point point);
}
