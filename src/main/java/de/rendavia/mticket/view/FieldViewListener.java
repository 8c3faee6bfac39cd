/*
 * Callback for views that want to hear when a layout field's value changes.
 */
package de.rendavia.mticket.view;

public interface FieldViewListener {
    void onFieldChanged(LayoutFieldView fieldView);
}
