/*
 * Null-object trip result behind TripResult.NONE. It passes the overview and trips on to the base
 * and answers false from isPresent.
 */
package app.timetable;

import java.util.List;

final class NullTripResult extends TripResult
{
    NullTripResult(final Trip overview, final List trips)
    {
        super(overview, trips);
    }

    @Override
    public final boolean isPresent()
    {
        return false;
    }
}
