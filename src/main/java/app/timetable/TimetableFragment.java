package app.timetable;

import androidx.fragment.app.Fragment;

import de.allavan.uptrade.android.fahrinfo.activity.tabs.BaseTabFragment;

/**
 * The timetable tab: its first fragment is the trip search.
 */
public final class TimetableFragment extends BaseTabFragment
{
    public TimetableFragment() {
    }

    /**
     * Whether the timetable tab handles the tag.
     */
    public static boolean matches(String tag) {
        return "timetable".equals(tag);
    }

    @Override
    protected final Fragment createStartFragment() {
        return new TripSearchFragment();
    }
}
