/*
 * Hosts the product list screens as pages of a ViewPager. Its TabPagerAdapter is built from the
 * activity, the child fragment manager and this fragment's own arguments, so launch arguments
 * reach the pages. The fragment needs no authentication and removes the navigation bar's elevation
 * when it starts.
 */
package de.rendavia.mticket.buyticket.productlist;

import app.timetable.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import de.rendavia.mticket.BaseCartFragment;


public class ProductListPagerFragment extends BaseCartFragment {

    private TabPagerAdapter pagerAdapter;
    private ViewPager pager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_productlist_pager, container, false);
        pager = root.findViewById(R.id.tickeos_productlist_pager);
        pagerAdapter = new TabPagerAdapter(getActivity(), getChildFragmentManager(), getArguments());
        // Keeps one page on each side of the current one alive, so neighbouring pages are not
        // recreated when the user swipes to them.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(pagerAdapter);
        return root;
    }


    @Override
    public void onStart() {
        super.onStart();
        getNavigationController().removeElevation();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public boolean isAuthenticationRequired() {
        // No authentication necessary
        return false;
    }

}
