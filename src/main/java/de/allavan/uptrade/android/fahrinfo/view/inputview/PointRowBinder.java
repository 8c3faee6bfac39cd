package de.allavan.uptrade.android.fahrinfo.view.inputview;

import app.timetable.Point;

/**
 * This class is an interface for viewholder classes.
 * It will be implemented by the viewholder
 */
interface PointRowBinder {

    /**
     * PointAdapter calls this on every bind. Implementations must reset all row state, because
     * holders are recycled.
     */
    void bind(PointAdapterListener listener, Point point);
}
