package de.rendavia.mticket.view.field;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.timetable.R;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.holder.BaseFieldHolder;
import de.rendavia.mticket.view.holder.TextInputHolder;

/**
 * A field shown as its label and value, which the user can't change; its value is sent back as
 * it came. Hidden fields ("hidden" in the content) only send their value.
 */
public class DefaultFieldView extends BaseFieldView {

    public DefaultFieldView(LayoutFieldView layoutField) {
        super(layoutField, false);
    }

    @Override
    protected BaseFieldHolder createView(LayoutInflater inflater, Attribute attribute) {
        TextInputHolder holder = new TextInputHolder((ViewGroup) inflater.inflate(R.layout.tickeos_layoutfield_default, getLayoutField(), false));
        holder.setLabelText(attribute.getLabel());
        holder.getValueView().setEnabled(false);
        if (isHidden()) {
            holder.getContainer().setVisibility(View.GONE);
        }
        return holder;
    }
}
