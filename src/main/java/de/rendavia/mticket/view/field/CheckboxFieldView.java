/*
 * Maps a stored text value to a checkbox state and back: isChecked reads "true" (any case) or "1"
 * as checked, setHolderValue shows that state, onClick stores the flipped state as "true" or
 * "false", and putJsonValue sends it as a JSON boolean.
 */
package de.rendavia.mticket.view.field;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import app.timetable.R;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.holder.BaseFieldHolder;
import de.rendavia.mticket.view.holder.CheckBoxHolder;

/**
 * A checkbox; its value is "true" or "false" and it is sent as a JSON boolean. A tap on the row
 * toggles it. A required checkbox must be checked.
 */
public class CheckboxFieldView extends BaseFieldView implements View.OnClickListener {

    public CheckboxFieldView(LayoutFieldView layoutField) {
        // Passing clickable false means the base class attaches no row listener; taps reach
        // onClick through the holder, which is given this view.
        super(layoutField, false);
    }

    @Override
    protected BaseFieldHolder createView(LayoutInflater inflater, Attribute attribute) {
        CheckBoxHolder holder = new CheckBoxHolder((ViewGroup) inflater.inflate(R.layout.tickeos_layoutfield_checkbox, getLayoutField(), false), this);
        holder.setLabelText(attribute.getLabel());
        return holder;
    }

    public final boolean isChecked() {
        return "true".equalsIgnoreCase(getValue()) || "1".equals(getValue());
    }

    @Override
    protected void setHolderValue(BaseFieldHolder holder, String value, int state) {
        ((CheckBoxHolder) holder).setChecked("true".equalsIgnoreCase(value) || "1".equals(value));
        updateState(holder, value, state);
    }

    @Override
    public void onClick(View v) {
        if (isChangeable()) {
            // setValue also notifies the listeners; with a null value isChecked is false, so the
            // first tap stores "true".
            setValue(String.valueOf(!isChecked()));
            clearError();
        }
    }

    @Override
    protected void onEnabledChanged(boolean isEnabled) {
        if (getHolder() != null) {
            ((CheckBoxHolder) getHolder()).setEnabled(isEnabled);
        }
    }

    @Override
    public boolean isEmpty(boolean checkRecursive) {
        // Unchecked counts as empty, so BaseFieldView.validate gives the required-field error for
        // an unchecked required box.
        return !isChecked();
    }

    @Override
    public void putJsonValue(JsonObject json, boolean ignoreLocalErrors, boolean forFavourite) {
        // Always writes a boolean, even for a null value, where isChecked yields false; unlike the
        // base method it does not consult isEmptyValue.
        putJsonValue(json, new JsonPrimitive(isChecked()));
    }
}
