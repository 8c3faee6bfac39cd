/*
 * Supplies a fixed package name and the service profile name for this configuration.
 */
package app.timetable;

public class RheinNeckarConfig extends ServiceConfig {
	public static String getPackageName() {
		return "de.allavan-uptrade.fahrinfo.rnv";
	}

	@Override
	public final String getProfileName() {
		return "fahrinfo-rheinneckar";
	}


}
