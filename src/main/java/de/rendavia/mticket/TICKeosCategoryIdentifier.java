package de.rendavia.mticket;

/**
 * Names a category of the shop's catalogue for the host app (TickeosLibrary.getProductCategories,
 * showProductListScreenByCategoryId): the category's type and identifier.
 */
public interface TICKeosCategoryIdentifier {
    String getType();

    String getIdentifier();
}
