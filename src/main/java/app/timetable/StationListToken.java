/*
 * Captures the generic type List of StationMap for Gson, as used by PointAdapter.
 */
package app.timetable;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class StationListToken extends TypeToken<List<StationMap>> {
}
