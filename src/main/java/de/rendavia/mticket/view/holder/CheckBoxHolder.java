/*
 * Binds a label and a checkbox found in the container, with the checkbox serving as the value
 * view. The base value setters therefore change the checkbox's own text. Checking is driven by the
 * caller through setChecked and isChecked.
 */
package de.rendavia.mticket.view.holder;

import app.timetable.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;


public final class CheckBoxHolder extends DetailFieldHolder {

    private final TextView label;
    private final CheckBox checkBox;

    public CheckBoxHolder(ViewGroup container, View.OnClickListener listener) {
        super(container);
        // Clicks are handled on the whole row, not on the checkbox itself.
        getContainer().setOnClickListener(listener);
        label = container.findViewById(R.id.tickeos_layout_field_checkbox_label);
        checkBox = container.findViewById(R.id.tickeos_layout_field_checkbox_value);
        // With state saving off, the view system does not restore the checked state, so the caller
        // must set it again with setChecked.
        checkBox.setSaveEnabled(false);
        // A non-clickable checkbox leaves the tap to the container, so the click listener passed
        // in is the only click handler.
        checkBox.setClickable(false);
    }

    @Override
    public TextView getAdditionalInfo() {
        return null;
    }

    @Override
    public TextView getValueView() {
        return checkBox;
    }

    @Override
    public TextView getLabelView() {
        return label;
    }

    public void setEnabled(boolean enabled) {
        getContainer().setEnabled(enabled);
        // Both the row and the checkbox are toggled so the row stops taking clicks and the
        // checkbox looks disabled.
        checkBox.setEnabled(enabled);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }
}
