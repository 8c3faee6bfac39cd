package de.rendavia.mticket.view.validator;

import de.rendavia.mticket.view.field.BaseFieldView;

/**
 * A validator that a field view adds itself (not from the backend's list), e.g. a count check.
 */
public abstract class FieldValidator extends Validator {
    protected FieldValidator(BaseFieldView owner, String errorMessage) {
        super(owner, errorMessage);
    }
}
