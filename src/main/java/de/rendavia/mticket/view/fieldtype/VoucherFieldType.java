package de.rendavia.mticket.view.fieldtype;

import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.field.*;

/**
 * Type "voucher": a voucher in the cart ("cart_voucher"), or the field to redeem one.
 */
public final class VoucherFieldType extends FieldTypeFactory {

    public VoucherFieldType(LayoutFieldView ownerView) {
        super(ownerView);
    }

    @Override
    public BaseFieldView createViewType(Attribute m) {
        String type = m.getContent().has("type") ? m.getContent().get("type").getAsString() : "";
        // A voucher already in the cart, or the field that redeems a new one.
        if ("cart_voucher".equals(type)) {
            return new CartVoucherFieldView(getOwner());
        }
        return new VoucherFieldView(getOwner());
    }
}
