/*
 * Caps the number of characters in the field's value.
 */
package de.rendavia.mticket.view.validator;


import de.rendavia.mticket.view.field.BaseFieldView;

/**
 * A value must have at most maxLength characters.
 */
public final class MaxLengthValidator extends Validator {
    private final int maxLength;

    public MaxLengthValidator(BaseFieldView owner, String message, int maxLength) {
        super(owner, message);
        this.maxLength = maxLength;
    }

    @Override
    public boolean validate(BaseFieldView field, boolean checkRecursive) {
        String value = field.getValue();
        // A null value passes and an empty one passes by its length of 0; length counts UTF-16
        // chars.
        return value == null || value.length() <= maxLength;
    }
}
