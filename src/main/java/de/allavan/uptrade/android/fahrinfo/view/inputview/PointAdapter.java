package de.allavan.uptrade.android.fahrinfo.view.inputview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import app.timetable.Point;

import java.util.List;

/**
 * This class is an adapter to display historical points
 *
 * @see Point
 */
public final class PointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements PointAdapterListener {

    /**
     * Receives row clicks; PointHistoryListView passes itself here.
     */
    private final PointRowListener listener; 

    /**
     * Point list
     */
    private List<Point> points; 

    /**
     * The list is kept by reference, not copied. Changes the owner makes to it appear after a
     * notify call.
     */
    public PointAdapter(final List<Point> points, final PointRowListener listener) {
        this.listener = listener;
        this.points = points;
    }

    /**
     * Called when RecyclerView needs a new ViewHolder of the given type to represent
     * an item.
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     *               an adapter position.
     * @param viewType The view type of the new View.
     *
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(ViewHolder, int)
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_history_point, parent, false);

        return new PointViewHolder(rowView);
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method updates
     * the contents of the {@link ViewHolder#itemView} to reflect the item at the given
     * position.
     * <p>
     * Note that unlike {@link android.widget.ListView}, RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the <code>position</code> parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use {@link ViewHolder#getAdapterPosition()} which will
     * have the updated adapter position.
     * <p>
     * Override {@link #onBindViewHolder(ViewHolder, int, List)} instead if Adapter can
     * handle efficient partial bind.
     *
     * @param holder The ViewHolder which should be updated to represent the contents of the
     *        item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // RecyclerView passes a position below getItemCount, which reads this same list.
        Point currentPoint = points.get(position);

        // Only holders that implement PointRowBinder receive data; any other holder keeps its
        // inflated content.
        if (holder instanceof PointRowBinder) {
            ((PointRowBinder) holder).bind(this, currentPoint);
        }
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        if (points != null) {
            return points.size();
        }
        return 0;
    }

    @Override
    public final void onPointClick(final Point point) {
        // Forwards the row-level callback to the owning list view.
        listener.onClick(point);
    }

    @Override
    public final boolean onPointLongClick(final Point point) {
        return listener.onLongClick(point);
    }
}
