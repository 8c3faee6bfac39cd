package app.timetable;

import androidx.fragment.app.Fragment;

import de.allavan.uptrade.android.fahrinfo.activity.tabs.BaseTabFragment;

/**
 * The surrounding tab: its first fragment lists the points around the user.
 */
public final class SurroundingFragment extends BaseTabFragment
{
    public SurroundingFragment() {
    }

    @Override
    protected final Fragment createStartFragment() {
        return new SurroundingListFragment();
    }
}
