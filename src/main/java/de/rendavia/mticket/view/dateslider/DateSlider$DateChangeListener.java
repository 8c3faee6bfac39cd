/*
 * Callback that DateSlider.notifyListener invokes with a date, only when a listener is registered.
 */
package de.rendavia.mticket.view.dateslider;

import java.util.Calendar;

public interface DateSlider$DateChangeListener {
    void onDateChanged(Calendar date);
}
