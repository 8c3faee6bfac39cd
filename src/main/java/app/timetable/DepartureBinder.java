/*
 * Contract for filling a row's views from one departure.
 */
package app.timetable;

interface DepartureBinder {
    void bind(Departure item);
}
