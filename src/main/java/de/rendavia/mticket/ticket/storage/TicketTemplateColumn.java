/*
 * Names the columns of the ticket template table, which TicketTemplateMapper uses to look up
 * cursor fields by name.
 */
package de.rendavia.mticket.ticket.storage;

public enum TicketTemplateColumn
{
    TICKET_TEMPLATE_ID("ticket_template_id"),
    PURCHASE_ID("purchase_id"),
    BACKEND_KEY("backend_key"),
    @Deprecated
    TICKET("ticket"),
    HEADER("header"),
    IMAGES("images"),
    STYLES("styles"),
    PAGES("pages");

    public String columnName;

    TicketTemplateColumn(String columnName)
    {
        this.columnName = columnName;
    }
}
