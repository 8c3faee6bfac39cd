/*
 * Posts a surroundings search and swaps the request's SurroundingPoints for the one the server
 * sends back. execute wraps the search in a ServicePayload, sends it through ServiceRequest, then
 * parses the reply stream into a second payload; callers read the result with getSurroundingPoints
 * after execute returns.
 */
package app.timetable;

import de.allavan.uptrade.android.core.EosApplication;

import java.io.InputStreamReader;

/**
 * Request for the places around a position: posts ServicePayload.surroundingPoints and reads the
 * points of the answer's surroundingPoints.
 */
public class SurroundingRequest extends ServiceRequest {

    private static final String LOG_TAG = SurroundingRequest.class.getSimpleName();

    private SurroundingPoints mSurroundingPoints;

    public SurroundingRequest(SurroundingPoints surroundingPoints) {
        super(EosApplication.getInstance().getApplicationContext(),
                "api.service.example",
                "/services.php/services/surroundingPoints.json");
        mSurroundingPoints = surroundingPoints;
    }

    @Override
    public final void execute() throws RequestException {
        ServicePayload pl = new ServicePayload();
        pl.setSurroundingPoints(mSurroundingPoints);
        setPostData(JsonConverter.getConverter().toJson(pl));

        // Cleared before sending so that, if super.execute throws, the getter returns null rather
        // than the search that was sent.
        mSurroundingPoints = null;

        super.execute();

        try {
            InputStreamReader isr = new InputStreamReader(getResponseStream());
            ServicePayload pl2 = JsonConverter.getConverter().fromJson(isr, ServicePayload.class);
            mSurroundingPoints = pl2.getSurroundingPoints();
            mResponseException = pl2.getException();
        } catch (Exception e) {
            // Any failure while reading or parsing the answer leaves both the points and the
            // server's exception null, so callers see neither a result nor a server error.
            Logger.error(LOG_TAG, e);
            mSurroundingPoints = null;
            mResponseException = null;
        }
    }

    /**
     * The answer after execute, or null after a failure.
     */
    public final SurroundingPoints getSurroundingPoints() {
        return mSurroundingPoints;
    }
}
