package de.rendavia.mticket.sharedprefs;

/**
 * How the shop session is signed in.
 */
public enum MobileShopAuthType
{
	NONE,
	ANONYMOUS,
	AUTHORIZATION,
	TCONNECT,
	USER_PASSWORD
}
