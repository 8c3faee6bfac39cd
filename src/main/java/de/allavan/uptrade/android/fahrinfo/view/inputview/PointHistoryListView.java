/*
 * History list of points: fetchItems reads from the PointStore, passing the optional point type,
 * and showResults refills the shared list the PointAdapter holds. Row clicks arrive through
 * PointRowListener and are passed to the PointListener, if one is set.
 */
package de.allavan.uptrade.android.fahrinfo.view.inputview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import app.timetable.Point;
import app.timetable.PointStore;

import java.util.List;

public class PointHistoryListView extends HistoryListView<Point> implements PointRowListener {
    private static final String TAG = PointHistoryListView.class.getSimpleName();

    private PointAdapter adapter;

    private PointListener listener;

    /**
     * May be null and is passed as is to getPoints; it is read when a load runs, so a change takes
     * effect only on the next load, such as the one started on attach.
     */
    private Integer pointType;

    public PointHistoryListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public PointHistoryListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PointHistoryListView(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setEmptyText(getContext().getText(R.string.empty_history_points));
    }

    public void setListener(PointListener listener) {
        this.listener = listener;
    }

    @Override
    protected final RecyclerView.Adapter createAdapter() {
        // Runs during the superclass constructor; the adapter and this view share the same list
        // object.
        adapter = new PointAdapter(getList(), this);
        return adapter;
    }

    @Override
    protected final List<Point> fetchItems() {
        return PointStore.getInstance().getPoints(null, pointType);
    }

    @Override
    protected final void showResults(final List<Point> points) {
        List<Point> list = getList();
        list.clear();
        list.addAll(points);
        // A full refresh, since the whole list content was replaced.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onClick(final Point point) {
        if (listener != null) {
            listener.onPointClick(point);
        }
    }

    @Override
    public final boolean onLongClick(final Point point) {
        // Without a listener the long press is reported as not consumed.
        return listener != null && listener.onPointLongClick(point);
    }

    public void setPointType(Integer type) {
        this.pointType = type;
    }
}
