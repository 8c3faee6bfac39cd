/*
 * History list of connections: fetchItems reads the ConnectionStore history in the background, and
 * showResults refills the list shared with the TimetableAdapter, then refreshes the PointStore.
 * Row taps and long presses come in through TimetableRowListener and go to the TimetableListener
 * set with setListener.
 */
package de.allavan.uptrade.android.fahrinfo.view.inputview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import app.timetable.Connection;
import app.timetable.ConnectionStore;
import app.timetable.PointStore;

import java.util.List;

public class TimetableHistoryListView extends HistoryListView<Connection> implements TimetableRowListener {
    private static final String TAG = TimetableHistoryListView.class.getSimpleName();

    private TimetableAdapter adapter;

    private TimetableListener listener;
    /**
     * Both fields get the same listener in setListener; the click handlers read only this one.
     */
    private TimetableListener secondaryListener;

    public TimetableHistoryListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public TimetableHistoryListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TimetableHistoryListView(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setEmptyText(getContext().getText(R.string.empty_history_connection));
    }

    public void setListener(TimetableListener listener) {
        this.listener = listener;
        secondaryListener = listener;
    }

    @Override
    protected final RecyclerView.Adapter createAdapter() {
        // Called from the superclass constructor, before this class's field initializers run, so
        // the adapter field must stay without an initializer.
        adapter = new TimetableAdapter(getList(), this);
        return adapter;
    }

    @Override
    protected final List<Connection> fetchItems() {
        return ConnectionStore.getInstance().getHistory();
    }

    @Override
    protected final void showResults(final List<Connection> connections) {
        List<Connection> list = getList();
        list.clear();
        list.addAll(connections);
        adapter.notifyDataSetChanged();

        // Runs on the UI thread, after the connection rows have been updated.
        PointStore.getInstance().refresh();
    }

    @Override
    public final void onClick(final Connection connection) {
        if (secondaryListener != null) {
            secondaryListener.onTimetableClick(connection);
        }
    }

    @Override
    public final boolean onLongClick(final Connection connection) {
        if (secondaryListener != null) {
            return secondaryListener.onTimetableLongClick(connection);
        }
        // No listener means the long press is not consumed.
        return false;
    }
}
