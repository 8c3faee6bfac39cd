/*
 * Builds a TravelInfo from JSON. It chooses the richer TravelInfoWithArea whenever an "area" or
 * "expectedDatetime" member is present, and a plain TravelInfo otherwise. Nested members are
 * decoded through the Gson context, so "point" goes through the MapLocation adapter and the date
 * members through the DateTime adapter.
 */
package app.timetable;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

final class TravelInfoAdapter implements JsonDeserializer<TravelInfo> {

    public TravelInfoAdapter() {
        super();
    }

    @Override
    public final TravelInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        TravelInfo travelInfo = null;
        if (json instanceof JsonObject) {
            final JsonObject jsonObject = (JsonObject) json;
            // Presence is tested with has, so a member holding JSON null still selects the richer
            // branch. Example: an object with only "point" and "scheduledDatetime" yields a plain
            // TravelInfo. Adding "area" yields TravelInfoWithArea, with expectedDatetime left
            // null.
            if (!jsonObject.has("area") && !jsonObject.has("expectedDatetime")) {
                // no area and no expected datetime, so we create fallback infoObject
                MapLocation MapLocation = null;
                // A missing member leaves its variable null, and the constructor receives those
                // nulls as they are.
                if (jsonObject.has("point")) {
                    MapLocation = context.deserialize(jsonObject.get("point"), MapLocation.class);
                }
                DateTime scheduledDatetime = null;
                if (jsonObject.has("scheduledDatetime")) {
                    scheduledDatetime = context.deserialize(jsonObject.get("scheduledDatetime"), DateTime.class);
                }
                travelInfo = new TravelInfo(MapLocation, scheduledDatetime);
            } else {
                // there is some more info, like an area and/or expectedDatetime
                MapLocation MapLocation = null;
                if (jsonObject.has("point")) {
                    MapLocation = context.deserialize(jsonObject.get("point"), MapLocation.class);
                }
                Area area = null;
                if (jsonObject.has("area")) {
                    area = context.deserialize(jsonObject.get("area"), Area.class);
                }
                DateTime scheduledDatetime = null;
                if (jsonObject.has("scheduledDatetime")) {
                    scheduledDatetime = context.deserialize(jsonObject.get("scheduledDatetime"), DateTime.class);
                }
                DateTime expectedDatetime = null;
                if (jsonObject.has("expectedDatetime")) {
                    expectedDatetime = context.deserialize(jsonObject.get("expectedDatetime"), DateTime.class);
                }
                travelInfo = new TravelInfoWithArea(MapLocation, area, scheduledDatetime, expectedDatetime);
            }
        } else {
            // Non-object input, such as a JSON array or string, yields null.
            travelInfo = null;
        }
        return travelInfo;
    }
}
