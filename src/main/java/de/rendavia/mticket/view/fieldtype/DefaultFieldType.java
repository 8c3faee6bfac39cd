package de.rendavia.mticket.view.fieldtype;

import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.field.*;

/**
 * Fields of a type without a factory of their own: label and value, shown and sent as they are.
 */
public final class DefaultFieldType extends FieldTypeFactory {

    public DefaultFieldType(LayoutFieldView ownerView) {
        super(ownerView);
    }

    @Override
    public BaseFieldView createViewType(Attribute m) {
        return new DefaultFieldView(getOwner());
    }
}
