package de.rendavia.mticket.view.field;

import android.text.InputType;

import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.holder.TextInputHolder;

/**
 * A text field for whole numbers (payment data such as a card's security code).
 */
public final class SimpleNumberFieldView extends TextFieldView {

    public SimpleNumberFieldView(LayoutFieldView layoutField) {
        super(layoutField);
    }

    @Override
    protected void configureInput(TextInputHolder holder) {
        super.configureInput(holder);
        holder.setValueInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
