package de.rendavia.mticket.view.field.choice;

import android.view.View;

import de.rendavia.mticket.view.field.BaseFieldView;

/**
 * Never shows the field ("visible_if" type "never"); its value is still sent.
 */
public final class NeverVisible extends BaseFieldValidator {

    public NeverVisible(BaseFieldView fieldView) {
        super(fieldView);
    }

    @Override
    public boolean updateVisibility() {
        if (getHolder() != null) {
            getHolder().getContainer().setVisibility(View.GONE);
        }
        return false;
    }
}
