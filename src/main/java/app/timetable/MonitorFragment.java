package app.timetable;

import androidx.fragment.app.Fragment;

import de.allavan.uptrade.android.fahrinfo.activity.tabs.BaseTabFragment;

/**
 * The monitor tab: its first fragment is the departure monitor.
 */
public final class MonitorFragment extends BaseTabFragment
{
    public MonitorFragment() {
    }

    @Override
    protected final Fragment createStartFragment() {
        return new StationMonitorFragment();
    }
}
