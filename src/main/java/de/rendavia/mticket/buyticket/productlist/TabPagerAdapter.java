/*
 * Supplies the two pager pages, product list then favorites, and their upper-cased titles. The
 * tabs list is filled once in the constructor and decides both page order and count; getItem and
 * getPageTitle look up the tab by position and switch on it. The product fragment receives the
 * Bundle given to the constructor, while the favorites fragment gets no arguments. A tab the
 * switches do not handle raises an IllegalStateException whose message lists that tab, the current
 * tabs, the known tabs and all enum values.
 */
package de.rendavia.mticket.buyticket.productlist;

import app.timetable.R;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.rendavia.mticket.common.CollectionUtils;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * ViewPager adapter of the product and favorite tabs.
 */
public final class TabPagerAdapter extends FragmentPagerAdapter {
    private final Bundle arguments;
    private final Context context;
    private final ArrayList<Tab> tabs = new ArrayList<>();

    /**
     * Construct an adapter using a context and the arguments of the product list.
     */
    public TabPagerAdapter(final Context context, final FragmentManager fm, final Bundle args) {
        super(fm);
        this.context = context;
        arguments = args;
        tabs.add(Tab.PRODUCTS);
        tabs.add(Tab.FAVORITES);
    }

    @Override
    public Fragment getItem(final int position) {
        // Position 0 gives PRODUCTS and 1 FAVORITES; a position outside 0..1 throws
        // IndexOutOfBoundsException from the list.
        final Tab tab = tabs.get(position);
        switch (tab) {
            case PRODUCTS:
                final ProductListFragment productListFragment = new ProductListFragment();
                // Each call makes a new fragment, and all of them share the same Bundle instance.
                productListFragment.setArguments(arguments);
                return productListFragment;
            case FAVORITES:
                final FavoriteListFragment favoriteListFragment = new FavoriteListFragment();
                return favoriteListFragment;
            default:
                throw createUnknownTabException(tab);
        }
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        final Tab tab = tabs.get(position);
        switch (tab) {
            case PRODUCTS:
                return getTabTitle(R.string.tab_name_products);
            case FAVORITES:
                return getTabTitle(R.string.tab_name_favorites);
            default:
                throw createUnknownTabException(tab);
        }
    }

    private String getTabTitle(final int stringRes) {
        // Upper-casing uses the German locale rather than the device locale, so the result does
        // not change with the user's language settings.
        return context.getString(stringRes).toUpperCase(Locale.GERMANY);
    }

    private IllegalStateException createUnknownTabException(final Tab tab) {
        return new IllegalStateException("tab=" + describeTab(tab) + " tabs=" + describeTabs(tabs) + " known="
                + describeTabs(CollectionUtils.listOf(new Tab[]{Tab.PRODUCTS, Tab.FAVORITES})) + " enumValues="
                + describeTabs(Arrays.asList(Tab.values())));
    }

    /**
     * The separator is added only once the builder holds more than the opening bracket, so two
     * tabs give [Tab@h1{PRODUCTS(0)}, Tab@h2{FAVORITES(1)}] with h1 and h2 the identity hashes.
     */
    private static String describeTabs(final List<Tab> list) {
        final StringBuilder builder = new StringBuilder("[");
        for (final Tab tab : list) {
            if (builder.length() > 1) builder.append(", ");
            builder.append(describeTab(tab));
        }
        return builder.append("]").toString();
    }

    private static String describeTab(final Tab tab) {
        if (tab == null) return "null";
        return "Tab@" + System.identityHashCode(tab) + "{" + tab.toString() + "(" + tab.getCode() + ")}";
    }
}
