package de.rendavia.mticket.fragment.location;

import android.view.View;
import android.widget.TextView;

/**
 * Holder fuer die Labels der Kategorien in der Orts-Sortierliste.
 */
final class CategoryHolder {
    final LocationAdapter adapter;
    public final TextView label;

    /**
     * Konstruktor.
     *
     * @param adapter der LocationAdapter
     * @param view    das mit dem Holder assoziierte Element
     */
    public CategoryHolder(final LocationAdapter adapter, final View view) {
        this.adapter = adapter;
        // The inflated category layout must itself be a TextView.
        label = (TextView) view;
    }

}
