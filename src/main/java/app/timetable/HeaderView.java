/*
 * Builds a non-selectable adjustment row that only displays a group title. It reuses the header
 * layout and fills its name field.
 */
package app.timetable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

/**
 * The title row of an adjustment group.
 */
public final class HeaderView extends AdjustmentView {
    private final String title;

    public HeaderView(Context context, String title) {
        super(context);
        this.title = title;
    }

    @Override
    protected CharSequence getTitle() {
        return title;
    }

    @Override
    public boolean isEnabled() {
        // Returning false keeps the header from acting as a clickable adjustment row.
        return false;
    }

    @Override
    public View getView(ViewGroup parent) {
        // The row is inflated with attachToRoot false, leaving it to the caller to add.
        View row = LayoutInflater.from(context).inflate(R.layout.row_adjustment_header, parent, false);
        ((TextView) row.findViewById(R.id.tv_name)).setText(title);
        return row;
    }
}
