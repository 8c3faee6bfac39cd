/*
 * Posts a StationMonitor wrapped in a ServicePayload as JSON and reads the reply back into the
 * same field. The caller passes the monitor to the constructor, calls execute, then checks
 * readResponse before calling getStationMonitor.
 */
package app.timetable;

import de.allavan.uptrade.android.core.EosApplication;

import java.io.InputStream;
import java.io.InputStreamReader;

public class StationMonitorRequest extends ServiceRequest {
	private static String TAG = "anb";
	private StationMonitor stationMonitor = null;
	private boolean mSuccessful = false;

	public StationMonitorRequest(StationMonitor sm) {
		super(
				EosApplication.getInstance().getApplicationContext(),
				"api1.timetable.example",
				"/services.php/services/stationMonitor.json");

		try {
			// A string stored under SERVICE_PATH replaces the default path; a non-string value or
			// a PreferenceException keeps the default.
			Object o = AppPreferences.getInstance().getValue(AppPreferences.SERVICE_PATH);
			if (o instanceof String) {
				setPath((String) o);
			}
		} catch (PreferenceException e) {
		}

		stationMonitor = sm;
	}

	@Override
	public final void execute() throws RequestException {
		if (null != stationMonitor) {
			stationMonitor.prepare();
		}

		final ServicePayload sp = new ServicePayload();
		sp.setStationMonitor(stationMonitor);
		setPostData(JsonConverter.getConverter().toJson(sp));
		// Cleared before sending, so if the request throws, the sent monitor is not returned as if
		// it were a reply.
		stationMonitor = null;
		super.execute();
		
		if( Thread.currentThread().isInterrupted() )
			throw new RequestException( "interrupted" );
		
		try {
			InputStream is = getResponseStream();
			InputStreamReader r = new InputStreamReader(is);
			ServicePayload pl = JsonConverter.getConverter().fromJson(r,
					ServicePayload.class);
			stationMonitor = pl.getStationMonitor();
			mResponseException = pl.getException();
			mSuccessful = true;
		} catch (Exception e) {
			Logger.error(TAG, e);
			mSuccessful = false;
			// A failed parse resets the monitor and the response exception, so callers see no
			// stale data.
			stationMonitor = null;
			mResponseException = null;
		}
	}

	/**
	 * True only after the last execute parsed a reply; if the request throws before parsing, the
	 * earlier value stays.
	 */
	public final boolean readResponse() {
		return mSuccessful;
	}

	public final StationMonitor getStationMonitor() {
		return stationMonitor;
	}

	@Override
	public final void clearResponseException() {
		super.clearResponseException();
		if (null != stationMonitor) {
			stationMonitor.prepare();
		}
	}
}
