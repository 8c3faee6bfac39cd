/*
 * Base widget for a history list: it inflates a RecyclerView with a divider and the subclass's
 * adapter, starts loading when attached to a window and cancels when detached. load runs a
 * HistoryListLoader, which calls fetchItems in the background and showResults on the UI thread;
 * subclasses hand the same items list to their adapter and refill it in showResults. Touching the
 * list hides the soft keyboard.
 */
package de.allavan.uptrade.android.fahrinfo.view.inputview;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;
import de.allavan.uptrade.android.fahrinfo.view.ListDividerDecoration;

import app.timetable.ErrorDialogs;
import app.timetable.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public abstract class HistoryListView<T> extends FrameLayout implements View.OnTouchListener {
    private static final String TAG = HistoryListView.class.getSimpleName();

    /**
     * Default view for empty list
     */
    View emptyView;

    /**
     * ProgressBar for loading items list
     */
    View progressBar;

    /**
     * Textview for empty list
     */
    TextView emptyText;

    /**
     * The running loader, or null; kept so load and detaching can cancel it before its result
     * reaches the views.
     */
    private AsyncTask<Void, Void, List<T>> loadTask;

    /**
     * Shared with the subclass adapter through getList, so showResults must change this list in
     * place rather than replace it.
     */
    private List<T> items = new ArrayList<>();

    public HistoryListView(@NonNull Context context) {
        super(context);
        initView();
    }

    public HistoryListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HistoryListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from the superclass constructor, so createAdapter executes before the subclass's own
     * field initializers; a subclass field set there must have no initializer, or it would be
     * overwritten afterwards.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_history_list, this);
        RecyclerView list = findViewById(R.id.inputview_list);
        emptyView = findViewById(R.id.inputview_list_emptyview);
        emptyText = findViewById(R.id.inputview_list_emptyview_text);
        progressBar = findViewById(R.id.progressbar);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        ListDividerDecoration divider = new ListDividerDecoration(ContextCompat.getDrawable(list.getContext(), R.drawable.list_divider_padded_thick));
        list.addItemDecoration(divider);
        list.setLayoutManager(layoutManager);
        list.setAdapter(createAdapter());
        list.setOnTouchListener(this);

        emptyText.setText(R.string.empty_history_points);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        load();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelLoad();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ErrorDialogs.hideKeyboard(getContext(), getWindowToken());
        // Returning false leaves the touch event unconsumed, so the list keeps handling it
        // normally.
        return false;
    }

    public final void load() {
        // Cancelling first means only the newest loader of this view can deliver results.
        cancelLoad();
        progressBar.setVisibility(VISIBLE);
        emptyText.setVisibility(GONE);
        loadTask = TaskExecutor.execute(new HistoryListLoader<>(this), new Void[0]);
    }

    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract List<T> fetchItems();

    protected abstract void showResults(List<T> items);

    private void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    public void setEmptyText(CharSequence text) {
        emptyText.setText(text);
    }

    public List<T> getList() {
        return items;
    }
}
