package app.timetable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

/**
 * One row of an adjustment or settings list. Rows with an item show its name and current value;
 * a tap on an enabled row calls {@link #onClick()}.
 */
public abstract class AdjustmentView implements View.OnClickListener {
    protected final Context context;
    private String hint = "";
    private boolean enabled = true;

    protected AdjustmentView(Context context) {
        this.context = context;
    }

    /**
     * @return the item this row edits, or null for rows without one (headers, sections).
     */
    public AdjustmentItem getItem() {
        return null;
    }

    /** Shows the hint under the row's summary. */
    public final void configure(LocalizedText hint) {
        this.hint = hint.getText();
    }

    /** A condition names a feature; while it is off the row can't be changed. */
    public final void configure(String condition) {
        enabled = condition == null || ResourceCache.getInstance().isFeatureEnabled(condition);
    }

    public boolean isEnabled() {
        return enabled;
    }

    protected abstract CharSequence getTitle();

    protected CharSequence getSummary() {
        AdjustmentItem item = getItem();
        return item == null ? null : item.getDescription();
    }

    /** The checkbox state, or null for rows without a checkbox. */
    protected Boolean getChecked() {
        return null;
    }

    public View getView(ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.row_adjustment, parent, false);
        ((TextView) row.findViewById(R.id.tv_name)).setText(getTitle());
        TextView summary = row.findViewById(R.id.tv_content);
        CharSequence text = getSummary();
        if (hint.length() > 0) {
            text = text == null || text.length() == 0 ? hint : text + "\n" + hint;
        }
        summary.setText(text);
        summary.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        CheckBox check = row.findViewById(R.id.chk_value);
        Boolean checked = getChecked();
        check.setVisibility(checked == null ? View.GONE : View.VISIBLE);
        check.setChecked(checked != null && checked);
        row.setEnabled(isEnabled());
        if (isEnabled()) {
            row.setOnClickListener(this);
        }
        return row;
    }

    @Override
    public final void onClick(View v) {
        onClick();
    }

    protected void onClick() {
    }
}
