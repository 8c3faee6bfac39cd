package app.timetable;

import android.os.AsyncTask;

/**
 * Verifies an incomplete point with the timetable server in the background; the result is the list of candidate
 * locations, or null after a failure, whose cause is then in {@link #mException}.
 */
public abstract class SearchTask extends AsyncTask<Void, Void, Object> {

    private final MapLocation point;

    protected Exception mException;

    protected SearchTask(MapLocation point) {
        this.point = point;
    }

    @Override
    protected final Object doInBackground(Void... params) {
        try {
            PointVerificationRequest request = new PointVerificationRequest(new PointVerification(point));
            request.execute();
            PointVerification result = request.getPointVerification();
            if (request.getError() != null || result == null) {
                mException = request.getError() != null ? request.getError() : new RequestException("no verification");
                return null;
            }
            return result.getCandidates();
        } catch (RequestException e) {
            mException = e;
            return null;
        }
    }
}
