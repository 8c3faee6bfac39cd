/*
 * Adds per-keystroke validation to the auto-complete layout. While attached to a window it watches
 * the inner field's text. On each change it asks the subclass's isValid and reports the result,
 * with the full text, to the validation listener.
 */
package de.rendavia.mticket.view.edittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

public abstract class ValidatingAutoCompleteLayout extends AutoCompleteLayout implements TextWatcher {

    protected ValidationListener validationListener;

    public ValidatingAutoCompleteLayout(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The watcher is added on attach and removed on detach, so a detached layout stops
        // reporting and reattaching does not stack duplicate watchers.
        getAutoCompleteView().addTextChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getAutoCompleteView().removeTextChangedListener(this);
    }

    public final void setValidationListener(ValidationListener validationListener) {
        this.validationListener = validationListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With no listener set, isValid is never called and changes go unreported.
        if (validationListener != null && s != null) {
            if (isValid(s)) {
                validationListener.onValid(s.toString());
            } else {
                validationListener.onInvalid(s.toString());
            }
        }
    }

    /**
     * Receives the field's complete current text, not just the changed range.
     */
    protected abstract boolean isValid(CharSequence s);

    @Override
    public void afterTextChanged(Editable s) {
        // Do nothing
    }
}
