package app.timetable;

/**
 * "checkbox": a string field switched between its two options.
 */
public final class CheckboxFieldType extends StringFieldType {
}
