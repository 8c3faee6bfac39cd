package de.rendavia.mticket.services.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.rendavia.mticket.model.widget.WidgetData;
import de.rendavia.mticket.model.widget.WidgetItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetItemPeerTest
{
    @Test
    public void widgetRowsAreReplacedAndReadBackInOrder()
    {
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetItemPeer peer = new AppWidgetItemPeer(context);
        WidgetItem favorite = new WidgetItem(-1, 0, 0, 2, "42", null, "Favorit", "Zone: A");
        favorite.setData("{\"id\":\"x\"}");
        WidgetItem topSeller = new WidgetItem(-1, 1, 0, 1, "TICKeos:7", "2,90 EUR", "Einzelfahrt", null);
        peer.replaceList(Arrays.asList(topSeller, favorite));
        peer.replaceList(Arrays.asList(favorite, topSeller));

        List<WidgetItem> rows = peer.queryAll(null, true, "position");
        assertEquals(2, rows.size());
        assertEquals(42L, rows.get(0).getFavoriteId());
        assertEquals("{\"id\":\"x\"}", rows.get(0).getExtraData());
        assertEquals("2,90 EUR", rows.get(1).getStatusText());
        assertNull(rows.get(1).getDescription());
        assertTrue(rows.get(0).getId() >= 0);

        AppWidgetPeer widgets = new AppWidgetPeer(context);
        widgets.insert(new WidgetData(7, 300, 110, 2));
        widgets.insert(new WidgetData(7, 200, 110, 2));
        assertEquals(200, widgets.queryById(7).getWidth());
        assertNull(widgets.queryById(8));
    }
}
