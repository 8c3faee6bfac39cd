/*
 * Binds the label, text-input wrapper, editable value and additional-info views of a text field in
 * the container. The shared description, correction, error and divider views come from the parent
 * class.
 */
package de.rendavia.mticket.view.holder;

import app.timetable.R;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.google.android.material.textfield.TextInputLayout;


public final class TextInputHolder extends DetailFieldHolder {

    private final TextView label;
    private final TextInputLayout inputLayout;
    private final TextView value;
    private final TextView additionalInfo;

    public TextInputHolder(final ViewGroup container) {
        super(container);
        label = container.findViewById(R.id.tickeos_layout_field_label);
        inputLayout = container.findViewById(R.id.tickeos_layout_field_textinputlayout);
        value = container.findViewById(R.id.tickeos_layout_field_value);
        // The lookup by layout ID must happen before renaming. A generated ID keeps copies of this
        // field in one hierarchy from sharing an ID, which the view system uses to save and
        // restore text.
        if (value != null) {
            // instead of using an own View ID, use a fresh ID for the editText
            value.setId(ViewCompat.generateViewId());
        }
        additionalInfo = container.findViewById(R.id.tickeos_layout_field_additional_info);
    }

    @Override
    public TextView getLabelView() {
        return label;
    }

    /**
     * May return null if the inflated layout has no text-input wrapper.
     */
    public TextInputLayout getInputLayout() {
        return inputLayout;
    }

    @Override
    public TextView getValueView() {
        return value;
    }

    @Override
    public TextView getAdditionalInfo() {
        return additionalInfo;
    }
}
