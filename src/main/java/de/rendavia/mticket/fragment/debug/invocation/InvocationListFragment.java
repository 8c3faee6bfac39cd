/*
 * Lists recorded event entries and opens a detail fragment for the tapped one. The adapter fills
 * its list from the event database in its constructor, so the list shows the entries present when
 * the view is created.
 */
package de.rendavia.mticket.fragment.debug.invocation;

import app.timetable.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.rendavia.mticket.TickeosBaseFragment;
import de.rendavia.mticket.log.invocation.EventEntry;


import java.util.ArrayList;

public class InvocationListFragment extends TickeosBaseFragment implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tickeos_fragment_list_shadowed, container, false);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        // The empty list becomes the adapter's backing list; the adapter's constructor adds the
        // stored entries to it.
        listView.setAdapter(new InvocationLogAdapter(getActivity(), R.layout.tickeos_row_invocation, new ArrayList<EventEntry>()));
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items come from InvocationLogAdapter, so the cast to EventEntry holds; the entry goes to
        // the detail fragment, which carries it in its arguments.
        EventEntry invocation = (EventEntry) parent.getAdapter().getItem(position);
        getEosFragmentManager().showFragment(new InvocationFragment(invocation), null);

    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    protected void setupNavigation() {

    }
}
