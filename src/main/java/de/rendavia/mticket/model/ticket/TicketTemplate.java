/*
 * Holds the parsed form of a ticket's template JSON text, which Ticket.getTicketTemplate builds
 * with the shared Gson instance. The layout and period settings come only from that parse. The id,
 * purchase id and backend key can also be set afterwards through their setters.
 */
package de.rendavia.mticket.model.ticket;

/**
 * How a ticket is shown: its layout (header, pages, styles, images) and its period settings.
 */
public class TicketTemplate
{
    private String ticketTemplateId;
    private String purchaseId;
    private String backendKey;
    /**
     * Callers that go on to the header, pages, styles or images reach them through this layout
     * object.
     */
    private TemplateContent layout;
    /**
     * Has no setter, so this value comes only from the parsed JSON.
     */
    private PeriodSettings periodSettings;

    public String getTicketTemplateId() { return ticketTemplateId; }
    public void setTicketTemplateId(String ticketTemplateId) { this.ticketTemplateId = ticketTemplateId; }
    public String getPurchaseId() { return purchaseId; }
    public void setPurchaseId(String purchaseId) { this.purchaseId = purchaseId; }
    public String getBackendKey() { return backendKey; }
    public void setBackendKey(String backendKey) { this.backendKey = backendKey; }
    public TemplateContent getLayout() { return layout; }
    public void setLayout(TemplateContent layout) { this.layout = layout; }
    public PeriodSettings getPeriodSettings() { return periodSettings; }
}
