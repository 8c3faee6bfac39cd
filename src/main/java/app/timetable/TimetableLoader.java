/*
 * Loads personal timetables in parallel. The constructor splits the input into request timetables,
 * and startRequest gives them to a TimetableTask run through TaskExecutor, which reports each
 * result and then the end to the listener. A PersonalTimetable becomes one request. A
 * KmPersonalTimetable becomes one copy per query section, each with a query limited to that
 * section. cancelRequest cancels the task started last.
 */
package app.timetable;

/**
 * Service zum Erfragen des persönlichen Fahrplans eines Nutzers
 */
public class TimetableLoader {

    private static final String LOG_TAG = TimetableLoader.class.getSimpleName();

    private Timetable[] mTimetables;
    private TimetableTask mTask;

    public TimetableLoader(Timetable timetable) {
        mTimetables = splitTimetables(timetable);
    }

    /**
     * Example: a KmPersonalTimetable whose query has sections A, B and C gives three timetables
     * with queries [A], [B] and [C]. Zero sections give an empty array, and the task then finishes
     * with no results. Any other type, null included, throws an IllegalArgumentException.
     */
    private static Timetable[] splitTimetables(Timetable timetable) {
        final Timetable[] timetables;

        if (timetable instanceof PersonalTimetable) {
            timetables = new Timetable[]{timetable};
        } else if (timetable instanceof KmPersonalTimetable) {
            final KmPersonalTimetable kmPersTimetable = (KmPersonalTimetable) timetable;
            final TimetableQuery query = kmPersTimetable.getQuery();
            final TimetableSection[] sections = query.getSections();
            timetables = new Timetable[sections.length];

            int index = 0;
            for (TimetableSection section : sections) {
                final KmPersonalTimetable newTimetable = new KmPersonalTimetable();
                newTimetable.copyFrom(kmPersTimetable);
                final TimetableQuery newQuery = new TimetableQuery(query);
                newQuery.setSections(new TimetableSection[]{section});
                newTimetable.setQuery(newQuery);
                timetables[index] = newTimetable;
                index++;
            }
        } else {
            throw new IllegalArgumentException("timetable must be either a kmTimetable or a fiPersonalTimetable");
        }

        return timetables;
    }

    public final void startRequest(TimetableListener listener) {
        mTask = new TimetableTask(listener);
        TaskExecutor.execute(mTask, mTimetables);
    }

    public final void cancelRequest() {
        if (mTask != null) {
            mTask.cancel(true);
        }
    }

}
