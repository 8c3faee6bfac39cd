package app.timetable;

/**
 * A journey as the timetable server describes it.
 */
public class ServiceJourney extends Journey {
}
