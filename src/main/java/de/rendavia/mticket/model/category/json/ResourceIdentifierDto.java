/*
 * Type and path pair with case-sensitive, field-by-field equals and hash, and no constructor or
 * setters. It mirrors ResourceIdentifier, and the same type and path give the same hash in both,
 * since both compute 31 * h(type) + h(path).
 */
package de.rendavia.mticket.model.category.json;

public final class ResourceIdentifierDto {
    private String path;
    private String type;

    public final String getType() {
        return this.type;
    }

    public final String getPath() {
        return this.path;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // For type "IMAGE" and path "a/b.png" the output is resource_identifier{type='IMAGE',
        // path='a/b.png'}; null fields print as null inside the quotes.
        stringBuilder.append("resource_identifier{type='");
        stringBuilder.append(this.type);
        stringBuilder.append('\'');
        stringBuilder.append(", path='");
        stringBuilder.append(this.path);
        stringBuilder.append('\'');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResourceIdentifierDto)) {
            return false;
        }
        ResourceIdentifierDto resourceIdentifierDto = (ResourceIdentifierDto) obj;
        String str = this.type;
        // In each field, null matches only null.
        if (str != null ? !str.equals(resourceIdentifierDto.type) : resourceIdentifierDto.type != null) {
            return false;
        }
        str = this.path;
        if (str != null) {
            return str.equals(resourceIdentifierDto.path);
        }
        return resourceIdentifierDto.path == null;
    }

    @Override
    public final int hashCode() {
        int i = 0;
        int hashCode = (this.type != null ? this.type.hashCode() : 0) * 31;
        if (this.path != null) {
            i = this.path.hashCode();
        }
        return hashCode + i;
    }
}
