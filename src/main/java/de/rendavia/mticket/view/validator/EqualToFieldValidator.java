/*
 * Compares this field's value with that of a sibling field, found by name in the same block.
 */
package de.rendavia.mticket.view.validator;

import android.text.TextUtils;

import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.field.BaseFieldView;

/**
 * The value must equal the value of another field of the block (by name), e.g. a repeated password.
 */
public final class EqualToFieldValidator extends Validator {
    private final String otherField;

    public EqualToFieldValidator(BaseFieldView owner, String message, String otherField) {
        super(owner, message);
        this.otherField = otherField;
    }

    @Override
    public boolean validate(BaseFieldView field, boolean checkRecursive) {
        // If no field has that name, or it has no view type yet, its value counts as null.
        LayoutFieldView other = field.getLayoutField().getBlock().findField(otherField);
        String otherValue = other != null && other.getViewType() != null ? other.getViewType().getValue() : null;
        // Empty and null count as the same, so two blank fields match, while a blank field and a
        // filled one do not.
        return TextUtils.equals(emptyToNull(field.getValue()), emptyToNull(otherValue));
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }
}
