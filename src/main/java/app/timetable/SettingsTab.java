/*
 * Tab container whose first screen is a SettingsFragment created without arguments, so it shows
 * the top-level settings.
 */
package app.timetable;

import androidx.fragment.app.Fragment;

import de.allavan.uptrade.android.fahrinfo.activity.tabs.BaseTabFragment;

public final class SettingsTab extends BaseTabFragment
{
    public SettingsTab() {
    }
    @Override
    protected final Fragment createStartFragment() {
        return new SettingsFragment();
    }
}
