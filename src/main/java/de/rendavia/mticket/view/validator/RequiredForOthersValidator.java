package de.rendavia.mticket.view.validator;

import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.field.BaseFieldView;

/**
 * The field must have a value as soon as another field of its block has one.
 */
public final class RequiredForOthersValidator extends Validator {

    public RequiredForOthersValidator(BaseFieldView owner, String message) {
        super(owner, message);

    }

    @Override
    public boolean validate(BaseFieldView field, boolean checkRecursive) {
        if (!field.isEmpty(checkRecursive)) {
            return true;
        }
        for (LayoutFieldView other : field.getLayoutField().getBlock().getFields()) {
            if (other.getViewType() != null && other.getViewType() != field && !other.getViewType().isEmpty(false)) {
                return false;
            }
        }
        return true;
    }
}
