/*
 * Row click callbacks the point view holder forwards to its adapter.
 */
package de.allavan.uptrade.android.fahrinfo.view.inputview;

import app.timetable.Point;

interface PointAdapterListener {

    void onPointClick(Point point);

    boolean onPointLongClick(Point point);
}
