package de.rendavia.mticket.view.field;

import de.rendavia.mticket.view.FieldHandler;

/**
 * A field view with nested fields of its own (sub-products): listeners of the field also listen to
 * them.
 */
public interface ListenableViewType {
    FieldHandler getFieldHandler();
}
