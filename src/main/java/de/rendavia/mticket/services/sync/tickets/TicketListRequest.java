package de.rendavia.mticket.services.sync.tickets;

import android.content.Context;

import de.rendavia.mticket.model.ticket.TicketMetaResult;

/**
 * GET tickets: the signed-in customer's tickets by purchase id, metas only; GET tickets/{id}: one
 * ticket with its template. Answer {"tickets": {"<purchaseId>": ticket}}.
 */
final class TicketListRequest extends de.rendavia.mticket.request.ApiRequest<TicketMetaResult> {

    TicketListRequest(Context context, String purchaseId) {
        super(context, "GET", purchaseId == null ? "tickets" : "tickets/" + android.net.Uri.encode(purchaseId),
                TicketMetaResult.class);
    }
}
