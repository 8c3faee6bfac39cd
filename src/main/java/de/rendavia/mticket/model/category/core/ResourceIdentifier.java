/*
 * Value pair of a resource type and a path, with exact, case-sensitive equals and a matching hash
 * code; Category holds one to point at its resource. isImage tests the type against the literal
 * "IMAGE".
 */
package de.rendavia.mticket.model.category.core;

import androidx.annotation.NonNull;

public final class ResourceIdentifier {
    private String path;
    private String type;

    /**
     * Arguments come in the order type, path, which is the reverse of the field declarations.
     */
    public ResourceIdentifier(String type, String path) {
        this.type = type;
        this.path = path;
    }

    public final String getType() {
        return this.type;
    }

    public final String getPath() {
        return this.path;
    }

    @Override
    @NonNull
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ResourceIdentifier{type='");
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
        if (!(obj instanceof ResourceIdentifier)) {
            return false;
        }
        ResourceIdentifier resourceIdentifier = (ResourceIdentifier) obj;
        String str = this.type;
        if (str != null ? !str.equals(resourceIdentifier.type) : resourceIdentifier.type != null) {
            return false;
        }
        str = this.path;
        if (str != null) {
            return str.equals(resourceIdentifier.path);
        }
        return resourceIdentifier.path == null;
    }

    @Override
    public final int hashCode() {
        int i = 0;
        // 31 * h(type) + h(path), with null counting as 0; type "a" with path "b" gives 97 * 31 +
        // 98 = 3105.
        int hashCode = (this.type != null ? this.type.hashCode() : 0) * 31;
        if (this.path != null) {
            i = this.path.hashCode();
        }
        return hashCode + i;
    }

    public final boolean isImage() {
        // Case-sensitive: a type of "image" returns false.
        return this.type.equals("IMAGE");
    }
}
