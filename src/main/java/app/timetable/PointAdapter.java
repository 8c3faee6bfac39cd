/*
 * Rebuilds MapLocation objects from JSON by switching on the integer "type" member. Types 0 to 5
 * are assembled by hand from "pointId", "name", "region" and a "geoPosition" decoded as Stop. Type
 * 0 also decodes a "stationMaps" list and prefers an entry already held by StationRepository.
 * Types 6, 7, 8, 10 and 11 are handed back to the Gson context as concrete transport classes.
 * Unknown types and non-object input give null instead of an error.
 */
package app.timetable;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.List;

public class PointAdapter implements JsonDeserializer<MapLocation> {
    /**
     * Built once from StationListToken so that the generic element type StationMap survives
     * erasure when the station list is decoded.
     */
    private static final Type STATION_LIST_TYPE = new StationListToken().getType();

    public PointAdapter() {
        super();
    }

    /**
     * The station list is decoded before the cache lookup so that a cached entry can be refreshed
     * with it. The object returned by find is updated in place and then returned.
     */
    private static MapLocation buildPoint(JsonObject jsonObject, JsonDeserializationContext context) {
        final String id = getString(jsonObject, "pointId");
        final int type = jsonObject.get("type").getAsInt();
        final List<StationMap> mapList = context.deserialize(jsonObject.get("stationMaps"), STATION_LIST_TYPE);
        try {
            // Any exception from the repository lookup is swallowed and the point is built from
            // the JSON instead, the same path taken when nothing is cached.
            BasicMapLocation cachedEntry = StationRepository.getInstance().find(id, type);
            if (cachedEntry != null) {
                cachedEntry.setStations(mapList);
                return cachedEntry;
            }
        } catch (Exception e) {
            // fall back to a newly built point
        }

        final String name = getString(jsonObject, "name");
        final String region = getString(jsonObject, "region");
        final Stop geoPosition = buildGeoPosition(jsonObject, context);
        return new BasicMapLocation(id, name, region, geoPosition, mapList);
    }

    /**
     * Returns null for a missing member and for JSON null, objects or arrays, so only primitives
     * yield text; a number such as 42 comes back as "42".
     */
    private static String getString(JsonObject jsonObject, String value) {
        JsonElement element = jsonObject.get(value);
        if (element == null || !(element instanceof JsonPrimitive))
            return null;
        return element.getAsString();
    }


    private static Stop buildGeoPosition(JsonObject jsonObject, JsonDeserializationContext context) {

        final JsonElement elem = jsonObject.get("geoPosition");
        return context.deserialize(elem, Stop.class);
    }

    @Override
    public final MapLocation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json instanceof JsonObject) {
            final JsonObject jsonObject = (JsonObject) json;
            // "type" must be present and numeric, or the read fails before any dispatch. For case
            // 0, buildPoint reads it a second time.
            final int type = jsonObject.get("type").getAsInt();
            switch (type) {
                case 0:
                    return buildPoint(jsonObject, context);
                case 1: {
                    // Unlike getString, these reads treat only a missing member or JSON null as
                    // null; a nested object or array here makes getAsString throw.
                    final String id = jsonObject.has("pointId") && !(jsonObject.get("pointId") instanceof JsonNull) ?
                            jsonObject.get("pointId").getAsString() : null;
                    final String name = jsonObject.has("name") && !(jsonObject.get("name") instanceof JsonNull) ?
                            jsonObject.get("name").getAsString() : null;
                    final String region = jsonObject.has("region") && !(jsonObject.get("region") instanceof JsonNull) ?
                            jsonObject.get("region").getAsString() : null;
                    return new StationLocation(id, name, region, buildGeoPosition(jsonObject, context));
                }
                case 2: {
                    final String id = jsonObject.has("pointId") && !(jsonObject.get("pointId") instanceof JsonNull) ?
                            jsonObject.get("pointId").getAsString() : null;
                    final String name = jsonObject.has("name") && !(jsonObject.get("name") instanceof JsonNull) ?
                            jsonObject.get("name").getAsString() : null;
                    final String region = jsonObject.has("region") && !(jsonObject.get("region") instanceof JsonNull) ?
                            jsonObject.get("region").getAsString() : null;
                    return new POI(id, name, region, buildGeoPosition(jsonObject, context));
                }
                // Addresses and cities carry no id, so "pointId" is ignored for types 3 and 4.
                case 3: {
                    final String name = jsonObject.has("name") && !(jsonObject.get("name") instanceof JsonNull) ?
                            jsonObject.get("name").getAsString() : null;
                    final String region = jsonObject.has("region") && !(jsonObject.get("region") instanceof JsonNull) ?
                            jsonObject.get("region").getAsString() : null;
                    return new Address(name, region, buildGeoPosition(jsonObject, context));
                }
                case 4: {
                    final String name = jsonObject.has("name") && !(jsonObject.get("name") instanceof JsonNull) ?
                            jsonObject.get("name").getAsString() : null;
                    final String region = jsonObject.has("region") && !(jsonObject.get("region") instanceof JsonNull) ?
                            jsonObject.get("region").getAsString() : null;
                    return new City(name, region, buildGeoPosition(jsonObject, context));
                }
                case 5: {
                    final String id = jsonObject.has("pointId") && !(jsonObject.get("pointId") instanceof JsonNull) ?
                            jsonObject.get("pointId").getAsString() : null;
                    final String name = jsonObject.has("name") && !(jsonObject.get("name") instanceof JsonNull) ?
                            jsonObject.get("name").getAsString() : null;
                    final String region = jsonObject.has("region") && !(jsonObject.get("region") instanceof JsonNull) ?
                            jsonObject.get("region").getAsString() : null;
                    return new Hub(id, name, region, buildGeoPosition(jsonObject, context));
                }
                // These kinds are decoded entirely by Gson for their concrete class. The adapter
                // is bound to MapLocation itself, so the call does not loop back here.
                case 6:
                    return context.deserialize(jsonObject, StationTransport.class);
                case 7:
                    return context.deserialize(jsonObject, UnknownTransport.class);
                case 8:
                    return context.deserialize(jsonObject, OtherVehicle.class);
                case 10:
                    return context.deserialize(jsonObject, BikeSharingTransport.class);
                case 11:
                    return context.deserialize(jsonObject, CarsharingTransport.class);
                // Type 9 and any code outside the listed ones produce null, as does non-object
                // input below.
                default:
                    return null;
            }
        }
        return null;
    }
}
