/*
 * Shows an editable list of adjustment settings for one connection kind and hands the edited
 * values back as a pending result. onCreate picks the schema named by the "adj_kind" argument. It
 * takes the values from saved state first, then from the arguments, and otherwise from the schema
 * defaults, and builds the rows with this fragment as their listener. onItemChanged keeps the
 * values map in step with each item, and onPause puts the held AdjustmentValues into the result
 * Intent. onCreateView reads the list built in onCreate, so it depends on onCreate having run
 * first.
 */
package app.timetable;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import java.util.HashMap;
import java.util.List;

public class AdjustmentsFragment extends BaseListFragment implements AdjustmentItemListener {

    public static final String KEY_ADJUSTMENTS = AdjustmentsFragment.class.getName() + ".ADJUSTMENTS";

    private CheckBox locationCheckBox;
    private List<AdjustmentView> items;
    private AdjustmentAdapter adapter;
    private HashMap<String, Object> values;
    private AdjustmentValues adjustments;

    public AdjustmentsFragment() {
    }

    /**
     * Arguments go into a Bundle because they survive fragment recreation, which goes through the
     * no-argument constructor.
     */
    public AdjustmentsFragment(AdjustmentValues adjustments, final String connectionType) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_ADJUSTMENTS, adjustments);
        args.putString("adj_kind", connectionType);

        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        prepareListFragment();
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        final Bundle args = getArguments();

        // Without arguments there is neither a schema kind nor values, so the fragment finishes at
        // once.
        if (args == null) {
            finish();
            return;
        }

        final String sKind = args.getString("adj_kind");
        AdjustmentSchema schema;
        if (sKind == null) {
            // A missing kind is handled like an unknown one.
            schema = AdjustmentSchema.EMPTY;
        } else {
            try {
                // An unknown kind falls back to the empty schema, so the screen shows its empty
                // text instead of failing.
                schema = SchemaRegistry.getInstance().getSchema(sKind);
            } catch (SchemaNotFoundException ex) {
                schema = AdjustmentSchema.EMPTY;
            }
        }

        AdjustmentValues values = null;
        // Saved state takes priority over the arguments, so edits made before recreation are kept;
        // defaults are applied only when neither source has values.
        if (savedInstanceState != null) {
            values = savedInstanceState.getParcelable(KEY_ADJUSTMENTS);
        }
        if (values == null) {
            values = args.getParcelable(KEY_ADJUSTMENTS);
        }

        if (values == null) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            AdjustmentUtils.applyDefaults(schema, data);
            values = new AdjustmentValues(data);
        }

        this.adjustments = values;
        this.values = values.getValues();

        Activity a = getActivity();
        items = AdjustmentUtils.buildItems(a, schema, this.values, this);

        // An empty schema title falls back to the generic title bar string.
        if (schema.getTitle().getText().length() > 0) {
            setTitle(schema.getTitle().getText());
        } else {
            setTitle(getString(R.string.Adjustments_label_titlebar));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_adjustments,
                container, false);
        final ListView listView = (ListView) view
                .findViewById(R.id.list_adjustments);

        // The list is empty only when the schema has no groups, because every group adds a header
        // row; in that case the empty text replaces the list.
        boolean hasAdjustments = items.size() > 0;
        if (!hasAdjustments) {
            TextView emptyText = (TextView) view
                    .findViewById(R.id.adjustments_empty_text);
            emptyText.setText(R.string.Adjustments_label_emtpy);
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            adapter = new AdjustmentAdapter(getActivity(), items);
            listView.setAdapter(adapter);
        }

        return view;
    }

    @Override
    public void onPause() {
        // The result is set again on every pause, so the target gets the values as they are when
        // the fragment leaves the foreground.
        Intent result = new Intent();
        result.putExtra(KEY_ADJUSTMENTS, adjustments);
        setPendingResult(Activity.RESULT_OK, result);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Clearing the adapter stops onItemChanged from refreshing a list whose view no longer
        // exists.
        adapter = null;
        super.onDestroyView();
    }

    @Override
    protected final void clearSelections() {
        super.clearSelections();
        // Each reset goes through setValue, which calls back into onItemChanged, so every key that
        // is back at its default is removed from values.
        for (AdjustmentView item : items) {
            AdjustmentItem i = item.getItem();
            if (i != null) {
                i.resetToDefault();
            }
        }
        if (locationCheckBox != null) {
            locationCheckBox.setChecked(false);
            SharedPreferences.Editor prefs = AppSettings.getInstance()
                    .getPreferences().edit();
            prefs.putBoolean("via_location_active", false);
            prefs.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_ADJUSTMENTS, adjustments);
    }

    @Override
    public final void onItemChanged(AdjustmentItem item) {
        // Keys whose item equals its default are removed and all others are stored. Example:
        // setting an item back to its default value removes its key, so the map keeps only
        // settings that differ from their defaults.
        if (item.isDefault()) {
            values.remove(item.getKey());
        } else {
            values.put(item.getKey(), item.getValue());
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
