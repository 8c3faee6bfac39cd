/*
 * Checks that a numeric value is at least a lower bound.
 */
package de.rendavia.mticket.view.validator;


import de.rendavia.mticket.view.field.BaseFieldView;

/**
 * A value must be a number of at least min; no value passes.
 */
public final class MinValidator extends Validator {
    private final int min;

    public MinValidator(BaseFieldView owner, String message, int min) {
        super(owner, message);
        this.min = min;
    }

    @Override
    public boolean validate(BaseFieldView field, boolean checkRecursive) {
        String value = field.getValue();
        if (value == null || value.trim().isEmpty()) {
            return true;
        }
        try {
            // A comma is read as the decimal point, so with min 5, "4,9" becomes 4.9 and fails,
            // while "5" passes. Text that is not a number fails.
            return Double.parseDouble(value.trim().replace(",", ".")) >= min;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
