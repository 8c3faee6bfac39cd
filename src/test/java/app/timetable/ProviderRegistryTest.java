/*
 * Checks ProviderRegistry. getSections puts the public-transport section "oepnv" first and adds
 * only some of the chosen providers: here bikesharing but not taxi. filterSurroundings keeps
 * points whose kind the options map does not switch off, and drops points of no surroundings kind.
 */
package app.timetable;

import static org.junit.Assert.assertEquals;

import androidx.collection.ArrayMap;

import com.google.gson.reflect.TypeToken;

import de.allavan.uptrade.android.core.EosApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = EosApplication.class)
public class ProviderRegistryTest {

    /**
     * Keeps section order, so the assertions check order as well as content.
     */
    private static List<String> providersOf(TimetableSection[] sections) {
        List<String> keys = new ArrayList<>();
        for (TimetableSection section : sections) {
            keys.add(section.getProvider());
        }
        return keys;
    }

    @Test
    public void sectionsArePublicTransportAndTheChosenSearchableProviders() {
        ProviderRegistry registry = ProviderRegistry.getInstance();
        // oepnv comes first without being asked for; the requested taxi yields no section.
        assertEquals(Arrays.asList("oepnv", "bikesharing"),
                providersOf(registry.getSections(Arrays.asList("taxi", "bikesharing"))));
        // An empty choice still yields the oepnv section.
        assertEquals(Arrays.asList("oepnv"), providersOf(registry.getSections(new ArrayList<String>())));
    }

    @Test
    public void surroundingsKeepOnlyTheKindsTheSettingsSwitchOn() {
        // One point for each kind the options mention, named after it, plus an address.
        List<MapLocation> points = JsonConverter.getConverter().fromJson("["
                + "{\"type\":1,\"pointId\":\"s1\",\"name\":\"Paradeplatz\"},"
                + "{\"type\":11,\"name\":\"Car\"},"
                + "{\"type\":10,\"name\":\"Bike\"},"
                + "{\"type\":8,\"name\":\"Taxi\"},"
                + "{\"type\":3,\"name\":\"Street 1\"}]", new TypeToken<List<MapLocation>>() { }.getType());

        ArrayMap<String, Boolean> options = new ArrayMap<>();
        options.put("stations", true);
        options.put("carsharing", false);
        options.put("taxi", false);
        // bikesharing is not in the map: a kind the settings don't know yet counts as on.

        List<String> names = new ArrayList<>();
        // The kept points stay in input order.
        for (MapLocation location : ProviderRegistry.getInstance().filterSurroundings(points, options)) {
            names.add(location.getName());
        }
        // Addresses are of no surroundings kind.
        assertEquals(Arrays.asList("Paradeplatz", "Bike"), names);
    }
}
