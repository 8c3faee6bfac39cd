/*
 * Supplies the pages of the debug pager: position 0 is the app info page, 1 the invocation log
 * list and 2 the debug options, each with a matching title from string resources.
 */
package de.rendavia.mticket.fragment.debug;

import app.timetable.R;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.rendavia.mticket.debug.DebugOptionsFragment;
import de.rendavia.mticket.fragment.debug.invocation.InvocationListFragment;


public final class DebugPagerAdapter extends FragmentPagerAdapter {
    /**
     * Shared with DebugPagerFragment, which derives the off-screen limit from it; at 2 only
     * positions 0 and 1 are requested, so the debug options page appears only if this is raised to
     * 3.
     */
    public static int pageCount = 2;
    private final Context context;

    public DebugPagerAdapter(final Context context, final FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(final int position) {
        switch (position) {
            case 0:
                return new AppInfoFragment();
            case 1:
                return new InvocationListFragment();
            case 2:
                return new DebugOptionsFragment();
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.tickeos_tab_version);
            case 1:
                return context.getString(R.string.tickeos_tab_log);
            case 2:
                return context.getString(R.string.tickeos_tab_debug);
            default:
                return super.getPageTitle(position);
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

}
