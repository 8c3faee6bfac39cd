/*
 * Plain holder for one category's identifier, name, description and resource reference, set once
 * in the constructor and read through getters. Category does not override equals or hashCode, so
 * two instances compare by identity. The tree searches in CategoryTreeUtils compare
 * getIdentifier() instead.
 */
package de.rendavia.mticket.model.category.core;

import androidx.annotation.NonNull;

public class Category {
    private String categoryDescription;
    private CategoryIdentifier categoryIdentifier;
    private String categoryName;
    private ResourceIdentifier resourceIdentifier;

    public Category(CategoryIdentifier categoryIdentifier, String name, String description, ResourceIdentifier resourceIdentifier) {
        this.categoryIdentifier = categoryIdentifier;
        this.categoryName = name;
        this.categoryDescription = description;
        this.resourceIdentifier = resourceIdentifier;
    }

    public final CategoryIdentifier getIdentifier() {
        return this.categoryIdentifier;
    }

    public final String getName() {
        return this.categoryName;
    }

    public final String getDescription() {
        return this.categoryDescription;
    }

    public final ResourceIdentifier getResourceIdentifier() {
        return this.resourceIdentifier;
    }

    @Override
    @NonNull
    public String toString() {
        // With id '7', type 'x', name 'Tickets' and null description and resource this gives
        // Category{, categoryIdentifier=CategoryIdentifier{id='7', type='x'},
        // categoryName='Tickets', categoryDescription='null', resourceIdentifier=null}.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Category{, categoryIdentifier=");
        stringBuilder.append(this.categoryIdentifier);
        stringBuilder.append(", categoryName='");
        stringBuilder.append(this.categoryName);
        stringBuilder.append('\'');
        stringBuilder.append(", categoryDescription='");
        stringBuilder.append(this.categoryDescription);
        stringBuilder.append('\'');
        stringBuilder.append(", resourceIdentifier=");
        stringBuilder.append(this.resourceIdentifier);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
