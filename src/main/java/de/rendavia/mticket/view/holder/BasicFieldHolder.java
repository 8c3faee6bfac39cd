/*
 * A detail holder with no label, value or additional-info views, so the base setters for those do
 * nothing. The description, correction, error and divider views are still looked up in the
 * container.
 */
package de.rendavia.mticket.view.holder;

import android.view.ViewGroup;
import android.widget.TextView;

public final class BasicFieldHolder extends DetailFieldHolder {
    public BasicFieldHolder(ViewGroup container) {
        super(container);
    }

    @Override
    public TextView getLabelView() {
        return null;
    }

    @Override
    public TextView getValueView() {
        return null;
    }

    @Override
    public TextView getAdditionalInfo() {
        return null;
    }
}
