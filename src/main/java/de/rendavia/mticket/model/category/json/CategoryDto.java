/*
 * Read-only record of one category entry. Its snake_case fields have getters for the identifier,
 * name, description and resource identifier DTOs. It declares no constructor or setters, so Java
 * code can only read them, and its type comes from ApiEntity. It does not override equals or
 * hashCode, unlike ProductDto and ResourceIdentifierDto.
 */
package de.rendavia.mticket.model.category.json;

public class CategoryDto extends ApiEntity {
    private String category_description;
    private CategoryIdentifierDto category_identifier;
    private String category_name;
    private ResourceIdentifierDto resource_identifier;

    public final CategoryIdentifierDto getCategoryIdentifier() {
        return this.category_identifier;
    }

    public final String getCategoryName() {
        return this.category_name;
    }

    public final String getCategoryDescription() {
        return this.category_description;
    }

    public final ResourceIdentifierDto getResourceIdentifier() {
        return this.resource_identifier;
    }

    @Override
    public String toString() {
        // Output looks like category{type='c', category_identifier=..., category_name='n',
        // category_description='null', resource_identifier=resource_identifier{type='t',
        // path='p'}}, with nested objects printed by their own toString.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("category{type='");
        stringBuilder.append(this.type);
        stringBuilder.append('\'');
        stringBuilder.append(", category_identifier=");
        stringBuilder.append(this.category_identifier);
        stringBuilder.append(", category_name='");
        stringBuilder.append(this.category_name);
        stringBuilder.append('\'');
        stringBuilder.append(", category_description='");
        stringBuilder.append(this.category_description);
        stringBuilder.append('\'');
        stringBuilder.append(", resource_identifier=");
        stringBuilder.append(this.resource_identifier);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
