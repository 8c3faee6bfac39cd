/*
 * Each constant carries the literal name of its stored entry, which here is always the constant's
 * name in lower case. Changing a string therefore leaves any value saved under the old name
 * unread.
 */
package de.rendavia.mticket.sharedprefs;

/**
 * The keys of the library's preferences (MobileShopPrefs); getKey() is the name stored in the file.
 */
public enum MobileShopPrefKey
{
	ANONYMOUS_TYPE("anonymous_type"),
	AUTHORIZATION("authorization"),
	AUTH_TYPE("auth_type"),
	CART_CONTEXT("cart_context"),
	CART_LAST_CHANGE_DATE("cart_last_change_date"),
	CATEGORIES_TREE("categories_tree"),
	CHECKBOX_CONFIRM_PURCHASE("checkbox_confirm_purchase"),
	CHECKBOX_FINGERPRINT_CONFIRMATION("checkbox_fingerprint_confirmation"),
	CHECKBOX_LOGIN("checkbox_login"),
	CHECKBOX_STATION_GEOLOCATION("checkbox_station_geolocation"),
	CUSTOMER_CONFIRMED_PURCHASE("customer_confirmed_purchase"),
	CUSTOMER_LANGUAGE("customer_language"),
	CUSTOMER_LOGIN_TIMESTAMP("customer_login_timestamp"),
	CUSTOMER_PASSWORD("customer_password"),
	CUSTOMER_USERNAME("customer_username"),
	DEFAULT_QUICK_CHECKOUT_PAYMENT_KEY("default_quick_checkout_payment_key"),
	DYNAMIC_CONTENT_REQUIRED("dynamic_content_required"),
	LAST_ACTIVE_TAB("last_active_tab"),
	LAST_MANIFEST_SYNC("last_manifest_sync"),
	/**
	 * TicketSyncService writes this with SystemClock.uptimeMillis(), not wall-clock time.
	 */
	LAST_TICKET_SYNC("last_ticket_sync"),
	PRODUCT_HASH("product_hash"),
	SERVER_TIME_OFFSET("server_time_offset"),
	SHOW_VALIDITY_HINT("show_validity_hint"),
	TCONNECT_ACCESS_TOKEN("tconnect_access_token"),
	TCONNECT_FIRST_NAME("tconnect_first_name"),
	TCONNECT_LAST_NAME("tconnect_last_name"),
	TCONNECT_USERNAME("tconnect_username"),
	TEMP_BUY_RESPONSE("temp_buy_response"),
	TICKEOS_INSTANCE("tickeos_instance"),
	TICKEOS_VERSION("tickeos_version"),
	TICKEOS_VERSION_DATE("tickeos_version_date"),
	UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA("unregistered_customer_checkbox_prefill_personaldata"),
	UNREGISTERED_CUSTOMER_FIELDS_FOR_PREFILL("unregistered_customer_fields_for_prefill"),
	VOUCHER_LINK_URI("voucher_link_uri"),
	WIDGET_UPDATE_UPTIME("widget_update_uptime");

	private final String key;

	MobileShopPrefKey(String key)
	{
		this.key = key;
	}

	public String getKey()
	{
		return key;
	}
}
