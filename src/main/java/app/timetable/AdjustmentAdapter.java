/*
 * Adapts a fixed list of AdjustmentView rows to a list view. The count, item and enabled state
 * come straight from the list, and each row inflates its own view.
 */
package app.timetable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over adjustment and setting rows; each row builds its own view.
 */
public final class AdjustmentAdapter extends BaseAdapter {
    private final List<AdjustmentView> items;

    public AdjustmentAdapter(Context context, List<AdjustmentView> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdjustmentView getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, because rows carry no id of their own.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a fresh row through
        // AdjustmentView.getView.
        return items.get(position).getView(parent);
    }
}
