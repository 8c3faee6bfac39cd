/*
 * Callbacks ZoneCompoundView uses to report validation state and submit actions.
 */
package de.rendavia.mticket.view.edittext.input;

public interface ZoneListener
{
	public void onEmpty();

	public void onValidating();

	public void onValid();

	public void onInvalid();

	public void onSubmit();
}
