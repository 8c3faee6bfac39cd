/*
 * Checks that MarkerDrawableFactory keeps built markers in its DataCache keyed by their options.
 * Equal options return the same object, a different size renders a new one, and returning to the
 * first size gives back the first object.
 */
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
        // A size of 40 gives a bitmap 40 pixels high.
        assertEquals(40, ((BitmapDrawable) first).getBitmap().getHeight());

        factory.setSize(48);
        Object bigger = factory.build();
        assertNotSame(first, bigger);
        factory.setSize(40);
        // The size-48 render did not displace the size-40 entry; both stay in the cache.
        assertSame(first, factory.build());
    }
}
