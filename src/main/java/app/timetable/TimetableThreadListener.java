/*
 * Called by a TimetableThread once its request has ended, whether it failed or not.
 */
package app.timetable;

interface TimetableThreadListener {

    void onRequestFinished(PersonalTimetableRequest request);

}
