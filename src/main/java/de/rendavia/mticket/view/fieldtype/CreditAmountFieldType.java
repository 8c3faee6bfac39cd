package de.rendavia.mticket.view.fieldtype;

import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.field.*;

/**
 * Type "credit_amount": the amount of a customer credit to use, entered as a number.
 */
public final class CreditAmountFieldType extends FieldTypeFactory {

    public CreditAmountFieldType(LayoutFieldView ownerView) {
        super(ownerView);
    }

    @Override
    public BaseFieldView createViewType(Attribute m) {
        return new NumberFieldView(getOwner());
    }
}
