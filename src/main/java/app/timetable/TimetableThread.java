/*
 * Runs one PersonalTimetableRequest on its own thread and, in a finally block, hands the request
 * to the listener whether execute succeeded or threw. The listener therefore has to check the
 * request's result or error itself.
 */
package app.timetable;

final class TimetableThread extends Thread {

    private final PersonalTimetableRequest mRequest;
    private final TimetableThreadListener  mThreadListener;

    public TimetableThread(Timetable timetable, TimetableThreadListener listener) {
        // String.valueOf lets a null timetable reach the explicit check below without failing
        // while the name is built.
        super("TimetableRequestThread_" + String.valueOf(timetable));

        if (timetable == null) throw new NullPointerException();

        mRequest = new PersonalTimetableRequest(timetable);
        mThreadListener = listener;
    }

    @Override
    public final void run() {
        try {
            mRequest.execute();
        } catch (RequestException e) {
            ErrorLog.report();
        } finally {
            mThreadListener.onRequestFinished(mRequest);
        }
    }
}
