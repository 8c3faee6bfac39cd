/*
 * Writes downloaded tickets and their metas to the database and records an event for each ticket
 * that arrives with a template. Each map entry's ticket gets the entry key as purchase id and the
 * current backend key and is saved through TicketPeer. Its meta, if present, is then saved through
 * TicketMetaTable with the same backend key and a flag telling whether a template came along. A
 * RuntimeException on one entry is logged with its stack trace and rethrown, which stops the loop,
 * while entries saved before it stay stored because no transaction spans the loop.
 */
package de.rendavia.mticket.ticket.storage;

import android.content.Context;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.TicketEventLogger;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.NameValue;
import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.model.ticket.TicketTemplate;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

/**
 * Helper for storing tickets.
 */

public final class TicketStorageHelper
{

    /**
     * Stores a map of {@link Ticket} to the {@link TicketPeer} DB.
     *
     * @param context the context
     * @param ticketMap a map of {@link Ticket} with the purchase id as key and a {@link Ticket} as value
     *
     */
    public static void storeTickets(final Context context, final Map<String, Ticket> ticketMap)
    {

        // A null map does nothing, and an empty one creates the table helpers but saves nothing.
        if (ticketMap != null)
        {
            TicketPeer ticketPeer = new TicketPeer(context, DatabaseProvider.getInstance(context));
            TicketMetaTable ticketMetaTable = new TicketMetaTable(context, DatabaseProvider.getInstance(context));

            // Store tickets in database
            Iterator it = ticketMap.entrySet().iterator();
            Ticket ticket;
            Map.Entry<String, Ticket> pair;
            // The backend key is read once, so every ticket and meta stored by this call gets the
            // same key.
            String backendKey = BackendManager.getInstance().getKey();

            while (it.hasNext())
            {
                pair = (Map.Entry<String, Ticket>) it.next();

                try
                {
                    ticket = pair.getValue();

                    // Set purchase id from the map key and the current backend key
                    ticket.setPurchaseId(pair.getKey());
                    ticket.setBackendKey(backendKey);

                    // The ticket row is written before the meta, so a failure while saving the
                    // meta leaves the ticket stored without it.
                    ticketPeer.save(ticket);

                    BaseTicketMeta meta = ticket.getTicketMeta();
                    TicketTemplate template = ticket.getTicketTemplate();
                    boolean hasTemplate = template != null;

                    if (meta != null)
                    {
                        meta.setBackendKey(backendKey);
                        // The meta records whether a template arrived with this ticket; a ticket
                        // without a template is stored with the flag false.
                        meta.setTemplate(hasTemplate);
                        ticketMetaTable.saveMeta(meta);
                    }

                    // Log if the ticket has been downloaded
                    if (hasTemplate)
                    {
                        // The confirmation event names the template id in both the text and the
                        // ticket_id parameter, and finish is called before the message goes to the
                        // logger.
                        LogMessage msg = new LogMessage();
                        msg.setType("ticket_download_confirm");
                        msg.setMessage("Ticket " + template.getTicketTemplateId() + " wurde erfolgreich heruntergeladen.");
                        msg.addParameter(new NameValue("ticket_id", template.getTicketTemplateId()));
                        msg.finish();

                        TicketEventLogger.logEvent(context, msg);
                    }
                }
                catch (RuntimeException e)
                {
                    // The full stack trace is captured as text so it can go into the failure event
                    // together with the purchase id of the failing entry.
                    StringWriter errors = new StringWriter();
                    PrintWriter pw = new PrintWriter(errors);
                    e.printStackTrace(pw);
                    pw.flush();

                    TicketEventLogger.logEvent(context,
                            TicketEventLogger.createDisplayFailureEvent(pair.getKey(),e.getClass().getSimpleName() + " in TicketStorageHelper.storeTickets(). "
                                    + "Message: " + e.getMessage() + " StackTrace: "+errors.toString()));

                    // Rethrowing stops the loop, so later entries are not stored; a null ticket
                    // value also ends up here, through the NullPointerException from
                    // setPurchaseId.
                    throw e;
                }

            }
        }
    }
}
