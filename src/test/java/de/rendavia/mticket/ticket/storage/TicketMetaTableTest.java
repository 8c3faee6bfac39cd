/*
 * Exercises TicketMetaTable against the app database. The helper meta() saves a matching Ticket
 * row through TicketPeer and builds a meta whose validity bounds are offsets from the current
 * server time. The tests save such metas and read them back as lists of valid and expired tickets,
 * or check the rules for anonymous metas and template expiry. setUp calls BackendManager.init
 * first, and meta() reads the backend key from BackendManager.getInstance().
 */
package de.rendavia.mticket.ticket.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.Ticket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TicketMetaTableTest
{
    /**
     * One hour in milliseconds, 3,600,000; all validity bounds are offsets of this from now.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private Context context;
    private TicketMetaTable table;
    private TicketPeer tickets;
    private long now;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        BackendManager.init(context);
        table = new TicketMetaTable(context, DatabaseProvider.getInstance(context));
        tickets = new TicketPeer(context, DatabaseProvider.getInstance(context));
        now = ServerTime.getServerTimeMillis(context);
        // Empties the table so the list assertions see only the rows saved by the current test.
        table.clear();
    }

    /**
     * A displayEnd of -1 leaves the display end unset, so the validity end decides expiry.
     */
    private BaseTicketMeta meta(String purchaseId, long begin, long end, long displayEnd)
    {
        // ticket_meta rows refer to their ticket row
        Ticket ticket = new Ticket();
        ticket.setTicketId("ticket-" + purchaseId);
        ticket.setPurchaseId(purchaseId);
        ticket.setBackendKey(BackendManager.getInstance().getKey());
        tickets.save(ticket);
        BaseTicketMeta meta = new BaseTicketMeta();
        meta.setMetaId("meta-" + purchaseId);
        meta.setPurchaseId(purchaseId);
        meta.setBackendKey(BackendManager.getInstance().getKey());
        meta.setTitle("Ticket " + purchaseId);
        meta.setValidityBegin(begin);
        meta.setValidityEnd(end);
        meta.setDisplayValidEnd(displayEnd);
        // -1 leaves the template end unset, so template expiry falls back to the other ends (see
        // templateExpiresAtItsOwnEndElseAtTheValidEnd).
        meta.setDisplayTicketTemplateEnd(-1);
        return meta;
    }

    private static List<String> ids(List<BaseTicketMeta> metas)
    {
        List<String> ids = new ArrayList<>();
        for (BaseTicketMeta meta : metas) {
            ids.add(meta.getPurchaseId());
        }
        return ids;
    }

    @Test
    public void metasAreSortedIntoValidAndExpired()
    {
        table.saveMeta(meta("future", now + HOUR, now + 2 * HOUR, -1));
        table.saveMeta(meta("valid", now - HOUR, now + HOUR, -1));
        table.saveMeta(meta("old", now - 3 * HOUR, now - 2 * HOUR, -1));
        // the display end, when set, counts instead of the validity end
        table.saveMeta(meta("shownEnded", now - 2 * HOUR, now + HOUR, now - HOUR));

        List<BaseTicketMeta> valid = table.getAllTickets();
        List<BaseTicketMeta> expired = table.getExpiredTickets();
        // The lists are compared in order, so a change to the table's sort order fails here even
        // when the members are right.
        assertEquals(Arrays.asList("valid", "future"), ids(valid));
        assertEquals(Arrays.asList("shownEnded", "old"), ids(expired));
        for (BaseTicketMeta meta : valid) {
            assertFalse(meta.isExpired(now));
        }
        for (BaseTicketMeta meta : expired) {
            assertTrue(meta.isExpired(now));
        }
    }

    @Test
    public void anonymousMetaIsNotSavedAsMeta()
    {
        BaseTicketMeta anonymous = meta("anon", now, now + HOUR, -1);
        anonymous.setAnonymous(true);

        // saveMeta reports 0 for an anonymous meta, and nothing can be read back under its
        // purchase id.
        assertEquals(0, table.saveMeta(anonymous));
        assertNull(table.getTicketMeta("anon"));
    }

    @Test
    public void templateExpiresAtItsOwnEndElseAtTheValidEnd()
    {
        BaseTicketMeta meta = meta("t", now - HOUR, now + HOUR, -1);
        // With both the template end and the display end unset, the validity end (now + HOUR)
        // decides, so the template is still current.
        assertFalse(meta.isTemplateExpired(context));

        meta.setDisplayTicketTemplateEnd(now - 1);
        // Being one millisecond past the template's own end is enough to expire it.
        assertTrue(meta.isTemplateExpired(context));

        meta.setDisplayTicketTemplateEnd(-1);
        meta.setDisplayValidEnd(now - 1);
        assertTrue(meta.isTemplateExpired(context));
    }
}
