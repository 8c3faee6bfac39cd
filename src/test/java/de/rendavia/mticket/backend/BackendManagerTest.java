package de.rendavia.mticket.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackendManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theAppsBackendIsListedAndTheChoiceIsKeptInThePreferences() {
        BackendManager.init(context);
        assertTrue(BackendManager.getBackendKeys().contains("rnv-live"));
        assertFalse(BackendManager.isValidBackendKey("rnv-test"));

        Backend backend = BackendManager.getBackend("rnv-live");
        BackendManager.setActiveBackend(context, backend);
        BackendManager.sync();

        assertEquals("rnv-live", BackendManager.getInstance().getKey());
        assertEquals("rnv-live", context.getSharedPreferences("tickeos_backend", Context.MODE_PRIVATE)
                .getString("active_backend", null));
        assertEquals("Europe/Berlin", Backend.getTimeZone().getID());
    }
}
