package de.rendavia.mticket.sharedprefs;

/**
 * Told by MobileShopSession when whether the shop's content depends on the logged-in user
 * changes.
 */
public interface DynamicContentListener
{
	void onDynamicContentRequiredChanged(boolean required);
}
