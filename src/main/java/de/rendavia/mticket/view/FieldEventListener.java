package de.rendavia.mticket.view;

/**
 * A field view that reacts to events other fields of its block send (BaseFieldView.dispatchEvent).
 */
public interface FieldEventListener {
    void onEvent(FieldEvent event);
}
