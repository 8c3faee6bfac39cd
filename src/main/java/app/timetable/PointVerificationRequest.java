/*
 * Verifies points with the server: the given PointVerification is reset, wrapped in a
 * ServicePayload and posted as signed JSON, and the parsed reply replaces it. A null input is
 * allowed and sent as is. A failed or missing result leaves getPointVerification returning null.
 * clearResponseException clears the server exception and resets the held result.
 */
package app.timetable;

import de.allavan.uptrade.android.core.EosApplication;

import java.io.InputStreamReader;

/**
 * Request zur Verifikation von Punkten.
 */
public class PointVerificationRequest
        extends ServiceRequest {

    private static String LOG_TAG = PointVerificationRequest.class.getSimpleName();

    private PointVerification mPointVerification;

    public PointVerificationRequest(PointVerification pointVerification) {
        super(EosApplication.getInstance().getApplicationContext(),
                "api.service.example",
                "/services.php/services/pointVerification.json");

        try {
            Object oPath = AppPreferences.getInstance().getValue(AppPreferences.KEY_POINT_VERIFICATION);

            if (oPath instanceof String) {
                setPath((String) oPath);
            }
        } catch (PreferenceException e) {
            // Standardpfad beibehalten
        }

        mPointVerification = pointVerification;
    }

    @Override
    public final void execute()
            throws RequestException {
        // Zustand zuruecksetzen
        if (mPointVerification != null) {
            mPointVerification.reset();
        }

        ServicePayload pl = new ServicePayload();
        pl.setPointVerification(mPointVerification);

        String jsonString = JsonConverter.getConverter().toJson(pl);
        super.setPostData(jsonString);

        // Referenz auf Eingabe-Objekt wegwerfen!
        mPointVerification = null;

        // From here until parsing is done, the field is null, so getPointVerification returns null
        // while execute is still running.
        super.execute();

        try {
            // Parses the stream left by execute, whether success or error body. If parsing fails,
            // both the result and the server exception become null, so getError then depends only
            // on the response code.
            InputStreamReader isr = new InputStreamReader(getResponseStream());

            ServicePayload pl2 = JsonConverter.getConverter().fromJson(isr, ServicePayload.class);

            mPointVerification = pl2.getPointVerification();

            mResponseException = pl2.getException();
        } catch (Exception e) {
            Logger.error(LOG_TAG, e);

            mPointVerification = null;

            mResponseException = null;
        }
    }

    public final PointVerification getPointVerification() {
        return mPointVerification;
    }

    @Override
    public final void clearResponseException() {
        super.clearResponseException();

        if (mPointVerification != null) {
            mPointVerification.reset();
        }
    }
}
