package app.timetable;

import androidx.fragment.app.Fragment;

import de.allavan.uptrade.android.fahrinfo.activity.tabs.BaseTabFragment;

/**
 * The maps tab: its first fragment shows the station maps.
 */
public final class MapsFragment extends BaseTabFragment
{
    public MapsFragment() {
    }

    @Override
    protected final Fragment createStartFragment() {
        return new StationMapsFragment();
    }
}
