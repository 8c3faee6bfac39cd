/*
 * Shows the validated field only while a value in another field of the same block, found by
 * fieldKey, matches the pattern; otherwise it hides the field and clears its error. The validator
 * registers as a listener on that target field, so each change resets the held value and updates
 * its state.
 */
package de.rendavia.mticket.view.field.choice;

import android.view.View;

import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.FieldViewListener;
import de.rendavia.mticket.view.field.BaseFieldView;

import java.util.regex.Pattern;

public final class PatternValidator extends BaseFieldValidator implements FieldViewListener {

    private Pattern         pattern;
    private String          fieldKey;
    private LayoutFieldView target;

    public PatternValidator(BaseFieldView fieldView, Pattern pattern, String fieldKey) {
        super(fieldView);
        this.pattern = pattern;
        this.fieldKey = fieldKey;

        // The lookup happens once, at construction. If no field has this key, nothing is listened
        // to and updateVisibility always hides the field.
        target = fieldView.getLayoutField().getBlock().findField(this.fieldKey);
        if (target != null) {
            target.addListener(this);
        }
    }

    @Override
    public final boolean updateVisibility() {
        int visibility = View.GONE;
        String target=null;
        if(this.target != null) {
            target = this.target.getViewType().getValue();
            // find() matches anywhere in the value, so the pattern "\\d" accepts "abc1".
            if (target != null && pattern.matcher(target).find()) {
                visibility = View.VISIBLE;
            }
        }
        getHolder().getContainer().setVisibility(visibility);
        // Clearing the error on hide keeps a stale message from showing when the field becomes
        // visible again.
        if (visibility == View.GONE) {
            getHolder().setErrorText(null);
        }
        return visibility == View.VISIBLE;
    }

    @Override
    public final void onFieldChanged(LayoutFieldView field) {
        // Any change to the target discards the value entered here, even when visibility stays the
        // same.
        getHolder().resetValue();
        getHolder().updateState(true, null);
    }

}
