/*
 * Maps the "type" value of a display attribute's content to a display view, falling back to
 * DefaultFieldView for unknown or missing types. The base factory constructor calls this method
 * once, after storing the owner, and keeps the result as the view type.
 */
package de.rendavia.mticket.view.fieldtype;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.field.BaseFieldView;
import de.rendavia.mticket.view.field.DefaultFieldView;
import de.rendavia.mticket.view.field.HeadlineFieldView;
import de.rendavia.mticket.view.field.ImageFieldView;
import de.rendavia.mticket.view.field.SummaryFieldView;
import de.rendavia.mticket.view.field.ViewTypeDisplayLink;
import de.rendavia.mticket.view.field.ViewTypeDisplayText;

public final class DisplayFieldFactory extends FieldTypeFactory {

    public DisplayFieldFactory(LayoutFieldView ownerView) {
        super(ownerView);
    }

    @Override
    public final BaseFieldView createViewType(Attribute m) {
        // Stays empty when the key is absent; the error is logged and the final else picks the
        // default view.
        String type = "";
        if (m.getContent().has("type")) {
            type = m.getContent().get("type").getAsString();
        } else {
            LogCat.e("FieldTypeDisplay", "Content does not contain required key \"type\"");
        }

        if ("display_text".equals(type)) {
            return new ViewTypeDisplayText(getOwner());
        } else if ("display_link".equals(type)) {
            return new ViewTypeDisplayLink(getOwner());
        } else if ("display_headline".equals(type)) {
            return new HeadlineFieldView(getOwner());
        } else if ("summary_item".equals(type) ||
                "payment_fee".equals(type)) {
            return new SummaryFieldView(getOwner());
        } else if ("image".equals(type)) {
            return new ImageFieldView(getOwner());
        } else {
            return new DefaultFieldView(getOwner());
        }
    }

}
