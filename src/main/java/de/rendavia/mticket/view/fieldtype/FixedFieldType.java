package de.rendavia.mticket.view.fieldtype;

import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.field.*;

/**
 * Type "fixed": a value the backend sets, shown with its label and sent back unchanged.
 */
public final class FixedFieldType extends FieldTypeFactory {

    public FixedFieldType(LayoutFieldView ownerView) {
        super(ownerView);
    }

    @Override
    public BaseFieldView createViewType(Attribute m) {
        return new DefaultFieldView(getOwner());
    }
}
