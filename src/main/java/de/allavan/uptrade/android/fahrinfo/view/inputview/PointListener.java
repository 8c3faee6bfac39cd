/*
 * Receives point row taps and long presses from PointHistoryListView.
 */
package de.allavan.uptrade.android.fahrinfo.view.inputview;

import app.timetable.Point;

public interface PointListener {

    void onPointClick(Point point);

    boolean onPointLongClick(Point point);
}
