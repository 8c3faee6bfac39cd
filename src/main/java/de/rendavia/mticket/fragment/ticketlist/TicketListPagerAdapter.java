/*
 * Supplies the pages of the ticket list pager: valid tickets, a credit tab when the backend has
 * credit enabled, and expired tickets, in that order. The tabIds list is built once in the
 * constructor and maps each pager position to a tab id. getItem, getPageTitle, getTabPosition and
 * getTabAt all read it, so the expired tab sits at position 2 with credit and at position 1
 * without. setPrimaryItem records the view of the page currently shown.
 */
package de.rendavia.mticket.fragment.ticketlist;

import app.timetable.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.CollectionUtils;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class TicketListPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private View currentView;
    private final ArrayList<TicketListTabId> tabIds = new ArrayList<>();

    public TicketListPagerAdapter(Context context, FragmentManager fm) {
        super(fm);

        this.context = context;

        tabIds.add(TicketListTabId.VALID);
        // The credit setting is read only here, so the tab set stays fixed for this adapter's
        // lifetime.
        if (BackendManager.getInstance().isCreditEnabled()) {
            tabIds.add(TicketListTabId.CREDIT);
        }
        tabIds.add(TicketListTabId.EXPIRED);
    }

    @Override
    public final Fragment getItem(int position) {
        TicketListTabId tabId = tabIds.get(position);
        switch (tabId) {
            case VALID:
            case EXPIRED:
                // Valid and expired tabs share one fragment class and differ only by the tab id
                // passed in.
                return new TicketListFragment(tabId);
            case CREDIT:
                return new CreditListFragment(tabId);
            default:
                throw unknownTabError(tabId);
        }
    }

    @Override
    public final int getCount() {
        return tabIds.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        TicketListTabId tabId = tabIds.get(position);
        switch (tabId) {
            case VALID:
                return getLocalizedTabTitle(R.string.tab_name_current);
            case EXPIRED:
                return getLocalizedTabTitle(R.string.tab_name_expired);
            case CREDIT:
                return getLocalizedTabTitle(R.string.tab_name_credit);
            default:
                throw unknownTabError(tabId);
        }
    }

    private String getLocalizedTabTitle(int resId) {
        // Titles are uppercased using German locale rules whatever the device language is.
        return context.getString(resId).toUpperCase(Locale.GERMANY);
    }

    public final int getTabPosition(TicketListTabId tabId) {
        // Returns -1 for a tab that is not configured, for example CREDIT while credit is
        // disabled.
        return tabIds.indexOf(tabId);
    }

    public final TicketListTabId getTabAt(int position) {
        return tabIds.get(position);
    }

    private IllegalStateException unknownTabError(TicketListTabId tabId) {
        // The message lists the requested tab, the configured tabs, the three handled tabs and all
        // enum values, which helps diagnose a switch that falls through to default.
        return new IllegalStateException("tab=" + describeTab(tabId)
                + " tabs=" + describeTabs(tabIds)
                + " known="
                + describeTabs(CollectionUtils.listOf(TicketListTabId.VALID, TicketListTabId.CREDIT,
                TicketListTabId.EXPIRED))
                + " enumValues=" + describeTabs(Arrays.asList(TicketListTabId.values())));
    }

    private static String describeTabs(List<TicketListTabId> tabIds) {
        StringBuilder result = new StringBuilder("[");
        for (TicketListTabId tabId : tabIds) {
            // The builder starts as "[" with length 1, so the separator goes before every element
            // except the first, giving "[A, B]".
            if (result.length() > 1) {
                result.append(", ");
            }
            result.append(describeTab(tabId));
        }
        return result.append("]").toString();
    }

    private static String describeTab(TicketListTabId tabId) {
        if (tabId == null) {
            return "null";
        }
        // include the identity hash of the instance
        return "Tab@" + System.identityHashCode(tabId) + "{" + tabId.toString() + "(" + tabId.toInt() + ")}";
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Holds the shown fragment's view, which is null until this method has run or while that
        // fragment has no view.
        currentView = ((Fragment) object).getView();
    }

    public final View getCurrentView() {
        return currentView;
    }
}
