package de.rendavia.mticket.view;

import android.content.Context;

import java.util.List;

/**
 * The FieldHandler of a screen's form that is not a product's (customer data, payment parameters,
 * summary, ...): its blocks, and optionally a listener for every field change.
 */
public final class FormAdapter extends FieldHandler {
    public FormAdapter(Context context, List<Block> blocks) {
        this(context, blocks, null);
    }

    public FormAdapter(Context context, List<Block> blocks, FieldViewListener listener) {
        super(context, blocks, null);
        if (listener != null) {
            addListener(listener);
        }
        setup();
    }
}
