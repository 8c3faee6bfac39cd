/*
 * Base of the DTO classes; holds the package-visible type field that their toString methods print.
 */
package de.rendavia.mticket.model.category.json;

public abstract class ApiEntity {
    String type;
}
