/*
 * Runs the requests inside an AsyncTask. Each timetable gets its own TimetableThread; all threads
 * are started first and then joined, so they run at the same time and doInBackground ends only
 * after every started thread has ended. Each thread reports through onRequestFinished, which
 * publishes the request as progress, so the listener receives it on the main thread through
 * onProgressUpdate; onFinished follows in onPostExecute. After cancellation, neither callback
 * reaches the listener.
 */
package app.timetable;

import android.os.AsyncTask;

/**
 * Thread zum Ermitteln des Fahrplans
 */
class TimetableTask extends AsyncTask<Timetable, PersonalTimetableRequest, Void> implements TimetableThreadListener {

    private static final String LOG_TAG = TimetableTask.class.getSimpleName();

    private final TimetableListener mListener;

    @Override
    protected Void doInBackground(Timetable... timetables) {
        return fetchTimetables(timetables);
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (!isCancelled()) {
            mListener.onFinished();
        }
    }

    @Override
    protected void onProgressUpdate(PersonalTimetableRequest... progress) {
        super.onProgressUpdate(progress);
        if (!isCancelled() && progress != null) {
            if (progress.length > 0) {
                mListener.onRequestResult(progress[0]);
            }
        }
    }

    public TimetableTask(TimetableListener listener) {
        if (listener == null) throw new NullPointerException();
        mListener = listener;
    }

    /**
     * A thread that fails to be built or started is reported and left null, so the join loop skips
     * it and no result is published for that timetable. An interrupt during a join is ignored, and
     * the loop moves on to the next thread.
     */
    private Void fetchTimetables(Timetable... timetables) {
        if (timetables != null) {
            final TimetableThread[] timetableThreads = new TimetableThread[timetables.length];

            int index = 0;
            for (Timetable timetable : timetables) {
                try {
                    timetableThreads[index] = new TimetableThread(timetable, this);
                    timetableThreads[index].start();
                } catch (Exception e) {
                    ErrorLog.report();
                    timetableThreads[index] = null;
                }
                index++;
            }

            for (TimetableThread timetableThread : timetableThreads) {
                if (timetableThread != null) {
                    try {
                        timetableThread.join();
                    } catch (InterruptedException ignore) {
                    }
                }
            }
        }

        return null;
    }

    @Override
    public final void onRequestFinished(PersonalTimetableRequest request) {
        this.publishProgress(request);
    }
}
