/*
 * Holds a category type and identifier pair for TICKeosCategoryIdentifier; the constructor takes
 * the type first, then the identifier.
 */
package de.rendavia.mticket;

public final class CategoryIdentity implements TICKeosCategoryIdentifier {
    private String identifier;
    private String type;

    public CategoryIdentity(String str, String str2) {
        this.type = str;
        this.identifier = str2;
    }

    @Override
    public final String getType() {
        return this.type;
    }

    @Override
    public final String getIdentifier() {
        return this.identifier;
    }
}
