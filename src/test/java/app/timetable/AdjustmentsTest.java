/*
 * Exercises the adjustment (filter form) flow. A JSON schema is parsed through JsonConverter into
 * an AdjustmentSchema, and its defaults are applied into the map of an AdjustmentValues. Values
 * are carried through a Parcel and SharedPreferences. Form rows are built from the schema, and
 * clicks on them change their items and report each change to the listener. JUnit makes a new
 * instance for each test, so the changed list starts empty in every test.
 */
package app.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.JsonParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import de.allavan.uptrade.android.core.EosApplication;

@RunWith(RobolectricTestRunner.class)
public class AdjustmentsTest {

    /** An "hst" form as the resource bundle serves it. */
    static final String SCHEMA = "{\"title\":{\"text\":\"Filter\"},\"groups\":[{\"title\":{\"text\":\"Means\"},\"fields\":["
            + "{\"key\":\"means\",\"name\":{\"text\":\"Means\"},\"mandatory\":true,\"type\":{\"type\":\"multichoice\","
            + "\"default\":[\"bus\",\"tram\"],\"options\":[{\"value\":\"bus\",\"label\":{\"text\":\"Bus\"}},"
            + "{\"value\":\"tram\",\"label\":{\"text\":\"Tram\"}},{\"value\":\"train\",\"label\":{\"text\":\"Train\"}}]}},"
            + "{\"key\":\"count\",\"name\":{\"text\":\"Count\"},\"mandatory\":true,\"type\":{\"type\":\"choice\",\"default\":\"10\","
            + "\"options\":[{\"value\":\"10\",\"label\":{\"text\":\"10\"}},{\"value\":\"20\",\"label\":{\"text\":\"20\"}}]}},"
            + "{\"key\":\"barrierfree\",\"name\":{\"text\":\"Barrier-free\"},\"type\":{\"type\":\"checkbox\",\"default\":\"0\","
            + "\"options\":[{\"value\":\"1\"},{\"value\":\"0\"}]}}]}]}";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds every item the listener reports, in call order; the form test compares it with the
     * items it clicked.
     */
    private final List<AdjustmentItem> changed = new ArrayList<>();
    private final AdjustmentItemListener listener = new AdjustmentItemListener() {
        @Override
        public void onItemChanged(AdjustmentItem item) {
            changed.add(item);
        }
    };

    /**
     * Gson builds a new schema object on each call, so item state changed in one test is not
     * shared with another parse.
     */
    static AdjustmentSchema schema() {
        return JsonConverter.getConverter().fromJson(SCHEMA, AdjustmentSchema.class);
    }

    @Test
    public void mandatoryDefaultsGoIntoTheMonitorsNextRequest() {
        StationMonitor monitor = new StationMonitor();
        HashMap<String, Object> chosen = new HashMap<>();
        chosen.put("count", "20");
        // Only count is chosen, and means is absent, so the defaults step has to add it.
        monitor.setAdjustments(new AdjustmentValues(chosen));

        // what StationMonitorFragment.startRefresh does before it sends the monitor
        AdjustmentUtils.applyDefaults(schema(), monitor.getAdjustments().getValues());

        String json = JsonConverter.getConverter().toJson(monitor);
        // The chosen "20" wins over the default "10", means comes from its default, and the
        // non-mandatory barrierfree is left out even though it has a default of "0".
        assertTrue(json, json.contains("\"count\":\"20\""));
        assertTrue(json, json.contains("\"means\":[\"bus\",\"tram\"]"));
        assertFalse(json, json.contains("barrierfree"));
    }

    @Test
    public void valuesSurviveTheResultParcelAndTheStoredDefaults() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("means", new ArrayList<>(Arrays.asList("train")));
        map.put("barrierfree", "1");
        AdjustmentValues values = new AdjustmentValues(map);

        Parcel parcel = Parcel.obtain();
        values.writeToParcel(parcel, 0);
        // The parcel is rewound before reading; otherwise createFromParcel would start at the end
        // of the written data.
        parcel.setDataPosition(0);
        // Both the list value and the string value come back equal to the original map.
        assertEquals(map, AdjustmentValues.CREATOR.createFromParcel(parcel).getValues());

        SharedPreferences prefs = context.getSharedPreferences("test", 0);
        SharedPreferences.Editor editor = prefs.edit();
        AdjustmentValues.save(editor, "adj", values);
        editor.commit();
        assertEquals(map, AdjustmentValues.load(prefs, "adj").getValues());
        // A key that was never saved loads as empty values rather than null.
        assertTrue(AdjustmentValues.load(prefs, "missing").getValues().isEmpty());
    }

    @Test
    public void formRowsFollowTheFieldTypesAndChangeTheirItems() {
        // One header row for the group, then one row per field in schema order. That gives 1 + 3 =
        // 4 rows: a multichoice row, a choice row shown as NumericView, and a checkbox row shown
        // as SingleValueView.
        List<AdjustmentView> rows = AdjustmentUtils.buildItems(context, schema(), new HashMap<String, Object>(), listener);
        assertEquals(4, rows.size());
        assertTrue(rows.get(0) instanceof HeaderView);
        MultiValueView means = (MultiValueView) rows.get(1);
        NumericView count = (NumericView) rows.get(2);
        SingleValueView barrierFree = (SingleValueView) rows.get(3);
        FrameLayout parent = new FrameLayout(context);

        // A click on the checkbox row flips it from the default "0" to "1", so the item is no
        // longer default.
        barrierFree.getView(parent).performClick();
        assertEquals("1", barrierFree.getItem().getValue());
        assertFalse(barrierFree.getItem().isDefault());

        count.getView(parent).performClick();
        // Option index 1 of count is "20".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("20", count.getItem().getValue());

        means.getView(parent).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Position 2 is "train"; it is ticked in addition to the preselected bus and tram.
        dialog.getListView().performItemClick(dialog.getListView(), 2, 2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pending main-looper work runs before the new value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("bus", "tram", "train"), means.getItem().getValue());

        // The listener got one call per change, in the order the rows were changed.
        assertEquals(Arrays.asList(barrierFree.getItem(), count.getItem(), means.getItem()), changed);

        // the reset of the adjustments screen
        for (AdjustmentView row : rows) {
            // The header row has no item, so only field rows are reset and checked.
            if (row.getItem() != null) {
                row.getItem().resetToDefault();
                assertTrue(row.getItem().isDefault());
            }
        }
    }

    @Test
    @Config(application = EosApplication.class)
    public void aFieldOfAnOffFeatureCannotBeChanged() {
        // A checkbox-like row with options "1" and "0" and current value "0".
        SingleValueView view = new SingleValueView(context, new SingleValueItem("n", "d", "k", "0", null,
                new OptionItem[]{new OptionItem("1", "on", null), new OptionItem("0", "off", null)}));
        // The feature name given here is not switched on, so the row must come out disabled and
        // without a click listener.
        view.configure("no_such_feature");
        View v = view.getView(new FrameLayout(context));
        assertFalse(v.isEnabled());
        assertFalse(v.hasOnClickListeners());
    }

    @Test(expected = JsonParseException.class)
    public void anUnknownFieldTypeIsRejected() {
        // "slider" is not a known field type; the whole parse fails with JsonParseException
        // instead of skipping the field.
        JsonConverter.getConverter().fromJson("{\"groups\":[{\"fields\":[{\"key\":\"x\",\"type\":{\"type\":\"slider\"}}]}]}",
                AdjustmentSchema.class);
    }

    @Test
    public void defaultsDecideWhetherValuesMatchASchema() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("count", "10");
        // With count at its default "10" the values match even though means is absent; changing
        // count to "20" breaks the match.
        assertTrue(AdjustmentUtils.matchesAdjustments(schema(), new AdjustmentValues(map)));
        map.put("count", "20");
        assertFalse(AdjustmentUtils.matchesAdjustments(schema(), new AdjustmentValues(map)));
    }
}
