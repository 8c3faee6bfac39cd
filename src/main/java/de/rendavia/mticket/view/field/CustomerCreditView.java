package de.rendavia.mticket.view.field;

import android.view.LayoutInflater;

import java.math.BigDecimal;

import de.rendavia.mticket.common.PriceFormatter;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.holder.BaseFieldHolder;

/**
 * A customer credit the purchase can use: a checkbox labelled with the credit's name and the
 * amount it covers (content "amount" and "currency").
 */
public final class CustomerCreditView extends CheckboxFieldView {

    public CustomerCreditView(LayoutFieldView layoutField) {
        super(layoutField);
    }

    @Override
    protected BaseFieldHolder createView(LayoutInflater inflater, Attribute attribute) {
        BaseFieldHolder holder = super.createView(inflater, attribute);
        if (attribute.getContent().has("amount")) {
            BigDecimal amount = attribute.getContent().get("amount").getAsBigDecimal();
            String currency = attribute.getContent().has("currency") ? attribute.getContent().get("currency").getAsString() : null;
            holder.setLabelText(attribute.getLabel() + " (" + PriceFormatter.format(amount, currency) + ")");
        }
        return holder;
    }
}
