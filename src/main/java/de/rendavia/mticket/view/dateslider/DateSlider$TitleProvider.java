/*
 * Supplies a title string; DateSlider only stores and returns the registered instance.
 */
package de.rendavia.mticket.view.dateslider;

public interface DateSlider$TitleProvider {
    String getTitle();
}
