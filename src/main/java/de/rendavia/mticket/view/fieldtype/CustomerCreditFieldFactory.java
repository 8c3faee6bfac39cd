/*
 * Chooses the field view for a customer credit attribute from the "type" value in its content:
 * "customer_credit" yields a CustomerCreditView, anything else a DefaultFieldView.
 */
package de.rendavia.mticket.view.fieldtype;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.field.BaseFieldView;
import de.rendavia.mticket.view.field.CustomerCreditView;
import de.rendavia.mticket.view.field.DefaultFieldView;

public final class CustomerCreditFieldFactory extends FieldTypeFactory {

    public CustomerCreditFieldFactory(LayoutFieldView ownerView) {
        super(ownerView);
    }

    @Override
    public final BaseFieldView createViewType(Attribute m) {
        // A missing key is logged and leaves the empty string, which matches no type and falls
        // through to the default view.
        String type = "";
        if (m.getContent().has("type")) {
            type = m.getContent().get("type").getAsString();
        } else {
            LogCat.e("FieldTypeCustomerCredit", "Content does not contain required key \"type\"");
        }

        if ("customer_credit".equals(type)) {
            return new CustomerCreditView(getOwner());
        }

        return new DefaultFieldView(getOwner());
    }

}
