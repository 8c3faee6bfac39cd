/*
 * Selects the zone view for a sub-product attribute from the "selection_mode" value in its
 * content: "single" gives a ZoneViewType, "multiple" a MultipleZoneViewType.
 */
package de.rendavia.mticket.view.fieldtype;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.field.BaseFieldView;
import de.rendavia.mticket.view.field.DefaultFieldView;
import de.rendavia.mticket.view.field.MultipleZoneViewType;
import de.rendavia.mticket.view.field.ZoneViewType;

public final class SubProductFieldFactory extends FieldTypeFactory {

    public SubProductFieldFactory(LayoutFieldView ownerView) {
        super(ownerView);
    }

    @Override
    public final BaseFieldView createViewType(Attribute m) {

        BaseFieldView viewType;

        final String selectionMode =
                m.getContent().get("selection_mode").getAsString();

        if ("single".equals(selectionMode)) {
            viewType = new ZoneViewType(getOwner());
        } else if ("multiple".equals(selectionMode)) {
            viewType = new MultipleZoneViewType(getOwner());
        } else {
            // Any other mode, null included, is logged with its value and shown as a
            // DefaultFieldView; matching is case-sensitive, so "Single" lands here too.
            LogCat.e("FieldTypeSubProduct",
                    "createViewType: invalid view type: " + selectionMode);
            viewType = new DefaultFieldView(getOwner());
        }

        return viewType;
    }
}
