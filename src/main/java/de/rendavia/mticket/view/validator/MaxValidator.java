/*
 * Checks that a numeric value is at most an upper bound.
 */
package de.rendavia.mticket.view.validator;


import de.rendavia.mticket.view.field.BaseFieldView;

/**
 * A value must be a number of at most max; no value passes.
 */
public final class MaxValidator extends Validator {
    private final int max;

    public MaxValidator(BaseFieldView owner, String message, int max) {
        super(owner, message);
        this.max = max;
    }

    @Override
    public boolean validate(BaseFieldView field, boolean checkRecursive) {
        String value = field.getValue();
        if (value == null || value.trim().isEmpty()) {
            return true;
        }
        try {
            // A comma is read as the decimal point, so with max 12, "12,5" becomes 12.5 and fails,
            // while "12" passes. Text that is not a number fails.
            return Double.parseDouble(value.trim().replace(",", ".")) <= max;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
