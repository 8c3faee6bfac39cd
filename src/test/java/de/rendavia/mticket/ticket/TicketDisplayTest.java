package de.rendavia.mticket.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.timetable.R;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.crypto.AesCipher;
import de.rendavia.mticket.device.DeviceInfo;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;
import de.rendavia.mticket.ticket.storage.TicketStorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import stubs.shop.TicketSigner;

/**
 * TickeosTicketActivity shows a stored ticket: header items, pages in this week's colour from the
 * encrypted colour file, and refuses a ticket whose signature does not match.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketDisplayTest
{
    private static final String TEMPLATE = "{\"ticketTemplateId\":\"t1\",\"layout\":{\"type\":\"default\",\"header\":{"
            + "\"left\":{\"type\":\"text\",\"text\":\"Zone A\",\"color\":\"#000000\",\"alignment\":\"left\",\"size\":16},"
            + "\"right\":{\"type\":\"clock\",\"color\":\"#000000\"}},"
            + "\"styles\":{\"page\":\"body{background:{{week_color}}}\"},\"pages\":[\"<h1>{{title}}</h1>\"]}}";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp()
    {
        BackendManager.init(context);
    }

    private void storeTicket(String signedTemplate, String shownTemplate) throws Exception
    {
        TicketSigner signer = new TicketSigner();
        String meta = "{\"metaId\":\"m1\",\"purchaseId\":\"P1\",\"title\":\"Tageskarte\",\"validityBegin\":1000,"
                + "\"validityEnd\":4102444800000,\"deviceIdentifier\":\"" + DeviceInfo.getDeviceId(context) + "\"}";
        JsonObject ticket = new JsonObject();
        ticket.addProperty("ticket_id", "T1");
        ticket.addProperty("meta", meta);
        ticket.addProperty("meta_signature", signer.sign(meta));
        ticket.addProperty("template", shownTemplate);
        ticket.addProperty("template_signature", signer.sign(signedTemplate));
        ticket.addProperty("certificate", signer.getCertificate());
        JsonObject tickets = new JsonObject();
        tickets.add("P1", ticket);
        TicketStorageHelper.storeTickets(context,
                GsonProvider.getGson().fromJson(tickets, new TypeToken<java.util.Map<String, Ticket>>() { }.getType()));
    }

    /** The colour file as the ticket sync leaves it: gzip JSON, AES/CBC with the backend key. */
    private void writeWeekColor(String color) throws Exception
    {
        Calendar cal = Calendar.getInstance(Locale.GERMAN);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        String json = "[{\"year\":" + cal.get(Calendar.YEAR) + ",\"week\":" + cal.get(Calendar.WEEK_OF_YEAR)
                + ",\"color\":\"" + color + "\"}]";
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(gzipped);
        gzip.write(json.getBytes("UTF-8"));
        gzip.close();
        byte[] plain = Arrays.copyOf(gzipped.toByteArray(), (gzipped.size() + 15) / 16 * 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, AesCipher.createKey(), new IvParameterSpec(new byte[16]));
        FileOutputStream out = new FileOutputStream(TicketSyncService.getTicketTemplateColorFile(context));
        out.write(cipher.doFinal(plain));
        out.close();
    }

    private TickeosTicketActivity show()
    {
        Intent intent = new Intent(context, TickeosTicketActivity.class).putExtra("ticket", "P1");
        return Robolectric.buildActivity(TickeosTicketActivity.class, intent).setup().get();
    }

    @Test
    public void ticketShowsItsHeaderAndPagesInTheWeeksColour() throws Exception
    {
        storeTicket(TEMPLATE, TEMPLATE);
        writeWeekColor("#123456");

        TickeosTicketActivity activity = show();

        ViewGroup left = activity.findViewById(R.id.tickeos_ticket_header_left);
        assertEquals("Zone A", ((TextView) left.getChildAt(0)).getText().toString());
        TicketPager pager = activity.findViewById(R.id.tickeos_ticket_pager);
        String page = Shadows.shadowOf((WebView) pager.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        assertEquals("<style>body{background:#123456}\n</style><h1>Tageskarte</h1>", page);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ticketWithAlteredTemplateIsRefused() throws Exception
    {
        storeTicket(TEMPLATE, TEMPLATE.replace("Zone A", "Zone C"));

        show();

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.error_ticket_signature_invalid), message.getText().toString());
    }
}
