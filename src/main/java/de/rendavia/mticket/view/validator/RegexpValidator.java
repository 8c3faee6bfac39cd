/*
 * Checks that the value has the shape given by a pattern.
 */
package de.rendavia.mticket.view.validator;

import java.util.regex.Pattern;

import de.rendavia.mticket.view.field.BaseFieldView;

/**
 * A value must match the pattern as a whole; no value passes.
 */
public final class RegexpValidator extends Validator {
    private final Pattern pattern;

    public RegexpValidator(BaseFieldView owner, String message, Pattern pattern) {
        super(owner, message);
        this.pattern = pattern;
    }

    @Override
    public boolean validate(BaseFieldView field, boolean checkRecursive) {
        String value = field.getValue();
        // matches() needs the whole value to fit, so "[0-9]+" rejects "12a", even though a find
        // would hit "12".
        return value == null || value.isEmpty() || pattern.matcher(value).matches();
    }
}
