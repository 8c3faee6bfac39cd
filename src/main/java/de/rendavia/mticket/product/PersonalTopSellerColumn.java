package de.rendavia.mticket.product;

/**
 * Column names of the personal_top_seller table. Besides the backend key, each row also stores the
 * user's customer code.
 */
public enum PersonalTopSellerColumn
{
    /**
     * Contains the ID of the personal top sellers
     */
    PERSONAL_TOP_SELLER_ID("personal_top_seller_id"),

    /**
     * Contains the BackendKey of the User
     */
    BACKEND_KEY("backend_key"),

    /**
     * Contains the CustomerCode of the User
     */
    CUSTOMER_CODE("customer_code"),

    /**
     * Contains the Order of the personal top seller
     */
    PERSONAL_TOP_SELLER_ORDER("personal_top_seller_order"),

    /**
     * Contains the Name of the personal top seller
     */
    PERSONAL_TOP_SELLER_NAME("personal_top_seller_name"),

    /**
     * Contains the ticket description of the personal top seller
     */
    PERSONAL_TOP_SELLER_TICKET_DESCRIPTION("personal_top_seller_ticket_description"),

    /**
     * Contains the product identifier of the product (String)
     */
    PERSONAL_TOP_SELLER_PRODUCT_IDENTIFIER("personal_top_seller_product_identifier"),

    /**
     * Contains the cart product parameters as JSON
     */
    PERSONAL_TOP_SELLER_PARAMETERS("personal_top_seller_parameters"),

    /**
     * Contains the hash value of the parameters
     */
    PERSONAL_TOP_SELLER_PARAMETERS_HASH("personal_top_seller_parameters_hash"),

    /**
     * Contains the weight of the personal top seller
     */
    PERSONAL_TOP_SELLER_WEIGHT("personal_top_seller_weight");

    /**
     * PersonalTopSellerCache concatenates this name straight into SQL strings, so it must stay a
     * plain column identifier.
     */
    public String columnName;

    PersonalTopSellerColumn(String columnName)
    {
        this.columnName = columnName;
    }
}
