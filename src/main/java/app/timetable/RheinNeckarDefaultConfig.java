/*
 * Concrete subclass that adds nothing; all of its behaviour is inherited.
 */
package app.timetable;

public final class RheinNeckarDefaultConfig extends RheinNeckarConfig {
}
