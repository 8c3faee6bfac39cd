package de.rendavia.mticket.model.constraint;

/**
 * A field view whose value limits what other fields of a product form may take (e.g. a relation's
 * date range). ProductFieldHandler hands each to every ConstrainedField of the form.
 */
public interface RelationConstraint {
}
