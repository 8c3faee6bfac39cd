/*
 * A tappable row with a fixed icon and label that asks the field callback to show a contact picker
 * when clicked. It holds no value of its own, so putJsonValue adds nothing to the JSON. It reuses
 * the icon display layout but fills it from resources, not from the attribute content.
 */
package de.rendavia.mticket.view.field;

import app.timetable.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import com.google.gson.JsonObject;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.holder.BaseFieldHolder;
import de.rendavia.mticket.view.holder.BasicFieldHolder;

public final class ViewTypeFillWithContact extends BaseFieldView {

    private ImageView mIcon;
    private TextView  mLabel;

    public ViewTypeFillWithContact(LayoutFieldView parentView) {
        super(parentView);
    }

    @Override
    protected final BaseFieldHolder createView(LayoutInflater inflater, Attribute attribute) {

        View container = inflater.inflate(R.layout.tickeos_layoutfield_display_icon, getLayoutField(), false);
        mIcon = container.findViewById(R.id.img_icon);
        // The icon and label come from fixed resources, whatever the attribute contains.
        mIcon.setImageResource(R.drawable.tickeos_ic_fillwithcontactdata);
        mLabel = container.findViewById(R.id.tickeos_layout_field_label);
        mLabel.setText(R.string.tickeos_fillwithcontact);
        // The inflated root is cast to ViewGroup because the holder takes a container.
        return new BasicFieldHolder((ViewGroup) container);
    }

    @Override
    protected final void onViewClick(BaseFieldHolder holder) {
        // The picker itself and how its result is applied are left to the field callback.
        getFieldCallback().showContactPicker();
    }

    @Override
    public final void putJsonValue(JsonObject json, boolean ignoreLocalErrors, boolean saveFavourites) {
        // does not do anything
    }
}
