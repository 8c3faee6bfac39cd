package app.timetable;

import java.util.ArrayList;
import java.util.List;

public abstract class ServiceConfig {
	public static final String[] HOSTS = new String[]{ "resources.timetable.example" };
	/**
	 * null, not an empty array, so readers must check for it.
	 */
	public static final String[] ALT_HOSTS = null;

	public static final String SERVER_URL = AppConstants.SERVER_URL;
	public static final String CLIENT_KEY = AppConstants.CLIENT_KEY;

	private TransportFilter transportFilter = null;
	private List<String> transportTypes;

	public abstract String getProfileName();

	/**
	 * Built on the first call and cached. transportTypes is never assigned elsewhere in this
	 * class, so the default list below is always used.
	 */
	public final TransportFilter getTransportFilter() {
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
