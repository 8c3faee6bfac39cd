/*
 * Looks up the description, correction, error and two divider views in the container once, by
 * fixed IDs, and returns them from the base getters. Label, value and additional info are left to
 * subclasses. Any of these views may be absent from a layout, in which case its getter returns
 * null and the matching base setters skip it.
 */
package de.rendavia.mticket.view.holder;

import app.timetable.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;


public abstract class DetailFieldHolder extends BaseFieldHolder {

    private final TextView description;
    private final TextView correction;
    private final TextView error;
    private final View errorDivider;
    private final View divider;

    public DetailFieldHolder(final ViewGroup container) {
        super(container);
        this.description = container.findViewById(R.id.tickeos_layout_field_description);
        this.correction = container.findViewById(R.id.tickeos_layout_field_correction);
        this.error = container.findViewById(R.id.tickeos_layout_field_error);
        // Renaming must come after the lookup, because later searches by the layout ID no longer
        // find these views. The generated IDs keep copies of the same layout in one hierarchy
        // apart.
        if (error != null) {
            // instead of using an own View ID, use a fresh ID for the errorText
            error.setId(ViewCompat.generateViewId());
        }
        if (correction != null) {
            // instead of using an own View ID, use a fresh ID for the correction text
            correction.setId(ViewCompat.generateViewId());
        }
        // The dividers keep their layout IDs; the base class hides the plain divider while the
        // error and its divider are shown.
        this.errorDivider = container.findViewById(R.id.tickeos_layout_field_error_divider);
        this.divider = container.findViewById(R.id.tickeos_layout_field_divider);
    }

    @Override
    public final TextView getDescriptionView() {
        return description;
    }

    @Override
    public final TextView getCorrectionView() {
        return correction;
    }

    @Override
    public final TextView getErrorView() {
        return error;
    }

    @Override
    public final View getErrorDivider() {
        return errorDivider;
    }

    @Override
    public final View getDivider() {
        return divider;
    }
}
