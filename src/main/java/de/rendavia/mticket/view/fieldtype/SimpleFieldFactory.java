/*
 * Variant of GeneralFieldFactory that overrides its type mapping with a smaller set: text, date,
 * choice, number and checkbox, where date uses DateSliderDateField and number uses
 * SimpleNumberFieldView. A missing "type" key and every other value, including "multichoice",
 * "password" or "photo", give a DefaultFieldView. Because this override replaces the parent's
 * method, none of the parent's branches run for this factory.
 */
package de.rendavia.mticket.view.fieldtype;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.field.BaseFieldView;
import de.rendavia.mticket.view.field.CheckboxFieldView;
import de.rendavia.mticket.view.field.ChoiceFieldView;
import de.rendavia.mticket.view.field.DateSliderDateField;
import de.rendavia.mticket.view.field.DefaultFieldView;
import de.rendavia.mticket.view.field.SimpleNumberFieldView;
import de.rendavia.mticket.view.field.TextFieldView;

public final class SimpleFieldFactory extends GeneralFieldFactory {

    public SimpleFieldFactory(LayoutFieldView layoutFieldView) {
        super(layoutFieldView);
    }

    @Override
    public final BaseFieldView createViewType(Attribute model) {

        BaseFieldView viewType;

        // Unlike the parent, the key is checked first, so a missing type yields the default view
        // without reading the value.
        if (model.getContent().has("type")) {
            final String type = model.getContent().get("type").getAsString();

            if (type.equals("text")) {
                viewType = new TextFieldView(getOwner());
            } else if (type.equals("date")) {
                viewType = new DateSliderDateField(getOwner());
            } else if (type.equals("choice")) {
                viewType = new ChoiceFieldView(getOwner());
            } else if (type.equals("number")) {
                viewType = new SimpleNumberFieldView(getOwner());
            } else if (type.equals("checkbox")) {
                // sync() runs before the checkbox view is created, as in GeneralFieldFactory. A
                // checkbox with a "url" key still gets a plain CheckboxFieldView here.
                BackendManager.sync();
                viewType = new CheckboxFieldView(getOwner());
            } else {
                viewType = new DefaultFieldView(getOwner());
            }
        } else {
            viewType = new DefaultFieldView(getOwner());
        }

        return viewType;
    }
}
