package app.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.BitmapDrawable;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MarkerRenderTest {

    @Test
    public void equalOptionsGiveTheCachedMarkerOthersARenderOfTheirOwn() {
        MarkerDrawableFactory factory = new MarkerDrawableFactory(RuntimeEnvironment.getApplication());
        factory.setCache(new DataCache<Object>());
        factory.reset();
        factory.setIconResId(R.drawable.ic_point_poi);
        MarkerStyler.applyStyle(factory, MarkerStyler.STYLE_LIST);
        factory.setSize(40);

        Object first = factory.build();
        assertSame(first, factory.build());
        assertEquals(40, ((BitmapDrawable) first).getBitmap().getHeight());

        factory.setSize(48);
        Object bigger = factory.build();
        assertNotSame(first, bigger);
        factory.setSize(40);
        assertSame(first, factory.build());
    }

    @Test
    public void iconNamesDropEmptiesAndRepeatsAndKeepTheirOrder() {
        assertEquals(Arrays.asList("tram", "bus"), IconNameFilter.filter(Arrays.asList("tram", "", null, "bus", "tram")));
        assertEquals(0, IconNameFilter.filter(null).size());
    }

    @Test
    public void routeIsFittedNorthUpIntoTheView() {
        RouteRequest route = new RouteRequest().withDefaults();
        route.add(new StopMarker(new Stop(49.0, 8.0), R.drawable.ic_place));
        route.add(new StopMarker(new Stop(50.0, 9.0), R.drawable.ic_flag));
        double[] bounds = RouteView.bounds(route);
        float[] south = RouteView.project(bounds, new Stop(49.0, 8.0), 120, 220, 10);
        float[] north = RouteView.project(bounds, new Stop(50.0, 9.0), 120, 220, 10);
        assertEquals(10f, south[0], 0.01f);
        assertEquals(210f, south[1], 0.01f);
        assertEquals(110f, north[0], 0.01f);
        assertEquals(10f, north[1], 0.01f);
    }
}
