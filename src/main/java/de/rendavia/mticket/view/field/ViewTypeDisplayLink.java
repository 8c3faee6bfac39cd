/*
 * Shows the attribute value as underlined label text and opens a web information screen for the
 * content's "url" key when tapped. The constructor makes the field clickable so that taps reach
 * onViewClick.
 */
package de.rendavia.mticket.view.field;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import com.google.gson.JsonObject;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.fragment.web.information.ViewInformationFragment;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.holder.BaseFieldHolder;

public final class ViewTypeDisplayLink extends ViewTypeDisplayText {

    public ViewTypeDisplayLink(LayoutFieldView parentView) {
        super(parentView);
        setClickable(true);
    }

    @Override
    protected final void bindGraphicText(BaseFieldHolder holder, Attribute attribute) {

        // Unlike the parent's isGraphic check, any non-empty value qualifies. For example, " " is
        // still underlined and sets hasGraphicText.
        if (attribute.getValue() != null && attribute.getValue().length() > 0) {
            SpannableString generalText = new SpannableString(attribute.getValue());
            // The underline spans the whole string, from 0 to its length.
            generalText.setSpan(new UnderlineSpan(), 0, generalText.length(), 0);
            holder.setLabelText(generalText);
            hasGraphicText = true;
        }
    }

    @Override
    protected final void onViewClick(BaseFieldHolder holder) {

        JsonObject json = getLayoutField().getModel().getContent();
        // A missing key only logs an error, and no screen opens.
        if (json.has("url")) {

            String url = getAttribute().getContent().get("url").getAsString();
            ViewInformationFragment viewInformationFragment = new ViewInformationFragment(url, "", (byte) 0);
            // The fragment can only be shown through a TickeosActivity, so any other context
            // throws.
            if (getContext() instanceof TickeosActivity) {
                ((TickeosActivity) getContext()).getEosFragmentManager().showFragment(viewInformationFragment, "BaseWebFragment");
            } else {
                throw new IllegalStateException("invalid context");
            }

        } else {
            LogCat.e("ViewTypeDisplayLink", "Content does not contain required key \"url\"");
        }
    }
}
