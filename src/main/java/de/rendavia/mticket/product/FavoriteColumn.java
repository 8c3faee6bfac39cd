package de.rendavia.mticket.product;

/**
 * Column names of the favorite table. Each constant's columnName is the literal SQL name used in
 * queries and as a ContentValues key.
 */
public enum FavoriteColumn
{
    /**
     * Contains the ID of the favorite
     */
    FAVORITE_ID("favorite_id"),

    /**
     * Contains the BackendKey of the User
     */
    BACKEND_KEY("backend_key"),

    /**
     * Contains the Order of the Favorite
     */
    FAVORITE_ORDER("favorite_order"),

    /**
     * Contains the Name of the Favorite
     */
    FAVORITE_NAME("favorite_name"),

    /**
     * Former product ID column, replaced by {@link #FAVORITE_PRODUCT_IDENTIFIER}.
     */
    FAVORITE_PRODUCT_ID_OLD("favorite_product_id"),

    /**
     * Contains the product identifier of the product (String)
     */
    FAVORITE_PRODUCT_IDENTIFIER("favorite_product_identifier"),

    /**
     * Contains the ProductRef of the Favorite
     */
    PRODUCT_REF("product_ref"),

    /**
     * contains the path of the tree element
     */
    PRODUCT_PATH("product_path"),

    /**
     * Contains the fieldValues of the Favorite
     */
    FAVORITE_FIELD_VALUES("favorite_field_values"),

    /**
     * Contains the fieldSummary of the Favorite
     */
    FAVORITE_FIELD_SUMMARY("favorite_field_summary");

    /**
     * FavoriteCache concatenates this name straight into SQL strings, so it must stay a plain
     * column identifier.
     */
    public String columnName;

    FavoriteColumn(String columnName)
    {
        this.columnName = columnName;
    }
}
