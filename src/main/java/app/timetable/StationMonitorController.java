/*
 * Connects ProgressTask callbacks to StationMonitorFragment: the adjustments, time dialog and
 * reset actions each call the matching fragment method, and switching auto refresh on reloads the
 * monitor while switching it off stops polling.
 */
package app.timetable;

import android.content.Context;

final class StationMonitorController extends ProgressTask {

    private StationMonitorFragment fragment;

    StationMonitorController(StationMonitorFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected final void onOpenAdjustments() {
        fragment.openAdjustmentsDialog();
    }

    @Override
    protected final void onOpenTimeDialog() {
        fragment.openTimeDialog();
    }

    @Override
    protected final void onResetMonitor() {
        fragment.resetMonitor();
    }

    @Override
    public final void onAutoRefreshChanged(boolean newState) {
        if (newState) {
            fragment.reloadMonitor();
        } else {
            fragment.stopRefresh();
        }
    }
}
