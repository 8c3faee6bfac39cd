/*
 * Holds the process-wide session state in static fields: auth type, credentials, authorizations,
 * TConnect profile and the confirmed-purchase flag. Getters fill a field from the encrypted
 * preferences on first use; setters update memory and preferences together. login, loginTConnect
 * and loginAnonymous set the auth type and persist it, and login also notifies the session
 * listeners. logout clears credentials, preferences, caches and the default payment, then notifies
 * listeners. logoutRemote sends a server logout and calls logout on every outcome.
 */
package de.rendavia.mticket.sharedprefs;

import app.timetable.R;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.RequestTask;
import de.rendavia.mticket.buyticket.payment.PaymentPreferenceHolder;
import de.rendavia.mticket.buyticket.payment.QuickCheckoutPreferences;
import de.rendavia.mticket.cache.CacheCleaner;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.exception.AuthException;
import de.rendavia.mticket.model.auth.Authorization;
import de.rendavia.mticket.request.logout.LogoutRequest;
import de.rendavia.mticket.tracking.TrackerRegistry;

import app.timetable.ErrorResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Access and store the current session data and authentication state.
 */

public final class MobileShopSession
{

	/**
	 * null means not loaded yet; getAuthType fills it on first call.
	 */
	private static MobileShopAuthType authType;


	/**
	 * null means not loaded yet. TRUE or FALSE caches the answer, so the preferences are read at
	 * most once until it is cleared.
	 */
	private static Boolean confirmedPurchase;

	private static String customerUsername;
	private static String customerPassword;

	private static String tconnectAccessToken;
	private static String tconnectUsername;
	private static String tconnectFirstName;
	private static String tconnectLastName;

	private static List<Authorization> authorizations;


	/**
	 * Copy-on-write sets ignore duplicate listeners and iterate over a snapshot, so a listener may
	 * add or remove listeners while being notified.
	 */
	private static CopyOnWriteArraySet<DynamicContentListener> dynamicContentListeners = new CopyOnWriteArraySet<>();
	private static CopyOnWriteArraySet<OnSessionChangedListener>  sessionListeners = new CopyOnWriteArraySet<>();


	public static boolean isLoggedIn( Context context )
	{
		// Each auth type counts as logged in only when its own credential can be found in memory
		// or preferences. ANONYMOUS is always logged in; NONE and any other value are not.
		switch (getAuthType(context))
		{
			case AUTHORIZATION: return getAuthorizations( context ) != null;
			case TCONNECT: return getTConnectAccessToken( context ) != null;
			case ANONYMOUS: return true;
			case USER_PASSWORD: return getPassword( context ) != null;
			default: return false;
		}
	}

	public static MobileShopAuthType getAuthType( Context context )
	{
		if(authType == null)
		{
			// Used only when no AUTH_TYPE is stored: USER_PASSWORD if a username and password
			// exist, else NONE. MobileShopAuthType.valueOf throws IllegalArgumentException if the
			// stored text is not a constant name.
			String initialAuthType = hasCredentials(context)
					? MobileShopAuthType.USER_PASSWORD.toString()
					: MobileShopAuthType.NONE.toString();

			authType = MobileShopAuthType.valueOf(MobileShopPrefs.getDecryptedString(
					context, MobileShopPrefKey.AUTH_TYPE, initialAuthType ));
		}
		return authType;
	}

	public static boolean isAuthenticated( Context context )
	{
		MobileShopAuthType type = getAuthType( context );
		// ANONYMOUS counts as logged in for isLoggedIn but not as authenticated here.
		return type == MobileShopAuthType.AUTHORIZATION
				|| type == MobileShopAuthType.TCONNECT
				|| type == MobileShopAuthType.USER_PASSWORD;
	}

	private static void setAuthType(Context context, MobileShopAuthType type )
	{
		// The memory field is set first, so getAuthType returns the new type without rereading
		// preferences.
		authType = type;
		MobileShopPrefs.putEncryptedString( context, MobileShopPrefKey.AUTH_TYPE, type.toString() );
	}

	/**
	 * AUTH_TYPE and the login timestamp are always persisted. Username and authorizations are
	 * saved only when doSaveCredentials is true. Otherwise, after a process restart,
	 * getAuthorizations finds nothing stored and isLoggedIn reports false. Session listeners are
	 * notified after the timestamp is saved.
	 */
	public static void login( Context context, String username, List<Authorization> authorizations, boolean doSaveCredentials )
	{
		setAuthType(context, MobileShopAuthType.AUTHORIZATION );
		MobileShopSession.customerUsername = username;
		MobileShopSession.authorizations = authorizations;


		if( doSaveCredentials )
		{
			if ( username != null )
				saveUsername( context, username );
			if ( authorizations != null ) {
				String authorizationsAsJson = GsonProvider.getGson().toJson( authorizations );
				MobileShopPrefs.putEncryptedString( context, MobileShopPrefKey.AUTHORIZATION, authorizationsAsJson );
			}
		}

		saveLoginTimestamp( context );

		for( OnSessionChangedListener listener : sessionListeners )
			listener.onUserLoggedIn();

		TrackerRegistry.getInstance().trackButtonEvent( context.getString( R.string.tickeos_tracking_login_button_successful ) );
	}

	public static void logout( Context context )
	{
		// The username is kept in memory and preferences, so peekUsername still returns it after
		// logout, while hasCredentials turns false once the password is removed.
		setAuthType( context,MobileShopAuthType.NONE);

		customerPassword = null;
		authorizations = null;

		tconnectAccessToken = null;
		tconnectUsername = null;
		tconnectFirstName = null;
		tconnectLastName = null;
		MobileShopPrefs.remove( context, MobileShopPrefKey.TCONNECT_ACCESS_TOKEN );
		MobileShopPrefs.remove( context, MobileShopPrefKey.TCONNECT_USERNAME );
		MobileShopPrefs.remove( context, MobileShopPrefKey.TCONNECT_FIRST_NAME );
		MobileShopPrefs.remove( context, MobileShopPrefKey.TCONNECT_LAST_NAME );



		MobileShopPrefs.remove( context, MobileShopPrefKey.CUSTOMER_PASSWORD );
		MobileShopPrefs.remove( context, MobileShopPrefKey.AUTHORIZATION);
		MobileShopPrefs.remove( context, MobileShopPrefKey.LAST_TICKET_SYNC );
		MobileShopPrefs.remove( context, MobileShopPrefKey.CUSTOMER_LOGIN_TIMESTAMP );
		MobileShopPrefs.remove( context, MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA );
		MobileShopPrefs.remove( context, MobileShopPrefKey.UNREGISTERED_CUSTOMER_FIELDS_FOR_PREFILL );
		// Clears the cached flag and removes the stored confirmed-purchase value.
		clearConfirmedPurchase( context, true );

		CacheCleaner.clearCache();

		QuickCheckoutPreferences quickCheckoutPreferences = new QuickCheckoutPreferences(context);
		PaymentPreferenceHolder paymentPreferenceHolder = new PaymentPreferenceHolder(quickCheckoutPreferences);
		paymentPreferenceHolder.clearDefaultPayment();

		for( OnSessionChangedListener listener : sessionListeners )
			listener.onUserLoggedOut();

		// Runs last; dynamic-content listeners are notified only if the flag was true before.
		setDynamicContentRequired( context, false );
	}

	private static void saveLoginTimestamp( Context context )
	{
		// Stores device wall-clock time, not server time, as encrypted text.
		MobileShopPrefs.putLong( context, MobileShopPrefKey.CUSTOMER_LOGIN_TIMESTAMP, System.currentTimeMillis() );
	}

	public static long getLoginTimestamp( Context context )
	{
		// Returns -1 when no login time is stored.
		return MobileShopPrefs.getLong( context, MobileShopPrefKey.CUSTOMER_LOGIN_TIMESTAMP, -1 );
	}

	/**
	 * A null username is ignored. The stored username is updated only when one was already saved,
	 * so this never starts persisting a username that login chose not to save.
	 */
	public static void setUsername( Context context, String username )
	{
		if( username == null )
			return;

		if( customerUsername == null || !customerUsername.equals( username ) )
		{
			customerUsername = username;

			if( MobileShopPrefs.contains( context, MobileShopPrefKey.CUSTOMER_USERNAME ) )
				saveUsername( context, username );
		}
	}

	public static void clearPassword( Context context )
	{
		customerPassword = null;
		MobileShopPrefs.remove( context, MobileShopPrefKey.CUSTOMER_PASSWORD );
	}

	private static void saveUsername( Context context, String username )
	{
		MobileShopPrefs.putEncryptedString( context, MobileShopPrefKey.CUSTOMER_USERNAME, username );
	}

	/**
	 * Requires both a username and a password, each found either in memory or in preferences.
	 */
	private static boolean hasCredentials( Context context )
	{
		return (customerUsername != null || MobileShopPrefs.contains( context, MobileShopPrefKey.CUSTOMER_USERNAME ) )
				&& (customerPassword != null || MobileShopPrefs.contains( context, MobileShopPrefKey.CUSTOMER_PASSWORD ));
	}

	/**
	 * Throws AuthException when no username exists in memory or preferences; peekUsername returns
	 * null in that case instead.
	 */
	public static String getUsername( Context context ) throws AuthException
	{
		if( customerUsername == null )
		{
			if( MobileShopPrefs.contains( context, MobileShopPrefKey.CUSTOMER_USERNAME ) )
				customerUsername = loadUsername( context );
			else
				throw new AuthException();
		}
		return customerUsername;
	}

	public static String peekUsername( Context context )
	{
		if( customerUsername == null )
			customerUsername = loadUsername( context );
		return customerUsername;
	}

	/**
	 * A missing password stays null and is read from preferences again on every call.
	 */
	public static String getPassword( Context context )
	{
		if( customerPassword == null )
			customerPassword = loadPassword( context );
		return customerPassword;
	}

	public static List<Authorization> getAuthorizations( Context context )
	{
		if (authorizations == null)
			authorizations = loadAuthorizations( context );
		return authorizations;
	}

	@Deprecated
	public static boolean hasPassword( Context context )
	{
		return MobileShopPrefs.contains( context, MobileShopPrefKey.CUSTOMER_PASSWORD );
	}

	private static String loadUsername( Context context )
	{
		return MobileShopPrefs.getDecryptedString( context, MobileShopPrefKey.CUSTOMER_USERNAME, null );
	}

	private static String loadPassword( Context context )
	{
		return MobileShopPrefs.getDecryptedString( context, MobileShopPrefKey.CUSTOMER_PASSWORD, null );
	}

	/**
	 * With no stored value the JSON is null, and Gson returns null, which leaves authorizations
	 * unloaded.
	 */
	private static List<Authorization> loadAuthorizations( Context context )
	{
		String json = MobileShopPrefs.getDecryptedString( context, MobileShopPrefKey.AUTHORIZATION, null);
		Type authorizationType = new TypeToken<ArrayList<Authorization>>(){}.getType();
		Gson gson = new Gson();
		return gson.fromJson( json, authorizationType );
	}

	/**
	 * A missing preference counts as FALSE and is cached as such.
	 */
	public static boolean isConfirmedPurchase( Context context )
	{
		if( confirmedPurchase == null ){
			if(MobileShopPrefs.contains( context, MobileShopPrefKey.CUSTOMER_CONFIRMED_PURCHASE ) ) {
				confirmedPurchase = MobileShopPrefs.getBoolean(context, MobileShopPrefKey.CUSTOMER_CONFIRMED_PURCHASE, false);
			}
			else {
				confirmedPurchase = Boolean.FALSE;
			}
		}
		return confirmedPurchase;
	}

	/**
	 * With commit false, the flag lives only in memory for this process, because the cached value
	 * stops any later load from preferences.
	 */
	public static void setConfirmedPurchase( Context context, boolean commit )
	{
		confirmedPurchase = Boolean.TRUE;
		if(commit)
			MobileShopPrefs.putBoolean( context, MobileShopPrefKey.CUSTOMER_CONFIRMED_PURCHASE, Boolean.TRUE );
	}

	public static void clearConfirmedPurchase( Context context, boolean commit )
	{
		confirmedPurchase = null;
		if( commit )
			MobileShopPrefs.remove( context, MobileShopPrefKey.CUSTOMER_CONFIRMED_PURCHASE );
	}

	public static void loginAnonymous( Context context )
	{
		setAuthType( context, MobileShopAuthType.ANONYMOUS);
	}

	public static void loginTConnect( Context context, String access_token, String username, String first_name, String last_name )
	{
		// A null access token ends the session on the server and locally instead of logging in.
		if( access_token == null )
		{
			logoutRemote( context );
			return;
		}

		setAuthType( context, MobileShopAuthType.TCONNECT);

		saveLoginTimestamp( context );

		tconnectAccessToken = access_token;
		tconnectUsername = username;
		tconnectFirstName = first_name;
		tconnectLastName = last_name;

		MobileShopPrefs.putEncryptedString( context, MobileShopPrefKey.TCONNECT_ACCESS_TOKEN, access_token );
		MobileShopPrefs.putEncryptedString( context, MobileShopPrefKey.TCONNECT_USERNAME, username );
		MobileShopPrefs.putEncryptedString( context, MobileShopPrefKey.TCONNECT_FIRST_NAME, first_name );
		MobileShopPrefs.putEncryptedString( context, MobileShopPrefKey.TCONNECT_LAST_NAME, last_name );
	}

	public static String getTConnectAccessToken( Context context )
	{
		if( tconnectAccessToken == null )
			tconnectAccessToken = MobileShopPrefs.getDecryptedString( context, MobileShopPrefKey.TCONNECT_ACCESS_TOKEN, null);
		return tconnectAccessToken;
	}

	public static String getTConnectUsername( Context context )
	{
		if( tconnectUsername == null )
			tconnectUsername = MobileShopPrefs.getDecryptedString( context, MobileShopPrefKey.TCONNECT_USERNAME, null);
		return tconnectUsername;
	}

	public static boolean addSessionListener( OnSessionChangedListener listener )
	{
		// Returns false when the listener is already registered.
		return sessionListeners.add( listener );
	}

	public static boolean removeSessionListener( OnSessionChangedListener listener )
	{
		return sessionListeners.remove( listener );
	}

	public static boolean addDynamicContentListener( DynamicContentListener listener )
	{
		return dynamicContentListeners.add( listener );
	}

	public static boolean removeDynamicContentListener( DynamicContentListener listener )
	{
		return dynamicContentListeners.remove( listener );
	}

	public static boolean isDynamicContentRequired( Context context )
	{
		// Not cached; every call reads and decrypts the preference.
		return MobileShopPrefs.getBoolean( context, MobileShopPrefKey.DYNAMIC_CONTENT_REQUIRED, false);
	}

	/**
	 * Writes and notifies listeners only when the value actually changes.
	 */
	public static void setDynamicContentRequired( Context context, boolean required )
	{
		boolean current = isDynamicContentRequired( context );
		if( current != required )
		{
			MobileShopPrefs.putBoolean( context, MobileShopPrefKey.DYNAMIC_CONTENT_REQUIRED, required );

			for( DynamicContentListener listener : dynamicContentListeners )
				listener.onDynamicContentRequiredChanged( required );
		}
	}

    /**
     * Send a logout request to the mTicket server and log out locally whatever the outcome
     */
    public static void logoutRemote( final Context context )
    {
        final LogoutRequest logoutRequest = new LogoutRequest( context );
        // Success, error result and cancellation each call logout, so local state is cleared
        // whatever the server answers.
        new RequestTask<Void>( null )
        {
            @Override
            protected void deliverResult( Void response )
            {
                LogCat.v( "MobileShopSession", "LogoutRequest successful response=" + response );
                MobileShopSession.logout( context );
            }

            @Override
            protected void handleResponse( ErrorResult errorResult )
            {
                LogCat.v( "MobileShopSession", "LogoutRequest failed result=" + errorResult );
                MobileShopSession.logout( context );
            }

            @Override
            protected void onRequestCancelled()
            {
                LogCat.v( "MobileShopSession", "LogoutRequest doAuth" );
                MobileShopSession.logout( context );
            }
        }.execute( logoutRequest );
    }
}
