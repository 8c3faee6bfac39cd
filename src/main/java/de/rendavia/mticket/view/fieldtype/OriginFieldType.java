package de.rendavia.mticket.view.fieldtype;

import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.field.*;

/**
 * Type "origin": the start of a journey as the backend fixed it, shown with its label and sent back.
 */
public final class OriginFieldType extends FieldTypeFactory {

    public OriginFieldType(LayoutFieldView ownerView) {
        super(ownerView);
    }

    @Override
    public BaseFieldView createViewType(Attribute m) {
        return new DefaultFieldView(getOwner());
    }
}
