package de.rendavia.mticket.view.fieldtype;

import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.field.*;

/**
 * Type "origin": a place of the journey, picked in a LocationFragment from the field's
 * "autocomplete_url" or found from the device's position.
 */
public final class OriginFieldType extends FieldTypeFactory {

    public OriginFieldType(LayoutFieldView ownerView) {
        super(ownerView);
    }

    @Override
    public BaseFieldView createViewType(Attribute m) {
        return new ViewTypeLocation(getOwner());
    }
}
