package de.rendavia.mticket.view.field;

import android.text.InputType;

import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.holder.TextInputHolder;

/**
 * A text field for a password: hidden input with a toggle to show it.
 */
public final class PasswordFieldView extends TextFieldView {

    public PasswordFieldView(LayoutFieldView layoutField) {
        super(layoutField);
    }

    @Override
    protected void configureInput(TextInputHolder holder) {
        super.configureInput(holder);
        holder.setValueInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        holder.getValueView().setMaxLines(1);
        holder.getInputLayout().setPasswordVisibilityToggleEnabled(true);
    }
}
