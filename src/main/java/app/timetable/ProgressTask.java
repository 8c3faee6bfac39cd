package app.timetable;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Controls an input made of steps (a point selector and the group's tab): binds them to the
 * screen, shows the request time and progress, and offers the menu of time dialog, adjustments,
 * reset and auto refresh. A submitted input ends in {@link #onResult(boolean)}.
 */
public abstract class ProgressTask implements View.OnClickListener {
    private final Context context;
    private final List<ProgressStep> steps = new ArrayList<>();
    private DataCache cache;
    private AdjustmentValues adjustments;
    private AdjustmentSchema schema;
    private boolean hasTime;
    private boolean fixedTime;
    private long time;
    private boolean refreshing;
    private boolean searching;
    private boolean autoRefresh = true;
    private View view;

    protected ProgressTask(Context context) {
        this.context = context;
    }

    protected final Context getContext() {
        return context;
    }

    public final void setDataCache(DataCache cache) {
        this.cache = cache;
    }

    public final void setSteps(List<ProgressStep> steps) {
        this.steps.clear();
        this.steps.addAll(steps);
        for (ProgressStep step : steps) {
            step.task = this;
        }
        for (ProgressStep step : steps) {
            if (step instanceof PointTab) {
                autoRefresh = AppSettings.getInstance().getPreferences()
                        .getBoolean(((PointTab) step).getKey() + ".auto_refresh", true);
            }
        }
    }

    /** Without a schema the adjustments entry is not offered. */
    public final void setAdjustment(AdjustmentValues adjustments, AdjustmentSchema schema) {
        this.adjustments = adjustments;
        this.schema = schema;
    }

    public final AdjustmentValues getAdjustments() {
        return adjustments;
    }

    /**
     * @param fixed true for a chosen time, false while it follows the clock
     */
    public final void setTime(boolean fixed, long millis) {
        this.hasTime = true;
        this.fixedTime = fixed;
        this.time = millis;
        updateView();
    }

    public final void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        updateView();
    }

    public final void setSearching(boolean searching) {
        this.searching = searching;
        updateView();
    }

    /** Prepares the steps; the input starts empty once its view is attached. */
    public final void init() {
        for (ProgressStep step : steps) {
            step.init();
        }
    }

    public final void attachView(View root) {
        view = root;
        for (ProgressStep step : steps) {
            step.attachView(root);
        }
        TextView timeView = root.findViewById(R.id.tv_input_time);
        if (timeView != null) {
            timeView.setOnClickListener(this);
        }
        updateView();
        onStart();
    }

    public final void detachView(View root) {
        for (ProgressStep step : steps) {
            step.detachView(root);
        }
        view = null;
    }

    private void updateView() {
        if (view == null) {
            return;
        }
        View progress = view.findViewById(R.id.progressbar);
        if (progress != null) {
            progress.setVisibility(refreshing || searching ? View.VISIBLE : View.GONE);
        }
        TextView timeView = view.findViewById(R.id.tv_input_time);
        if (timeView != null) {
            timeView.setVisibility(hasTime ? View.VISIBLE : View.GONE);
            timeView.setText(DateFormat.getTimeFormat(context).format(new Date(time)));
        }
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.tv_input_time) {
            onOpenTimeDialog();
        }
    }

    /**
     * The time entries are offered once a time is shown, the adjustments once a schema is set.
     *
     * @return whether any entry is offered
     */
    public final boolean createOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!hasTime && schema == null) {
            return false;
        }
        inflater.inflate(R.menu.menu_input, menu);
        menu.findItem(R.id.action_time).setVisible(hasTime);
        menu.findItem(R.id.action_adjustments).setVisible(schema != null);
        MenuItem refresh = menu.findItem(R.id.action_refresh);
        refresh.setVisible(hasTime);
        refresh.setChecked(autoRefresh);
        return true;
    }

    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_time) {
            onOpenTimeDialog();
        } else if (id == R.id.action_adjustments) {
            onOpenAdjustments();
        } else if (id == R.id.action_reset) {
            onResetMonitor();
        } else if (id == R.id.action_refresh) {
            autoRefresh = !autoRefresh;
            item.setChecked(autoRefresh);
            for (ProgressStep step : steps) {
                if (step instanceof PointTab) {
                    AppSettings.getInstance().getPreferences().edit()
                            .putBoolean(((PointTab) step).getKey() + ".auto_refresh", autoRefresh).commit();
                }
            }
            onAutoRefreshChanged(autoRefresh);
        } else {
            return false;
        }
        return true;
    }

    /** The input was submitted (e.g. the keyboard's search key). */
    public final void submit() {
        onBegin();
        onResult(true);
    }

    /** The input was abandoned. */
    public final void cancel() {
        onResult(false);
    }

    /**
     * Handles a submitted or abandoned input; by default it ends the input.
     */
    public void onResult(boolean submit) {
        finish(submit);
    }

    protected final void finish(boolean submitted) {
        onEnd();
    }

    public void onAutoRefreshChanged(boolean newState) {
    }

    protected void onOpenAdjustments() {
    }

    protected void onOpenTimeDialog() {
    }

    protected void onResetMonitor() {
    }

    protected void onStart() {
    }

    protected void onBegin() {
    }

    protected void onEnd() {
    }
}
