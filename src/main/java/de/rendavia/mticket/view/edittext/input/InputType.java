/*
 * Allowed character classes; fromString maps null or unknown names to ALPHANUMERIC, ignoring case.
 */
package de.rendavia.mticket.view.edittext.input;

public enum InputType
{
	LETTERS,
	NUMERIC,
	ALPHANUMERIC;

	public static InputType fromString(final String val)
	{
		try
		{
			return valueOf(val.toUpperCase());
		}
		catch (final Exception e)
		{
			return InputType.ALPHANUMERIC;
		}
	}
}
