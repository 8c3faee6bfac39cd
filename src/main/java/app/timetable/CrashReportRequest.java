/*
 * Sends one crash report to the service as a signed JSON POST through ServiceRequest. The
 * constructor starts from a built-in endpoint path and switches to a path stored in the app
 * preferences when that value is a String. execute wraps the report in a ServicePayload,
 * serializes it, drops its own reference to the report and then runs the inherited request.
 */
package app.timetable;

import de.allavan.uptrade.android.core.EosApplication;

public class CrashReportRequest extends ServiceRequest {

    private static final String	LOG_TAG	= CrashReportRequest.class.getSimpleName();

    private CrashReport crashReport;

    public CrashReportRequest(CrashReport crashReport) {
        super(EosApplication.getInstance().getApplicationContext(),
                "api.service.example",
                "/crashreport.php/crashreport/newCrashReport.json");

        try {
            Object oPath = AppPreferences.getInstance().getValue(AppPreferences.KEY_CRASH_REPORT);

            if (oPath instanceof String) {
                setPath((String) oPath);
            }
        } catch (PreferenceException e) {
            // Standardpfad beibehalten
        }

        this.crashReport = crashReport;
    }

    @Override
    public final void execute() throws RequestException {
        ServicePayload pl = new ServicePayload();
        pl.setCrashReport(crashReport);

        String jsonString = JsonConverter.getConverter().toJson(pl);
        super.setPostData(jsonString);

        crashReport = null;

        super.execute();
    }
}
