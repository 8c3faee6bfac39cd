/*
 * Fails while the field counts as empty.
 */
package de.rendavia.mticket.view.validator;


import de.rendavia.mticket.view.field.BaseFieldView;

/**
 * The field must have a value.
 */
public final class RequiredValidator extends Validator {

    public RequiredValidator(BaseFieldView owner, String message) {
        super(owner, message);

    }

    @Override
    public boolean validate(BaseFieldView field, boolean checkRecursive) {
        // Hands checkRecursive to the field's own emptiness check, so nested fields are included
        // when asked.
        return !field.isEmpty(checkRecursive);
    }
}
