/*
 * Stores values in the private SharedPreferences file "mTicketPrefs", each one as an encrypted
 * string. The put methods turn numbers and booleans into text and encrypt it with a key builder
 * made from the context and the preference key name. They then commit synchronously. The getters
 * decrypt with a builder made the same way and parse the text back, returning the caller's default
 * when no value is stored.
 */
package de.rendavia.mticket.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

import de.rendavia.mticket.crypto.CipherUtil;
import de.rendavia.mticket.crypto.InterleavedKeyBuilder;

/**
 * Access shared preferences to store infos about the current session.<br/>
 * A facade to SharedPreferences. Values are stored encrypted.<br/>
 */
public final class MobileShopPrefs
{
	/**
	 * Name of the preferences file that holds every value written here.
	 */
	private static String prefsName = "mTicketPrefs";


	private static SharedPreferences getPrefs( Context context )
	{
		return context.getSharedPreferences( prefsName, Context.MODE_PRIVATE );
	}

	private static SharedPreferences.Editor getEditor( Context context )
	{
		return getPrefs( context ).edit();
	}

	public static boolean contains( Context context, MobileShopPrefKey key )
	{
		return getPrefs( context ).contains( key.getKey() );
	}

	public static void putEncryptedString( Context context, MobileShopPrefKey key, String value )
	{
		// The key builder depends on the preference key name, so a value can only be decrypted
		// through the same key.
		InterleavedKeyBuilder builder = new InterleavedKeyBuilder( context, key.getKey() );
		String encryptedValue = CipherUtil.encrypt( value, builder );

		// commit writes synchronously before returning; its boolean result is not checked here.
		getEditor( context ).putString( key.getKey(), encryptedValue ).commit();
	}

	/**
	 * Stored as decimal text, for example 42L as "42".
	 */
	public static void putLong( Context context, MobileShopPrefKey key, Long value )
	{
		String strValue = String.valueOf(value);
		putEncryptedString( context, key, strValue );
	}

	public static void putInt( Context context, MobileShopPrefKey key, Integer value )
	{
		String strValue = String.valueOf(value);
		putEncryptedString( context, key, strValue );
	}

	public static void putBoolean( Context context, MobileShopPrefKey key, Boolean value )
	{
		String strValue = String.valueOf(value);
		putEncryptedString( context, key, strValue );
	}

	public static String getDecryptedString( Context context, MobileShopPrefKey key, String string  )
	{
		// The default is passed to getString and then compared, so an absent entry returns the
		// default undecrypted. A stored value whose text equals the default is also returned as it
		// is. A null default with no stored entry gives null.
		String encryptedValue = getPrefs( context ).getString( key.getKey(), string );
		if((encryptedValue != null) && (!encryptedValue.equals( string ))) {
			InterleavedKeyBuilder builder = new InterleavedKeyBuilder( context, key.getKey() );
			return CipherUtil.decrypt( encryptedValue, builder );
		}
		return string;
	}

	public static Long getLong( Context context, MobileShopPrefKey key, long byDefault  )
	{
		String strValue = getDecryptedString( context, key, String.valueOf(byDefault) );
		// Long.valueOf throws NumberFormatException on text that is not a number; this method has
		// no fallback, unlike getInt.
		return Long.valueOf(strValue);
	}

	public static Integer getInt( Context context, MobileShopPrefKey key, int byDefault  )
	{
		Integer parsedValue;
		String strValue = getDecryptedString( context, key, String.valueOf(byDefault) );
		try {
			parsedValue = Integer.valueOf(strValue);
		} catch (NumberFormatException e) {
			// Text that does not parse as an int falls back to the default.
			parsedValue = byDefault;
		}
		return parsedValue;
	}

	public static Boolean getBoolean( Context context, MobileShopPrefKey key, boolean byDefault  )
	{
		String strValue = getDecryptedString( context, key, String.valueOf(byDefault) );
		// Boolean.valueOf yields true only for "true", ignoring case, and false for any other
		// text.
		return Boolean.valueOf(strValue);
	}

	public static void remove( Context context, MobileShopPrefKey key )
	{
		getEditor( context ).remove( key.getKey() ).commit();
	}

}
