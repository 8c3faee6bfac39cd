/*
 * Value key for categories made of an id and a type. Equality ignores letter case in both parts,
 * and the hash code is computed from case-folded text so that equal identifiers hash alike.
 * CategoryTreeUtils relies on this equals when it looks up categories in the tree.
 */
package de.rendavia.mticket.model.category.core;

import androidx.annotation.NonNull;

public final class CategoryIdentifier {
    private String id;
    private String type;

    public CategoryIdentifier(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public final String getId() {
        return this.id;
    }

    public final String getType() {
        return this.type;
    }

    @Override
    @NonNull
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CategoryIdentifier{id='");
        stringBuilder.append(this.id);
        stringBuilder.append('\'');
        stringBuilder.append(", type='");
        stringBuilder.append(this.type);
        stringBuilder.append('\'');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    // Id and type are compared case-insensitively.
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CategoryIdentifier)) {
            return false;
        }
        CategoryIdentifier categoryIdentifier = (CategoryIdentifier) obj;
        String str = this.id;
        // Two null ids match, and a null id never matches a non-null one; the type check below
        // follows the same rule.
        if (str != null ? !str.equalsIgnoreCase(categoryIdentifier.id) : categoryIdentifier.id != null) {
            return false;
        }
        str = this.type;
        if (str != null) {
            return str.equalsIgnoreCase(categoryIdentifier.type);
        }
        return categoryIdentifier.type == null;
    }

    /**
     * 31 * hash(id) + hash(type), hashing the case-folded text so that it agrees with equals, with
     * a null field counting as 0. For id "a" and type "b": 97 *
     * 31 + 98 = 3105.
     */
    @Override
    public final int hashCode() {
        int i = 0;
        int hashCode = (this.id != null ? foldedHash(this.id) : 0) * 31;
        if (this.type != null) {
            i = foldedHash(this.type);
        }
        return hashCode + i;
    }

    /**
     * Folds each code point through toUpperCase and then toLowerCase, so letters that
     * equalsIgnoreCase treats as the same fold to one value; "A" and "a" both add 97. Steps by
     * Character.charCount so that a surrogate pair is read as one code point.
     */
    private static int foldedHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        return h;
    }
}
