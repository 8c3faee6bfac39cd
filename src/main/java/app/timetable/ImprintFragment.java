package app.timetable;

import androidx.fragment.app.Fragment;

import de.allavan.uptrade.android.fahrinfo.activity.tabs.BaseTabFragment;

/**
 * The imprint tab: its first fragment shows the imprint text.
 */
public final class ImprintFragment extends BaseTabFragment
{
    public ImprintFragment() {
    }

    @Override
    protected final Fragment createStartFragment() {
        return new ImprintTextFragment();
    }
}
