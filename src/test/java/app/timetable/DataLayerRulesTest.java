/*
 * Checks that a JSON list of points is parsed into MapLocation subclasses chosen by each entry's
 * numeric "type" field, with an unknown type giving null. It also checks the validity and
 * completeness of a parsed address and of an all-null location.
 */
package app.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.allavan.uptrade.android.core.EosApplication;

import java.util.List;

/**
 * Rules the requests and screens rest on: the kinds of points an answer holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EosApplication.class)
public class DataLayerRulesTest {

    @Test
    public void pointTypesSelectTheirKindsAndUnknownOnesAreDropped() {
        // Types 0, 2, 3, 4 and 5 each select one of the classes asserted below; type 9 selects
        // none.
        List<MapLocation> points = JsonConverter.getConverter().fromJson(
                "[{\"type\":0,\"pointId\":\"s\",\"name\":\"Stop\"},{\"type\":2,\"pointId\":\"p\"},{\"type\":3,\"name\":\"Hauptstr. 1\"},"
                        + "{\"type\":4,\"name\":\"Heidelberg\"},{\"type\":5,\"pointId\":\"h\"},{\"type\":9}]",
                new com.google.gson.reflect.TypeToken<List<MapLocation>>() { }.getType());

        assertTrue(points.get(0) instanceof BasicMapLocation);
        assertTrue(points.get(1) instanceof POI);
        assertTrue(points.get(2) instanceof Address);
        assertTrue(new Point(points.get(2)).isAddress());
        assertTrue(points.get(3) instanceof City);
        assertTrue(points.get(4) instanceof Hub);
        // The unknown type keeps its place in the list as a null entry rather than being removed.
        assertEquals(null, points.get(5));
        // An address carrying only a name counts as valid but not complete.
        assertTrue(points.get(2).isValid());
        assertFalse(points.get(2).isComplete());
        // A location whose fields are all null is not valid.
        assertFalse(new BasicMapLocation(null, null, null, null, null).isValid());
    }
}
