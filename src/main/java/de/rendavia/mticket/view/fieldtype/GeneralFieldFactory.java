/*
 * Picks the input field view for a general product attribute from its content's "type" value, with
 * some types refined by further keys: choice fields whose ticket_role is "customer_university" get
 * UniversityChoiceFieldView, and checkboxes with a "url" key get CheckboxUrlFieldView. The base
 * FieldTypeFactory constructor calls createViewType once, after it has stored the owner, so
 * getOwner is already set here. Unknown types fall back to DefaultFieldView.
 */
package de.rendavia.mticket.view.fieldtype;

import com.google.gson.JsonElement;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.field.BaseFieldView;
import de.rendavia.mticket.view.field.CheckboxFieldView;
import de.rendavia.mticket.view.field.CheckboxUrlFieldView;
import de.rendavia.mticket.view.field.ChoiceFieldView;
import de.rendavia.mticket.view.field.DateNumberField;
import de.rendavia.mticket.view.field.DefaultFieldView;
import de.rendavia.mticket.view.field.NumberFieldView;
import de.rendavia.mticket.view.field.PasswordFieldView;
import de.rendavia.mticket.view.field.PhotoFieldView;
import de.rendavia.mticket.view.field.TextFieldView;
import de.rendavia.mticket.view.field.UniversityChoiceFieldView;
import de.rendavia.mticket.view.field.ViewTypeDisplayIcon;
import de.rendavia.mticket.view.field.ViewTypeFillWithContact;

public class GeneralFieldFactory extends FieldTypeFactory {

    public GeneralFieldFactory(LayoutFieldView ownerView) {
        super(ownerView);
    }

    @Override
    public BaseFieldView createViewType(Attribute m) {

        BaseFieldView viewType;

        final String type = m.getContent().get("type").getAsString();

        if (type == null) {
            viewType = new DefaultFieldView(getOwner());
        } else if (type.equals("text")) {
            viewType = new TextFieldView(getOwner());
        } else if (type.equals("date")) {
            viewType = new DateNumberField(getOwner());
        } else if (type.equals("choice") || type.equals("multichoice")) {

            // ticket_role is optional; its string is compared only when
            // GsonProvider.isNullOrJsonNull reports it present, so a choice without a role becomes
            // a ChoiceFieldView.
            final JsonElement ticketRole = m.getContent().get("ticket_role");
            if (!GsonProvider.isNullOrJsonNull(ticketRole) && "customer_university".equals(ticketRole.getAsString())) {
                viewType = new UniversityChoiceFieldView(getOwner());
            } else {
                viewType = new ChoiceFieldView(getOwner());
            }

        } else if (type.equals("number")) {
            viewType = new NumberFieldView(getOwner());
        } else if (type.equals("checkbox_url")) {
            // Every checkbox variant calls BackendManager.sync() before its view is
            // constructed. Keep that order when adding checkbox types.
            BackendManager.sync();
            viewType = new CheckboxUrlFieldView(getOwner());
        } else if (type.equals("checkbox")) {
            // A "checkbox" that carries a "url" key gets the same view as "checkbox_url".
            if (m.getContent().has("url")) {
                BackendManager.sync();
                viewType = new CheckboxUrlFieldView(getOwner());
            } else {
                BackendManager.sync();
                viewType = new CheckboxFieldView(getOwner());
            }
        } else if (type.equals("password")) {
            viewType = new PasswordFieldView(getOwner());
        } else if (type.equals("_android_profileimage")) {
            // The "_android_profileimage" type and "photo" both map to PhotoFieldView.
            viewType = new PhotoFieldView(getOwner());
        } else if (type.equals("photo")) {
            viewType = new PhotoFieldView(getOwner());
        } else if (type.equals("display_icon")) {
            viewType = new ViewTypeDisplayIcon(getOwner());
        } else if (type.equals("fill_with_contact_data")) {
            viewType = new ViewTypeFillWithContact(getOwner());
        } else {
            viewType = new DefaultFieldView(getOwner());
        }

        // Each branch assigns viewType once, so a single view is created per call.
        return viewType;
    }
}
