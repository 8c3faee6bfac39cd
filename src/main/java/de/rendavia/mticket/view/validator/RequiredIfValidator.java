package de.rendavia.mticket.view.validator;

import java.util.regex.Pattern;

import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.field.BaseFieldView;

/**
 * The field must have a value while the value of another field of its block (by name) contains a match of the pattern.
 */
public final class RequiredIfValidator extends Validator {
    private final Pattern pattern;
    private final String relatedField;

    public RequiredIfValidator(BaseFieldView owner, String message, Pattern pattern, String relatedField) {
        super(owner, message);
        this.pattern = pattern;
        this.relatedField = relatedField;
    }

    @Override
    public boolean validate(BaseFieldView field, boolean checkRecursive) {
        if (!field.isEmpty(checkRecursive)) {
            return true;
        }
        LayoutFieldView related = field.getLayoutField().getBlock().findField(relatedField);
        String relatedValue = related != null && related.getViewType() != null ? related.getViewType().getValue() : null;
        return relatedValue == null || !pattern.matcher(relatedValue).find();
    }
}
