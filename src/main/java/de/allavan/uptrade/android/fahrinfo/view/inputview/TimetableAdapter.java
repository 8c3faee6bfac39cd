/*
 * Adapter for the connection history list: each connection becomes a row whose layout depends on
 * whether its timetable has a via stop, and a TimetableViewHolder fills it. Row clicks come back
 * through TimetableAdapterListener and are passed on to the TimetableRowListener given at
 * construction.
 */
package de.allavan.uptrade.android.fahrinfo.view.inputview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import app.timetable.Connection;

import java.util.List;

public final class TimetableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements TimetableAdapterListener {

    private final TimetableRowListener listener;

    /**
     * The same list object the history view refills; getItemCount treats null as zero rows.
     */
    private List<Connection> connections;

    public TimetableAdapter(final List<Connection> connections, final TimetableRowListener listener) {
        this.listener = listener;
        this.connections = connections;
    }

    @Override
    public final int getItemViewType(int position) {
        // type 0 for connections with a via stop (index 2), else type 1
        return connections.get(position).getTimetable().hasVia(2) ? 0 : 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowView = inflater.inflate(R.layout.row_history_timetable, parent, false);

        // Type 0 swaps in the via layout, type 1 keeps the plain row; RecyclerView reuses holders
        // only within one view type, so a via row is only bound to a connection with a via stop.
        if (viewType == 0) {
            rowView = inflater.inflate(R.layout.row_history_timetable_via, parent, false);
        }

        return new TimetableViewHolder(rowView);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Connection currentConnection = connections.get(position);

        if (holder instanceof TimetableRowBinder) {
            ((TimetableRowBinder) holder).bind(this, currentConnection);
        }
    }

    @Override
    public final int getItemCount() {
        if (connections != null) {
            return connections.size();
        }
        return 0;
    }

    @Override
    public final void onTimetableClick(Connection connection) {
        listener.onClick(connection);
    }

    @Override
    public final boolean onTimetableLongClick(Connection connection) {
        return listener.onLongClick(connection);
    }
}
