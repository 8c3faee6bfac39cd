/*
 * Hosts the debug pages in a ViewPager backed by DebugPagerAdapter through the child fragment
 * manager, so the pages belong to this fragment. It sets the navigation title in setupNavigation
 * and resets the navigation controller when the screen stops.
 */
package de.rendavia.mticket.fragment.debug;

import app.timetable.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import de.rendavia.mticket.TickeosBaseFragment;


public class DebugPagerFragment extends TickeosBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_debug_pager, container, false);
        // Pager
        final ViewPager pager = (ViewPager) view.findViewById(R.id.tickeos_debug_pager);
        DebugPagerAdapter adapter = new DebugPagerAdapter(getActivity(), getChildFragmentManager());
        // With pageCount at 2 the limit is 1, so both pages stay created and keep their state
        // while swiping.
        pager.setOffscreenPageLimit(DebugPagerAdapter.pageCount - 1);
        pager.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Navigation is reset before the superclass handles onStop.
        getNavigationController().reset();
        super.onStop();
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().setTitle((CharSequence) getString(R.string.headline_information));
        getNavigationController().refresh();
        getNavigationController().refresh();
    }
}
