/*
 * A text field for decimal numbers: it keeps the base text setup and then sets an input type that
 * brings up a numeric keyboard with a decimal separator.
 */
package de.rendavia.mticket.view.field;

import android.text.InputType;

import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.holder.TextInputHolder;

/**
 * A text field for numbers with decimals (amounts).
 */
public final class NumberFieldView extends TextFieldView {

    public NumberFieldView(LayoutFieldView layoutField) {
        super(layoutField);
    }

    @Override
    protected void configureInput(TextInputHolder holder) {
        super.configureInput(holder);
        // This runs after super.configureInput, so it replaces whatever input type the base set.
        holder.setValueInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
}
