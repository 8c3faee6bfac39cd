/*
 * Keeps the field's container visible and reports the field as shown.
 */
package de.rendavia.mticket.view.field.choice;

import android.view.View;

import de.rendavia.mticket.view.field.BaseFieldView;

/**
 * Always shows the field ("visible_if" type "always").
 */
public final class AlwaysVisible extends BaseFieldValidator {

    public AlwaysVisible(BaseFieldView fieldView) {
        super(fieldView);
    }

    @Override
    public boolean updateVisibility() {
        // The holder is null until the views are built; even then the result is still true.
        if (getHolder() != null) {
            getHolder().getContainer().setVisibility(View.VISIBLE);
        }
        return true;
    }
}
