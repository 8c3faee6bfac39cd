/*
 * Base service configuration holding shared host and key constants, the server address with a
 * preference override, and a lazily built transport filter. Subclasses supply only the profile
 * name.
 */
package app.timetable;

import java.util.ArrayList;
import java.util.List;

public abstract class ServiceConfig {
	public static final String[] HOSTS = new String[]{ "resources.timetable.example" };
	public static final String[] ALT_HOSTS = null;

	public static final String SERVER_URL = AppConstants.SERVER_URL;
	public static final String CLIENT_KEY = AppConstants.CLIENT_KEY;
	public static final String API_KEY = "rnv-android-3f1c";
	/**
	 * Key of the HMAC that signs each request body.
	 */
	public static final String SIGNING_KEY = "rnv-signing-7d2e";

	private TransportFilter transportFilter = null;
	private List<String> transportTypes;

	public abstract String getProfileName();

	/**
	 * The timetable server's address: the preference KEY_SERVER_URL when set, else SERVER_URL.
	 */
	public final String getServerUrl() {
		Object url = AppPreferences.getInstance().get(AppPreferences.KEY_SERVER_URL);
		// Only a String preference overrides the default; a missing value, or one of any other
		// type, falls back to SERVER_URL.
		return url instanceof String ? (String) url : SERVER_URL;
	}

	public final TransportFilter getTransportFilter() {
		// Built on the first call and cached, so later calls return the same filter. The default
		// type list is filled in only while transportTypes is still null.
		if (transportFilter == null) {
			if (transportTypes == null) {
				List<String> tt = new ArrayList<String>();
				tt.add("Bahn");
				tt.add("R-Bahn");
				tt.add("U-Bahn");
				tt.add("S-Bahn");
				tt.add("StadtBahn");
				tt.add("Tram");
				tt.add("Straßenbahn");
				tt.add("AKN");
				tt.add("Schiff");
				tt.add("Faehre");
				tt.add("EilBus");
				tt.add("SchnellBus");
				tt.add("RegionalBus");
				tt.add("StadtBus");
				tt.add("MetroBus");
				tt.add("NachtBus");
				tt.add("Bus");
				transportTypes = tt;
			}

			transportFilter = new TransportFilter(transportTypes);
		}
		return transportFilter;
	}


}
