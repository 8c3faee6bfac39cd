/*
 * A single validating auto-complete entry for one zone value, with length limits and a character
 * class set by setConfig.
 */
package de.rendavia.mticket.view.edittext.input;

import app.timetable.R;
import android.content.Context;
import android.text.InputFilter;

import de.rendavia.mticket.view.edittext.ValidatingAutoCompleteLayout;

public final class ZoneField extends ValidatingAutoCompleteLayout
{
	private int minLength = 0;
	private int maxLength = 0;
	private InputType inputType = InputType.ALPHANUMERIC;

	public ZoneField(final Context context)
	{
		super(context);
	}

	/**
	 * Replaces all filters on the auto-complete view: allowed characters first, then the maximum
	 * length. LETTERS only sets a text keyboard with the capitals flag; the filter enforces letters.
	 */
	public void setConfig(final int minLength, final int maxLength, final String inputType)
	{
		this.minLength = minLength;
		this.maxLength = maxLength;
		// An unknown or null type becomes ALPHANUMERIC, which leaves the keyboard type unchanged.
		this.inputType = InputType.fromString(inputType);

        switch (this.inputType) {
            case NUMERIC:
                setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                break;
            case LETTERS:
                setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                break;
            default:
                break;
        }

		final InputFilter[] filters = new InputFilter[2];
		filters[0] = new InputTypeFilter(this.inputType);
		filters[1] = new MaxLengthFilter(this.maxLength);
		getAutoCompleteView().setFilters(filters);
	}

	public void showOptionalHint()
	{
		setHint(getContext().getString(R.string.optional_value));
	}

	/**
	 * Inclusive range: with minLength 2 and maxLength 4, "12" and "1234" pass while "1" and
	 * "12345" fail; with both 0 only empty text passes.
	 */
	@Override
	protected boolean isValid(final CharSequence text)
	{
		return text.length() <= maxLength && text.length() >= minLength;
	}
}
