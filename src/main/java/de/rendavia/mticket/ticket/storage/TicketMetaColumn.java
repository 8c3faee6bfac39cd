/*
 * Maps each ticket meta field to the text of its database column name. TicketMetaTable reads
 * columnName to build its ContentValues keys, cursor lookups, selections and sort orders, so the
 * constants stand for the columns of the ticket_meta table.
 */
package de.rendavia.mticket.ticket.storage;

public enum TicketMetaColumn
{
    META_ID("meta_id"),
    PURCHASE_ID("purchase_id"),
    BACKEND_KEY("backend_key"),
    TITLE("title"),
    DESCRIPTION("description"),
    ANONYMOUS("anonymous"),
    CUSTOMER_CODE("customer_code"),
    VU_NAME("vu_name"),
    VU_ROLE("vu_role"),
    VALIDITY_BEGIN("validity_begin"),
    VALIDITY_END("validity_end"),
    DISPLAY_VALID_END("display_valid_end"),
    DISPLAY_TICKET_TEMPLATE_END("display_ticket_template_end"),
    VALID_DATETIME_STRING("valid_datetime_string"),
    HAS_TEMPLATE("has_template"),
    PURCHASE_DATETIME("purchase_datetime"),
    DISTRIBUTION_METHOD("distribution_method"),
    @Deprecated AZTEC_CONTENT("aztec_content"),
    PARAMETERS("parameters"),
    MASTER_TYPE("master_type"),
    PRICE("price"),
    VAT("vat"),
    CURRENCY("currency"),
    DEVICE_IDENTIFIER("device_identifier");

    /**
     * Spliced verbatim into SQL text and used as ContentValues keys, so it must match the
     * ticket_meta column name exactly.
     */
    public String columnName;

    TicketMetaColumn(String columnName)
    {
        this.columnName = columnName;
    }
}
