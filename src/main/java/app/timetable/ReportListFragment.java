/*
 * Lists the reports that UpdateCache holds, sorted newest first by ReportOrder, and opens a
 * report's title and text in a dialog. The fragment listens to UpdateCache only between onResume
 * and onPause, and every update or page it is told about rebuilds the list from the cache's
 * current items. The menu's refresh resets the cache and then refreshes it. Failures are shown
 * through ErrorDialogs.
 */
package app.timetable;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Start screen of the reports tab: the report folder's items, newest first, important ones
 * marked; a tap opens a report's text. The menu's refresh loads the folder again (UpdateCache).
 */
public class ReportListFragment extends BaseTabFragment implements UpdateListener, AdapterView.OnItemClickListener {

    /**
     * The adapter's backing list: showItems clears and refills this same list in place, so the
     * adapter needs only a notifyDataSetChanged and is never rebuilt.
     */
    private final List<ReportItem> items = new ArrayList<>();
    private ArrayAdapter<ReportItem> adapter;
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reports, container, false);
        ListView list = v.findViewById(R.id.listview);
        emptyView = v.findViewById(R.id.empty);
        adapter = new ArrayAdapter<ReportItem>(getActivity(), R.layout.row_report, R.id.tv_name, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ReportItem item = getItem(position);
                ((TextView) row.findViewById(R.id.tv_name)).setText(item.getTitle());
                // INVISIBLE, unlike GONE, keeps the icon's space in the row, so important and
                // ordinary rows share one layout.
                row.findViewById(R.id.img_icon).setVisibility(item.isImportant() ? View.VISIBLE : View.INVISIBLE);
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        UpdateCache cache = UpdateCache.getInstance();
        // The listener is added before load(), so an answer load() delivers reaches showItems; the
        // held items are shown at once meanwhile.
        cache.addListener(this);
        showItems(cache.getItems());
        cache.load();
    }

    @Override
    public void onPause() {
        UpdateCache.getInstance().removeListener(this);
        super.onPause();
    }

    private void showItems(Collection<? extends ReportItem> reports) {
        items.clear();
        items.addAll(ReportOrder.newestFirst(reports));
        // The adapter and emptyView are set together in onCreateView, so this one check guards
        // both; before a view exists only the list itself is refilled.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** Opens the report of an update (ReportKeys.REPORT): its first important item, if any. */
    public void showReport(UpdateStats stats) {
        // A null stats or one without firstNewItem opens nothing.
        if (stats != null && stats.firstNewItem != null) {
            openReport(stats.firstNewItem);
        }
    }

    private void openReport(ReportItem item) {
        new AlertDialog.Builder(getActivity())
                .setTitle(item.getTitle())
                .setMessage(item.getText())
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list the adapter shows, so the tapped row's report opens.
        openReport(items.get(position));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_reports, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            UpdateCache cache = UpdateCache.getInstance();
            cache.reset();
            cache.refresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUpdateLoaded(UpdateStats stats) {
        showItems(UpdateCache.getInstance().getItems());
    }

    @Override
    public void onPageLoaded(int pageIndex) {
        showItems(UpdateCache.getInstance().getItems());
    }

    @Override
    public void onUpdateFailed() {
        // The error shown is the cache's failure field, which is cast to Exception here.
        ErrorDialogs.showError(getActivity(), (Exception) UpdateCache.getInstance().failure);
    }
}
