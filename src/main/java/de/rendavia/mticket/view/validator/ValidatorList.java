package de.rendavia.mticket.view.validator;

import java.util.ArrayList;

/**
 * A field's validators, in the order they run.
 */
public final class ValidatorList extends ArrayList<Validator> {
    /** Index of the first validator of exactly type, or -1. */
    public int indexOfType(Class<? extends Validator> type) {
        for (int i = 0; i < size(); i++) {
            if (get(i).getClass() == type) {
                return i;
            }
        }
        return -1;
    }

    /** The validators that are of type (class or interface), in order. */
    public <T> java.util.List<T> findAll(Class<T> type) {
        java.util.List<T> result = new java.util.ArrayList<>();
        for (Validator validator : this) {
            if (type.isInstance(validator)) {
                result.add(type.cast(validator));
            }
        }
        return result;
    }
}
