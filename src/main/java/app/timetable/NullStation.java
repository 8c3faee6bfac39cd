/*
 * Null-object station behind Station.NONE. isPresent answers false, so callers test that instead
 * of null.
 */
package app.timetable;

final class NullStation extends Station
{
    @Override
    public final boolean isPresent()
    {
        return false;
    }
}
