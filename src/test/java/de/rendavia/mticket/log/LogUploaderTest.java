/*
 * Checks how a queued log message reacts to failed and successful uploads through LogUploader.
 * Each test starts a shop stub, selects the backend and points its URL either at NO_SERVER or at
 * the stub. The table's errorcount and retrydate columns are read or forced with plain SQL beside
 * the peer's own queries. The peer is cleared in setUp so each test starts from an empty queue.
 */
package de.rendavia.mticket.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.TicketEventLogger;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.log.LogMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.shop.ShopStub;

@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest
{
    /**
     * Both tests assert that upload returns false while this URL is set, so nothing is expected to
     * answer here.
     */
    private static final String NO_SERVER = "http://127.0.0.1:1/";

    private final Context context = RuntimeEnvironment.getApplication();
    private ShopStub stub;
    private LogMessagePeer peer;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception
    {
        // The stub is started before the backend is chosen so its URL can later be read through
        // getServerUrl.
        stub = ShopStub.start(0);
        BackendManager.init(context);
        BackendManager.setActiveBackend(context, BackendManager.getBackend("rnv-live"));
        peer = new LogMessagePeer(context, DatabaseProvider.getInstance(context));
        // Clearing here keeps the unsent and retryable counts below from including messages left
        // over from earlier tests.
        peer.clear();
        // Writable handle used only by column and setColumn to read and change rows without going
        // through the peer.
        db = DatabaseProvider.getInstance(context).getWritableDatabase();
    }

    @After
    public void tearDown()
    {
        stub.stop();
    }

    /**
     * Reads the named column of the first row of log_messages as a long. It asserts that a row
     * exists, so on an empty table the test fails instead of getting a value. The cursor is closed
     * in finally even when that assertion throws.
     */
    private long column(String name)
    {
        Cursor cursor = db.query("log_messages", new String[] { name }, null, null, null, null, null);
        try {
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * The update has no where clause, so it writes every row; the tests keep exactly one message,
     * so this changes that message.
     */
    private void setColumn(String name, long value)
    {
        ContentValues values = new ContentValues();
        values.put(name, value);
        db.update("log_messages", values, null, null);
    }

    @Test
    public void queuedEventIsRetriedAfterAFailedUploadThenSent()
    {
        peer.save(TicketEventLogger.createDisplayFailureEvent("P-1001", "header item broken"));
        assertEquals(1, peer.getUnsentMessages().size());

        BackendManager.getInstance().setServerUrl(NO_SERVER);
        assertFalse(LogUploader.upload(context));
        // After one failed upload the message has one error and a retry date in the future. It is
        // then neither unsent nor retryable until that date passes.
        assertEquals(1, column("errorcount"));
        assertTrue(column("retrydate") > System.currentTimeMillis());
        assertTrue(peer.getUnsentMessages().isEmpty());
        assertTrue(peer.getRetryableMessages().isEmpty());

        // A retry date of 0 is already in the past, so the next upload treats the message as
        // retryable without waiting.
        setColumn("retrydate", 0);
        BackendManager.getInstance().setServerUrl(stub.getServerUrl());
        assertTrue(LogUploader.upload(context));
        assertTrue(peer.getRetryableMessages().isEmpty());
        List<JsonObject> received = stub.getTicketEndpoints().getEvents();
        assertEquals(1, received.size());
        assertEquals("ticket_display_failure", received.get(0).get("type").getAsString());
        // The first params entry carries the purchase id passed to createDisplayFailureEvent.
        assertEquals("P-1001", received.get(0).getAsJsonArray("params").get(0).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void eventFailingAFourthTimeIsDropped()
    {
        LogMessage event = TicketEventLogger.createDisplayFailureEvent("P-1002", "template unreadable");
        peer.save(event);
        // Three earlier failures are preloaded, so the upload below is the fourth failure; the
        // whole table is then expected to be empty rather than the row rescheduled.
        setColumn("errorcount", 3);
        setColumn("retrydate", 0);

        BackendManager.getInstance().setServerUrl(NO_SERVER);
        assertFalse(LogUploader.upload(context));

        // A null column list reads whole rows of the whole table, so rows the peer's own queries
        // would filter out are counted too.
        Cursor cursor = db.query("log_messages", null, null, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }
}
