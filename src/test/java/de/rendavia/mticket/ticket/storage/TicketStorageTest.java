/*
 * Builds a server answer from a meta string and a template string, each signed by the stub
 * TicketSigner. The answer is stored through TicketStorageHelper, and the ticket and meta are read
 * back from the database. The single test checks the parsed header items and the rendered first
 * page. It also checks signature verification of the stored strings and the log entries queued
 * along the way.
 */
package de.rendavia.mticket.ticket.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.helper.TicketSignatureVerifier;
import de.rendavia.mticket.log.LogMessagePeer;
import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.model.ticket.AnimatedImageItem;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.RotatingTicketContent;
import de.rendavia.mticket.model.ticket.TextItem;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.model.ticket.TicketHeader;
import de.rendavia.mticket.model.ticket.TicketTemplate;
import de.rendavia.mticket.ticket.TicketRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.shop.TicketSigner;

/**
 * A ticket as the backend sends it: stored, read back with its header items, its signatures
 * checked and its download logged.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketStorageTest
{
    /**
     * Meta as the backend sends it: a JSON string that is signed as it is. Its title fills
     * {{title}} in the template's page.
     */
    private static final String META = "{\"metaId\":\"m1\",\"purchaseId\":\"P1\",\"title\":\"Tageskarte\",\"validityBegin\":1000,"
            + "\"validityEnd\":4102444800000,\"deviceIdentifier\":\"dev\"}";
    /**
     * Template with a default layout. Its header has a text item at the left and an animated image
     * background with reversed rotating content. It has one body style that uses the
     * {{week_color}} placeholder, and one page.
     */
    private static final String TEMPLATE = "{\"ticketTemplateId\":\"t1\",\"layout\":{\"type\":\"default\","
            + "\"header\":{\"periodOffset\":3600,\"left\":{\"type\":\"text\",\"text\":\"Zone A\",\"alignment\":\"left\"},"
            + "\"background\":{\"type\":\"animated_image\",\"imageName\":\"bg\",\"content\":{\"type\":\"rotating\","
            + "\"period\":90,\"reversed\":true}}},\"styles\":{\"body\":\"body{background:{{week_color}}}\"},"
            + "\"pages\":[\"<p>{{title}}</p>\"]}}";

    private Context context;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        BackendManager.init(context);
    }

    /**
     * The meta and template go in as strings, and their signatures are made over exactly those
     * strings, so any later change to a stored string must fail verification. The object keyed by
     * purchase id P1 is parsed with the app's Gson into the map that storeTickets takes.
     */
    private Map<String, Ticket> serverAnswer(TicketSigner signer) throws Exception
    {
        JsonObject ticket = new JsonObject();
        ticket.addProperty("ticket_id", "T-P1");
        ticket.addProperty("meta", META);
        ticket.addProperty("meta_signature", signer.sign(META));
        ticket.addProperty("template", TEMPLATE);
        ticket.addProperty("template_signature", signer.sign(TEMPLATE));
        ticket.addProperty("certificate", signer.getCertificate());
        JsonObject tickets = new JsonObject();
        tickets.add("P1", ticket);
        return GsonProvider.getGson().fromJson(tickets, new TypeToken<Map<String, Ticket>>() { }.getType());
    }

    @Test
    public void storedTicketKeepsItsTemplateAndSignature() throws Exception
    {
        TicketStorageHelper.storeTickets(context, serverAnswer(new TicketSigner()));

        String backendKey = BackendManager.getInstance().getKey();
        Ticket stored = new TicketPeer(context, DatabaseProvider.getInstance(context)).findTicket("P1", backendKey);
        BaseTicketMeta meta = new TicketMetaTable(context, DatabaseProvider.getInstance(context)).getTicketMeta("P1");
        TicketTemplate template = stored.getTicketTemplate();
        TicketHeader header = template.getLayout().getHeader();

        assertTrue(meta.hasTemplate());
        assertEquals("Tageskarte", meta.getTitle());
        assertEquals("Zone A", ((TextItem) header.getLeft()).getText());
        assertTrue(((RotatingTicketContent) ((AnimatedImageItem) header.getBackground()).getContent()).isReversed());
        // Rendering page 0 takes styles.body, replaces week_color with #00ff00 and wraps it in a
        // style tag, with a newline before the closing tag. The page follows, with {{title}}
        // replaced by the meta's "Tageskarte".
        String page = new TicketRenderer(context, meta, template)
                .renderPage(0, Collections.singletonMap("week_color", "#00ff00"));
        assertEquals("<style>body{background:#00ff00}\n</style><p>Tageskarte</p>", page);

        assertTrue(new TicketSignatureVerifier(context).verify(stored, meta, template));
        // Changing one word of the stored template breaks its signature.
        stored.setTemplate(TEMPLATE.replace("Zone A", "Zone B"));
        assertFalse(new TicketSignatureVerifier(context).verify(stored, meta, template));
        // Restores the template so that the next check fails only because the meta signature is
        // missing.
        stored.setTemplate(TEMPLATE);
        stored.setMetaSignature(null);
        assertFalse(new TicketSignatureVerifier(context).verify(stored, meta, template));

        // Only the presence of both log types is checked, not their count or order.
        List<String> queued = new ArrayList<>();
        for (LogMessage message : new LogMessagePeer(context, DatabaseProvider.getInstance(context)).getUnsentMessages()) {
            queued.add(message.getType());
        }
        assertTrue(queued.contains("ticket_download_confirm"));
        assertTrue(queued.contains("ticket_signature_failure"));
    }
}
