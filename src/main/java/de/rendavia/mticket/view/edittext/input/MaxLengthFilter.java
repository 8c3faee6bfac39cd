package de.rendavia.mticket.view.edittext.input;

import android.text.InputFilter;

/**
 * Limits a zone field's input to maxLength characters; a maxLength of 0 or less does not limit.
 */
public final class MaxLengthFilter extends InputFilter.LengthFilter {

    public MaxLengthFilter(int maxLength) {
        super(maxLength > 0 ? maxLength : Integer.MAX_VALUE);
    }
}
