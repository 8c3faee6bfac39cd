package de.rendavia.mticket.view.field;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.timetable.DrawableRes;
import app.timetable.IdRes;
import app.timetable.LayoutRes;
import app.timetable.StringRes;

import de.rendavia.gson.JsonObject;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.holder.BaseFieldHolder;
import de.rendavia.mticket.view.holder.BasicFieldHolder;

/**
 * Fixed action row with a set icon and label. Tapping it asks the field handler to open the
 * contact picker. It adds nothing to the submitted JSON.
 */
public final class ViewTypeFillWithContact extends BaseFieldView {

    private ImageView mIcon;
    private TextView  mLabel;

    public ViewTypeFillWithContact(LayoutFieldView parentView) {
        super(parentView);
    }

    @Override
    protected final BaseFieldHolder createView(LayoutInflater inflater, Attribute attribute) {

        // Reuses the icon display layout but binds it with a BasicFieldHolder instead of a text
        // holder.
        View container = inflater.inflate(LayoutRes.tickeos_layoutfield_display_icon, getParentView(), false);
        mIcon = container.findViewById(IdRes.img_icon);
        mIcon.setImageResource(DrawableRes.tickeos_ic_fillwithcontactdata);
        mLabel = container.findViewById(IdRes.tickeos_layout_field_label);
        mLabel.setText(StringRes.tickeos_fillwithcontact);
        return new BasicFieldHolder((ViewGroup) container);
    }

    @Override
    protected final void onViewClick(BaseFieldHolder holder) {
        getFieldHandler().showContactPicker();
    }

    @Override
    public final void putJsonValue(JsonObject json, boolean ignoreLocalErrors, boolean saveFavourites) {
        // does not do anything
    }
}
