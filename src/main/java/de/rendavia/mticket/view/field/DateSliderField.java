package de.rendavia.mticket.view.field;

/**
 * A field that picks a date with a DateSlider; the product screen sets the slider's title to the
 * price answer's custom message.
 */
public interface DateSliderField {
    void setTitle(String title);
}
