package de.rendavia.mticket.request.ticketmeta;

import android.content.Context;

import de.rendavia.mticket.device.DeviceInfo;
import de.rendavia.mticket.model.ticket.TicketMetaQuery;
import de.rendavia.mticket.model.ticket.TicketMetaResult;
import de.rendavia.mticket.request.ApiRequest;

/**
 * POST tickets/transfer: moves the tickets of a purchase to this device and answers them.
 */
public final class TicketMetaRequest extends ApiRequest<TicketMetaResult>
{
    private final TicketMetaQuery query;

    private TicketMetaRequest(Context context, TicketMetaQuery query)
    {
        super(context, "POST", "tickets/transfer", TicketMetaResult.class);
        this.query = query;
    }

    /**
     * @return a transfer of the query's purchase to this device.
     */
    public static TicketMetaRequest create(Context context, TicketMetaQuery query)
    {
        query.setDeviceIdentifier(DeviceInfo.getDeviceId(context));
        return new TicketMetaRequest(context, query);
    }

    @Override
    protected Object getBody()
    {
        return query;
    }
}
