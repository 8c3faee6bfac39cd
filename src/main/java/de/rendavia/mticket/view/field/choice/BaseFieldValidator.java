package de.rendavia.mticket.view.field.choice;

import de.rendavia.mticket.view.field.BaseFieldView;
import de.rendavia.mticket.view.holder.BaseFieldHolder;

/**
 * Decides whether a field is shown (the field content's "visible_if"): updateVisibility shows or
 * hides the field's views and tells the result.
 */
public abstract class BaseFieldValidator {
    private final BaseFieldView fieldView;

    protected BaseFieldValidator(BaseFieldView fieldView) {
        this.fieldView = fieldView;
    }

    /** The views of the field; null before they are built. */
    protected final BaseFieldHolder getHolder() {
        return fieldView.getHolder();
    }

    /** @return whether the field is shown now */
    public abstract boolean updateVisibility();
}
