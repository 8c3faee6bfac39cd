package de.rendavia.mticket.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.timetable.R;
import de.rendavia.mticket.TickeosBaseFragment;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.model.product.CustomerCredit;
import de.rendavia.mticket.view.field.PersonalizationState;

import java.util.ArrayList;
import java.util.List;

/**
 * One block of a backend-defined form: an optional headline and a LayoutFieldView per attribute of
 * the block model. Fields whose type builds no view are kept (they still read and write JSON) but
 * add nothing to the layout.
 */
public class Block extends LinearLayout implements PersonalizationState {
    private final CustomerCredit model;
    private final TickeosBaseFragment fragment;
    private final List<LayoutFieldView> fields = new ArrayList<>();

    /**
     * @param disabled true to build the block's fields disabled (read-only display)
     */
    public Block(Context context, CustomerCredit model, TickeosBaseFragment fragment, boolean disabled) {
        super(context);
        this.model = model;
        this.fragment = fragment;
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (!TextUtils.isEmpty(model.getLabel())) {
            TextView headline = (TextView) LayoutInflater.from(context).inflate(R.layout.tickeos_block_headline, this, false);
            headline.setText(model.getLabel());
            addView(headline);
        }
        if (model.getItems() != null) {
            for (Attribute attribute : model.getItems()) {
                LayoutFieldView field = new LayoutFieldView(context, fragment, attribute, this);
                fields.add(field);
                if (field.isViewAttached()) {
                    addView(field);
                }
                if (disabled && field.getViewType() != null) {
                    field.getViewType().setEnabled(false);
                }
            }
        }
    }

    public CustomerCredit getModel() {
        return model;
    }

    /** The fragment whose form this block is part of; null when built outside a screen. */
    public TickeosBaseFragment getFragment() {
        return fragment;
    }

    public List<LayoutFieldView> getFields() {
        return fields;
    }

    /** The block's field of that name, or null. */
    public LayoutFieldView findField(String name) {
        for (LayoutFieldView field : fields) {
            if (name.equals(field.getModel().getName())) {
                return field;
            }
        }
        return null;
    }

    /** Null when the block has no personalization fields. */
    public PersonalizationState getPersonalizationState() {
        for (LayoutFieldView field : fields) {
            if ("personalization".equals(field.getModel().getCategory())) {
                return this;
            }
        }
        return null;
    }

    @Override
    public boolean isComplete() {
        for (LayoutFieldView field : fields) {
            if ("personalization".equals(field.getModel().getCategory()) && field.isRequired()
                    && field.getViewType() != null && TextUtils.isEmpty(field.getViewType().getValue())) {
                return false;
            }
        }
        return true;
    }
}
