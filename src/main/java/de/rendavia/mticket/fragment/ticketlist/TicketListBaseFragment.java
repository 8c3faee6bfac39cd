/*
 * Base for the tabs of a ticket list pager: it stores which tab it represents in its arguments,
 * inflates a shared list layout with an empty view and a footer, and shows when tickets were last
 * synced. Subclasses supply the empty-state text, a stable id and refreshData. The parent fragment
 * must be a TicketListPagerFragment; each instance registers with it in onCreate and unregisters
 * in onDestroy.
 */
package de.rendavia.mticket.fragment.ticketlist;

import app.timetable.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.rendavia.mticket.common.ServerTime;


import java.util.Calendar;

public abstract class TicketListBaseFragment extends Fragment {

    /**
     * The key is built from TicketListFragment's class name, not this class's.
     */
    private static final String PAGE_KEY = TicketListFragment.class.getName() + ".PAGE";

    private ListView listView;
    private TextView footerView;
    private int footerVisibility = View.VISIBLE;
    private TicketListTabId tabId;

    public TicketListBaseFragment() {
    }

    /**
     * Storing the tab in the arguments lets it survive fragment recreation; a null tab is stored
     * as VALID.
     */
    public TicketListBaseFragment(final TicketListTabId tabId) {
        final Bundle bundle = new Bundle();
        if (tabId != null) {
            bundle.putInt(PAGE_KEY, tabId.toInt());
        } else {
            bundle.putInt(PAGE_KEY, TicketListTabId.VALID.toInt());
        }
        setArguments(bundle);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabId = TicketListTabId.VALID;
        if (getArguments() != null) {
            // A missing key yields VALID, while a stored int with no matching tab makes fromInt
            // return null and fails fast here.
            final int tabInt = getArguments().getInt(PAGE_KEY, TicketListTabId.VALID.toInt());
            tabId = TicketListTabId.fromInt(tabInt);
            if (tabId == null) {
                throw new IllegalArgumentException("tabInt == " + tabInt);
            }
        }
        ((TicketListPagerFragment) getParentFragment()).addListener(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_ticketlist, container, false);
        final ListView listView = (ListView) view.findViewById(R.id.tickeos_ticketlist_listview);
        footerView = (TextView) view.findViewById(R.id.tickeos_listview_footer);
        footerView.setVisibility(footerVisibility);

        this.listView = listView;
        TextView tv = (TextView) view.findViewById(R.id.tickeos_ticketlist_empty);
        listView.setEmptyView(tv);
        // createEmptyText runs while the view is built, so subclasses must be able to produce it
        // before any data has loaded.
        tv.setText(createEmptyText());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshed on every start so the footer reflects syncs that finished while the tab was
        // not visible.
        updateFooter();
    }

    @Override
    public void onDestroyView() {
        footerView = null;
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        ((TicketListPagerFragment) getParentFragment()).removeListener(this);
        super.onDestroy();
    }


    public abstract long getStableId();

    protected abstract CharSequence createEmptyText();

    public abstract void refreshData();

    public final TicketListTabId getTabId() {
        return tabId;
    }

    public final ListView getListView() {
        return listView;
    }

    protected final void updateFooter() {
        if (footerView != null) {
            footerView.setText(getLastUpdatedText());
        }
    }

    private String getLastUpdatedText() {
        // Server time is converted to wall-clock time; a value of 0 or less means no sync has
        // happened yet.
        final long lastSyncTime = ServerTime.toWallClock(ServerTime.getLastTicketSync(getActivity().getApplicationContext()));
        if (lastSyncTime > 0) {
            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(lastSyncTime);
            // The pattern prints day.month.four-digit year followed by the 24-hour time as
            // hours:minutes; each specifier consumes one argument, so the same Calendar is passed
            // four times.
            return getActivity().getString(R.string.last_updated_at)
                    + " "
                    + String.format("%td.%tm.%tY %tR", c, c, c, c);
        } else {
            return getActivity().getString(R.string.never_updated);
        }
    }
}
