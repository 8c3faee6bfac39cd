package de.rendavia.mticket.view.field;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.product.TicketProductDao;
import de.rendavia.mticket.view.FieldZoneListener;
import de.rendavia.mticket.view.LayoutFieldView;

/**
 * A sub-product field with "selection_mode" "single": one of the products its choices name (keys
 * are product ids). The chosen product goes to the form's zone field (ProductFieldHandler wires
 * it), which fits its zones to the product.
 */
public class ZoneViewType extends ChoiceFieldView {
    private FieldZoneListener zoneListener;

    public ZoneViewType(LayoutFieldView layoutField) {
        super(layoutField);
    }

    public final void setZoneListener(FieldZoneListener zoneListener) {
        this.zoneListener = zoneListener;
    }

    @Override
    public void applyValue() {
        super.applyValue();
        String value = getStoredValue();
        if (zoneListener != null && value != null && !value.isEmpty()) {
            String first = value.split(",")[0];
            TicketProductDao dao = new TicketProductDao(getContext(), DatabaseProvider.getInstance(getContext()));
            zoneListener.onZoneSelected(dao.findProduct(new ProductIdentifier(first)));
        }
    }
}
