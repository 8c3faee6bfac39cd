package app.timetable;

import android.os.Parcelable;

/**
 * A trip search of one trip source (posted to personalTimetable.json).
 */
public class PersonalTimetable extends Timetable {

    @Override
    protected Timetable newInstance() {
        return new PersonalTimetable();
    }

    public static final Parcelable.Creator<PersonalTimetable> CREATOR = new JsonCreator<>(PersonalTimetable.class);
}
