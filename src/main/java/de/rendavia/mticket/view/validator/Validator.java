package de.rendavia.mticket.view.validator;

import de.rendavia.mticket.view.field.BaseFieldView;

/**
 * One check of a field's value, built by ValidatorFactory from the field's "validators" list. The
 * message is what the field shows when the check fails.
 */
public abstract class Validator {
    protected final BaseFieldView owner;
    private String errorMessage;

    protected Validator(BaseFieldView owner, String errorMessage) {
        this.owner = owner;
        this.errorMessage = errorMessage;
    }

    /**
     * @param checkRecursive also check the field's nested fields
     * @return true when field's value passes
     */
    public abstract boolean validate(BaseFieldView field, boolean checkRecursive);

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
