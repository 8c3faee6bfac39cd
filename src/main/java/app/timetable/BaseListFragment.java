package app.timetable;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

/**
 * A fragment editing a list of choices; its menu's reset entry clears them
 * ({@link #clearSelections()}).
 */
public abstract class BaseListFragment extends BaseTabFragment {

    /**
     * Call before super.onCreate: the list shares the cache of the fragment it edits for.
     */
    protected final void prepareListFragment() {
        enableInheritCache();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_reset) {
            clearSelections();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void clearSelections() {
    }
}
