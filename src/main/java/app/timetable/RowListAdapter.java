/*
 * Backs a RecyclerView with its own list of items shown in row_tt2_item rows. setItems replaces
 * the list and rebinds every row, onCreateViewHolder inflates a row whose Row looks up the four
 * views once, and onBindViewHolder hands the item to the subclass's bind and routes a tap on the
 * whole row to onItemClick, which does nothing unless overridden.
 */
package app.timetable;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the trip, leg, surroundings, station map and route lists (row_tt2_item: icon, title,
 * description, map button). Subclasses fill a row and take its clicks.
 */
public abstract class RowListAdapter<T> extends RecyclerView.Adapter<RowListAdapter.Row> {

    /**
     * Its views are looked up once per inflated row and reused each time the row is bound to
     * another item.
     */
    public static final class Row extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;
        public final TextView description;
        public final ImageButton map;

        Row(View view) {
            super(view);
            icon = view.findViewById(R.id.img_icon);
            title = view.findViewById(R.id.tv_title);
            description = view.findViewById(R.id.tv_description);
            map = view.findViewById(R.id.btn_map);
        }
    }

    private final List<T> items = new ArrayList<T>();

    /**
     * Copies the given items, so later changes to the caller's list reach the adapter only through
     * another setItems; every row is rebound, since notifyDataSetChanged names no positions.
     */
    public final void setItems(List<? extends T> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public final T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tt2_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Row row, int position) {
        // The listener captures the item rather than the position, so a tap reports the item this
        // row was bound to; the map button gets no listener here, which leaves it to bind.
        final T item = items.get(position);
        bind(row, item);
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
            }
        });
    }

    protected abstract void bind(Row row, T item);

    /**
     * Empty by default, so rows of subclasses that don't override it ignore taps.
     */
    protected void onItemClick(T item) {
    }
}
