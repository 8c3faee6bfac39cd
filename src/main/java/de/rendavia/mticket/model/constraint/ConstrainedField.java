package de.rendavia.mticket.model.constraint;

/**
 * A field view whose choices are limited by the form's relation constraints.
 */
public interface ConstrainedField {
    void addConstraint(RelationConstraint constraint);
}
