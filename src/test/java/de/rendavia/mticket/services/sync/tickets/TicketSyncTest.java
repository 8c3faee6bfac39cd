/*
 * Runs TicketSyncService against the shop stub with or without a logged-in session and records
 * each result code and bundle sent to a ResultReceiver. The first two tests call syncTickets
 * directly. The third goes through start, takes the service intent recorded by Robolectric, and
 * runs onHandleIntent itself. Each test starts logged out, and the stub is stopped afterwards.
 */
package de.rendavia.mticket.services.sync.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.services.BaseResultReceiver;
import de.rendavia.mticket.model.login.LoginRequestBody;
import de.rendavia.mticket.request.login.LoginRequest;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.ticket.storage.TicketMetaTable;
import de.rendavia.mticket.tracking.TrackerRegistry;
import stubs.shop.ShopStub;

@RunWith(RobolectricTestRunner.class)
public class TicketSyncTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> codes = new ArrayList<>();
    private final List<Bundle> bundles = new ArrayList<>();
    /**
     * A null handler makes onReceiveResult run on the sending thread, so the lists are complete
     * when syncTickets returns.
     */
    private final ResultReceiver receiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            codes.add(resultCode);
            bundles.add(resultData);
        }
    };
    private ShopStub stub;

    @Before
    public void setUp() throws Exception {
        stub = ShopStub.start(0);
        BackendManager.init(context);
        BackendManager.setActiveBackend(context, BackendManager.getBackend("rnv-live"));
        BackendManager.getInstance().setServerUrl(stub.getServerUrl());
        TrackerRegistry.init(context);
        MobileShopSession.logout(context);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** Signs in at the stub as a customer with two tickets and keeps the token in the session. */
    private void login() {
        MobileShopSession.login(context, "anna@example.org", LoginRequest.create(context,
                new LoginRequestBody("anna@example.org", "secret1")).execute().getData().getAuthToken(), false);
    }

    @Test
    public void ticketSyncStoresTheCustomersTicketsInTicketMeta() {
        login();

        TicketSyncService.syncTickets(context, false, receiver);

        // The exact sequence of result codes is asserted, so adding, dropping or reordering a
        // progress report breaks this test. The first bundle carries the meta count and the fourth
        // the changed flag.
        assertEquals(Arrays.asList(2, 3, 5, 1), codes);
        assertEquals(2, bundles.get(0).getInt(TicketSyncService.KEY_META_COUNT));
        assertTrue(bundles.get(3).getBoolean(TicketSyncService.KEY_CHANGED));
        List<String> stored = new TicketMetaTable(context, DatabaseProvider.getInstance(context))
                .getPurchaseIdsByBackend("rnv-live");
        // Sorting keeps the comparison independent of the order in which the table returns rows.
        Collections.sort(stored);
        assertEquals(Arrays.asList("P-1001", "P-1002"), stored);
    }

    @Test
    public void ticketSyncWithoutSignedInCustomerFailsWith401() {
        TicketSyncService.syncTickets(context, false, receiver);

        // Without a session the sync reports a single error code and no progress.
        assertEquals(Collections.singletonList(TicketSyncService.RESULT_ERROR), codes);
        assertEquals(401, bundles.get(0).getInt(BaseResultReceiver.KEY_STATUS_CODE));
    }

    @Test
    public void theSyncIsNoLongerRunningWhenItReportsItsResult() {
        login();
        final List<Boolean> runningAtResult = new ArrayList<>();
        // Records isRunning only when the finished code arrives, which checks that the running
        // flag is cleared before that result is sent.
        ResultReceiver watcher = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == TicketSyncService.RESULT_FINISHED) {
                    runningAtResult.add(TicketSyncService.isRunning(context));
                }
            }
        };
        // start only records the service intent here. The test then creates the service and calls
        // onHandleIntent synchronously with that same intent, so the watcher runs before the next
        // assertion.
        assertTrue(TicketSyncService.start(context, watcher, false));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(TicketSyncService.class, started).create().get().onHandleIntent(started);

        assertEquals(Collections.singletonList(false), runningAtResult);
        // the database outlives the test
        new TicketMetaTable(context, DatabaseProvider.getInstance(context)).deleteByPurchaseIds(Arrays.asList("P-1001", "P-1002"), "rnv-live");
    }
}
