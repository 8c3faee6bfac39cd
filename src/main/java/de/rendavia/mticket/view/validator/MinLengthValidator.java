/*
 * Requires a minimum number of characters once anything has been entered.
 */
package de.rendavia.mticket.view.validator;


import de.rendavia.mticket.view.field.BaseFieldView;

/**
 * A value must have at least minLength characters; no value passes.
 */
public final class MinLengthValidator extends Validator {
    private final int minLength;

    public MinLengthValidator(BaseFieldView owner, String message, int minLength) {
        super(owner, message);
        this.minLength = minLength;
    }

    @Override
    public boolean validate(BaseFieldView field, boolean checkRecursive) {
        String value = field.getValue();
        // An empty value passes, so an optional field can stay blank; with minLength 3, "ab" fails
        // and "abc" passes.
        return value == null || value.isEmpty() || value.length() >= minLength;
    }
}
