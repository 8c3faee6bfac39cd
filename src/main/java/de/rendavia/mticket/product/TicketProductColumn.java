package de.rendavia.mticket.product;

/**
 * Maps each stored product attribute to its column name in the product table, used by
 * TicketProductDao both to write rows and to read them back. The product identifier has no
 * constant here; the DAO addresses that column by the literal name product_identifier.
 * TicketProductDao neither writes nor reads any of the deprecated constants.
 */
public enum TicketProductColumn {

    //ProductIdentifier is stored as primary key
    TICKET_NAME("ticket_name"),
    TICKET_MATCHING_NAME("ticket_matching_name"),
    TICKET_DESCRIPTION("ticket_description"),
    TICKET_DESCRIPTION_HTML("ticket_description_html"),
    VU_NAME("vu_name"),
    VU_ROLE("vu_role"),
    SORT_ORDER("sort_order"),
    @Deprecated
    VISIBLE("visible"),
    @Deprecated
    NUMBER_OF_TARIF_ZONES("number_of_tarif_zones"),
    @Deprecated
    NUMBER_OF_REQUIRED_TARIF_ZONES("number_of_required_tarif_zones"),
    @Deprecated
    TARIF_ZONES_LABEL("tarif_zones_label"),
    @Deprecated
    TARIF_ZONE_CONTENT_TYPE("tarif_zones_content_type"),
    @Deprecated
    TARIF_ZONE_MIN_LENGTH("tarif_zones_min_length"),
    @Deprecated
    TARIF_ZONE_MAX_LENGTH("tarif_zones_max_length"),
    SALE_DATE_FROM("sale_date_from"),
    SALE_DATE_TO("sale_date_to"),
    ANONYMOUS("anonymous"),
    IS_UNSALEABLE("is_unsalebale"),
    INSTANTLY_VALIDITY_HINT("instantly_validity_hint"),
    DIVERGENT_PRICE_HINT("divergent_price_hint"),
    PURCHASABLE_VIA_TIMETABLE("purchasable_via_timetable"),
    @Deprecated
    VISIBLE_IN_PRODUCTLIST("visible_in_productlist"),
    PURCHASE_ONLY_WITH_PRODUCT_VOUCHER("purchase_only_with_product_voucher"),
    EXTERNAL_ID("external_id"),
    PROCESS_CHANGE_RELATION("process_change_relation"),
    STORABLE_AS_FAVORITE("storable_as_favorite"),
    NEEDS_AUTHENTICATION("needs_authentication"),
    SEMESTER_TYPE("semester_type"),
    TOP_SELLER("top_seller"),
    TOP_SELLER_SORT_ORDER("top_seller_sort_order"),
    TOP_SELLER_CATEGORY_NAME("top_seller_category_name"),
    STARTING_PRICE("starting_price"),
    CURRENCY("currency"),
    BLOCKS("blocks"),
    NEEDS_CONTINGENTATION_REQUEST("contingent_request_required"),
    @Deprecated
    MASTER_TYPE("master_type"),

    /**
     * Serialized {@link de.rendavia.mticket.model.category.core.NextAction} of the product.
     */
    NEXT_ACTION("next_action");

    /**
     * Column name as used in SQL selections and ContentValues keys; the text is what the table
     * schema must match, not the constant's name.
     */
    public String columnName;

    private TicketProductColumn(String columnName) {
        this.columnName = columnName;
    }
}
