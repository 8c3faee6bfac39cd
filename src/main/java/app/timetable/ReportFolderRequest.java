/*
 * Loads a report folder from the server by posting a ReportFolder, empty by default, as signed
 * JSON. Here the reply is first read into a string with getResponseBody, which uses up and closes
 * the response stream, and is then parsed. The input object stays referenced until the reply
 * replaces it. Any failure while reading or parsing leaves getReportFolder returning null, and no
 * server exception is read from the reply.
 */
package app.timetable;

import de.allavan.uptrade.android.core.EosApplication;

public class ReportFolderRequest extends ServiceRequest {

    private static final String LOG_TAG = ReportFolderRequest.class.getSimpleName();

    private ReportFolder reportFolder;


    public ReportFolderRequest(ReportFolder reportFolder) {
        super(EosApplication.getInstance().getApplicationContext(),
                "api.service.example",
                "/services.php/services/reportFolder.json");

        try {
            Object oPath = AppPreferences.getInstance().getValue(AppPreferences.KEY_REPORT_FOLDER);

            if (oPath instanceof String) {
                setPath((String) oPath);
            }
        } catch (PreferenceException e) {
            // Standardpfad beibehalten
        }

        this.reportFolder = reportFolder;
    }

    /**
     * Posts a newly constructed ReportFolder.
     */
    public ReportFolderRequest() {
        this(new ReportFolder());
    }

    @Override
    public final void execute() throws RequestException {
        ServicePayload pl = new ServicePayload();
        pl.setReportFolder(reportFolder);

        String jsonString = JsonConverter.getConverter().toJson(pl);
        super.setPostData(jsonString);

        super.execute();

        try {
            String responseString = getResponseBody();
            ServicePayload pl2 = JsonConverter.getConverter().fromJson(responseString, ServicePayload.class);
            reportFolder = pl2.getReportFolder();
        } catch (Exception e) {
            reportFolder = null;
        }
    }

    public final ReportFolder getReportFolder() {
        return reportFolder;
    }

    @Override
    public final void clearResponseException() {
        if (reportFolder != null) {
            reportFolder.reset();
        }
    }
}
