package de.rendavia.mticket.model.category.json;

/**
 * The backend's category identifier: {"id", "type"}.
 */
public final class CategoryIdentifierDto {
    private String id;
    private String type;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
