/*
 * Android input filter that rejects an insertion unless every inserted character belongs to the
 * configured InputType.
 */
package de.rendavia.mticket.view.edittext.input;

import android.text.InputFilter;
import android.text.Spanned;

public final class InputTypeFilter implements InputFilter
{
	private InputType inputType;

	public InputTypeFilter(final InputType inputType)
	{
		this.inputType = inputType;
	}

	@Override
	public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend)
	{
        switch (inputType) {
            case LETTERS:
                for (int i = start; i < end; i++) {
                    if (!Character.isLetter(source.charAt(i))) {
                        // Returning an empty string drops the whole inserted range, so pasting
                        // "AB1" into a LETTERS field inserts nothing, not "AB".
                        return "";
                    }
                }

                break;
            case NUMERIC:
                for (int i = start; i < end; i++) {
                    if (!Character.isDigit(source.charAt(i))) {
                        return "";
                    }
                }

                break;
            default:
                break;
        }

		// null keeps the source as typed; ALPHANUMERIC and deletions, whose range is empty, always
		// end here.
		return null;
	}
}
