/*
 * Loads the option items shipped in the app resources and checks which of them
 * BaseOptionFragment.isShown allows for a session auth type and backend. The payment item shows
 * only for an authorized session on its required backend. The connect-clients item stays hidden
 * even with authorization. Any item whose required licence is inactive stays hidden for every auth
 * type.
 */
package de.rendavia.mticket.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.options.items.BaseOptionItem;
import de.rendavia.mticket.options.items.PaymentOptionItem;
import de.rendavia.mticket.options.items.TConnectClientsOptionItem;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;

import java.util.List;

/**
 * The options list shipped in R.raw.info_options and which of its items a session sees.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OptionListTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the first item that is an instance of the type, subclasses included. Instead of
     * returning null it fails the test with an AssertionError.
     */
    private static BaseOptionItem find(List<BaseOptionItem> items, Class<?> type) {
        for (BaseOptionItem item : items) {
            if (type.isInstance(item)) {
                return item;
            }
        }
        throw new AssertionError(type + " missing");
    }

    @Test
    public void everyShippedOptionIsKnownAndShownOnlyWhereSessionBackendAndLicenceAllowIt() {
        List<BaseOptionItem> items = BaseOptionFragment.loadItems(context.getResources());
        // Pins the number of entries in the resource, so adding or removing an option there means
        // changing this number.
        assertEquals(12, items.size());
        BackendManager.init(context);
        Backend backend = BackendManager.getInstance();

        BaseOptionItem payment = find(items, PaymentOptionItem.class);
        // The payment item's required backend equals the current backend's key, which is why it
        // shows for an authorized session but not for an anonymous one.
        assertEquals(backend.getKey(), payment.getRequiredBackend());
        assertTrue(BaseOptionFragment.isShown(payment, MobileShopAuthType.AUTHORIZATION, backend));
        assertFalse(BaseOptionFragment.isShown(payment, MobileShopAuthType.ANONYMOUS, backend));
        // This changes the loaded item itself, so later checks in this test see the other backend
        // key.
        payment.setRequiredBackend("another-backend");
        assertFalse(BaseOptionFragment.isShown(payment, MobileShopAuthType.AUTHORIZATION, backend));

        BaseOptionItem clients = find(items, TConnectClientsOptionItem.class);
        clients.setContext(context);
        // Hidden even for an authorized session on the matching backend.
        assertFalse(BaseOptionFragment.isShown(clients, MobileShopAuthType.AUTHORIZATION, backend));

        // an item whose licence is not active is never shown
        for (BaseOptionItem item : items) {
            item.setContext(context);
            // Loops over every auth type value, so a new constant in that enum is covered without
            // editing the test.
            for (MobileShopAuthType authType : MobileShopAuthType.values()) {
                if (!item.isRequiredLicenceActive(backend)) {
                    assertFalse(item.getClass().getSimpleName(), BaseOptionFragment.isShown(item, authType, backend));
                }
            }
        }
    }
}
