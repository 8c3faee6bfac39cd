/*
 * Logs in at the shop stub before each test and logs out after it, then fetches ticket metadata by
 * purchase id and requests receipts. The metadata test stores the fetched tickets with
 * TicketStorageHelper and reads them back through TicketMetaTable, so the storage path is covered
 * as well as the request. The receipt test checks that a document URL comes back only when the
 * customer code matches the purchase.
 */
package de.rendavia.mticket.request.ticketmeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.receipt.ReceiptItem;
import de.rendavia.mticket.model.receipt.ReceiptRequest;
import de.rendavia.mticket.model.receipt.ReceiptResponse;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.TicketMetaQuery;
import de.rendavia.mticket.model.ticket.TicketMetaResult;
import de.rendavia.mticket.request.receipt.ReceiptRequestCall;
import de.rendavia.mticket.model.login.LoginRequestBody;
import de.rendavia.mticket.request.login.LoginRequest;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.ticket.storage.TicketMetaTable;
import de.rendavia.mticket.ticket.storage.TicketStorageHelper;
import de.rendavia.mticket.tracking.TrackerRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.timetable.ErrorResult;
import stubs.shop.ShopStub;

@RunWith(RobolectricTestRunner.class)
public class TicketTransferAndReceiptTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private ShopStub stub;

    @Before
    public void setUp() throws Exception
    {
        stub = ShopStub.start(0);
        BackendManager.init(context);
        // as the library's start does
        TrackerRegistry.init(context);
        BackendManager.setActiveBackend(context, BackendManager.getBackend("rnv-live"));
        BackendManager.getInstance().setServerUrl(stub.getServerUrl());
        // A refused login would have null data and throw here, failing every test in setUp.
        MobileShopSession.login(context, "anna@example.org", LoginRequest.create(context,
                new LoginRequestBody("anna@example.org", "secret1")).execute().getData().getAuthToken(), false);
    }

    @After
    public void tearDown()
    {
        MobileShopSession.logout(context);
        stub.stop();
    }

    @Test
    public void transferredTicketIsForThisDevice()
    {
        TicketMetaQuery query = new TicketMetaQuery();
        // The same query object is reused below with a different purchase id.
        query.setPurchaseId("P-1002");
        TicketMetaResult result = TicketMetaRequest.create(context, query).execute().getData();

        assertTrue(result.isSuccess());
        // For this purchase the result holds exactly one ticket, whose id equals the purchase id.
        assertEquals(Collections.singletonList("P-1002"), result.getTicketIds());
        // Stores the result so the metadata can be read back from the table, including its
        // template and device binding.
        TicketStorageHelper.storeTickets(context, result.getTicketMap());
        BaseTicketMeta meta = new TicketMetaTable(context, DatabaseProvider.getInstance(context)).getTicketMeta("P-1002");
        assertTrue(meta.hasTemplate());
        assertTrue(meta.isTicketForThisDevice(context));

        query.setPurchaseId("P-9999");
        // An unknown purchase still yields parsed data: not a success, but carrying a message.
        TicketMetaResult unknown = TicketMetaRequest.create(context, query).execute().getData();
        assertFalse(unknown.isSuccess());
        assertTrue(unknown.hasMessage());
    }

    @Test
    public void receiptIsOfferedForDownloadOnlyWithTheRightCustomerCode()
    {
        ReceiptRequest request = new ReceiptRequest();
        request.setItems(new ReceiptItem[] { new ReceiptItem("P-1001", "C-17") });
        ReceiptResponse response = new ReceiptRequestCall(context, request).execute().getData();
        // The document URL is the stub's server URL plus receipts/ and the purchase id with .pdf.
        assertEquals(stub.getServerUrl() + "receipts/P-1001.pdf", response.getDocuments().get(0).getUrl());

        // The same purchase with a different customer code is refused with 404 and no data.
        request.setItems(new ReceiptItem[] { new ReceiptItem("P-1001", "C-99") });
        ErrorResult<ReceiptResponse> refused = new ReceiptRequestCall(context, request).execute();
        assertEquals(404, refused.getResponse().getStatus().getStatusCode());
        assertNull(refused.getData());
    }
}
