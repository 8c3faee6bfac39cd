/*
 * Receives each finished timetable request, then one final completion call.
 */
package app.timetable;

public interface TimetableListener {

    void onRequestResult(PersonalTimetableRequest request);

    void onFinished();

}
