package de.rendavia.mticket.view.fieldtype;

import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.field.*;

/**
 * Type "product": a product in the cart, shown with its price; opens the product or removes it.
 */
public final class ProductFieldType extends FieldTypeFactory {

    public ProductFieldType(LayoutFieldView ownerView) {
        super(ownerView);
    }

    @Override
    public BaseFieldView createViewType(Attribute m) {
        return new CartProductFieldView(getOwner());
    }
}
