/*
 * Null-object error behind ServiceError.NONE. isPresent answers false, so callers test that
 * instead of null.
 */
package app.timetable;

final class NullServiceError extends ServiceError
{
    @Override
    public final boolean isPresent()
    {
        return false;
    }
}
