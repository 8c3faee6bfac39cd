package app.timetable;

import android.os.Parcelable;

/**
 * A trip search over several trip sources, one section each (posted to kmPersonalTimetable.json,
 * one request per section; see TimetableLoader).
 */
public class KmPersonalTimetable extends Timetable {

    public final void copyFrom(KmPersonalTimetable other) {
        copyQueryAndResults(other);
    }

    @Override
    protected Timetable newInstance() {
        return new KmPersonalTimetable();
    }

    public static final Parcelable.Creator<KmPersonalTimetable> CREATOR = new JsonCreator<>(KmPersonalTimetable.class);
}
