/*
 * Persists Place objects in table location, tagging each row with the backend key active at write
 * time. toContentValues maps a place to columns for the base peer's writes. queryAll reads rows
 * back, optionally limited to the active backend, and read rebuilds each Place by turning the row
 * into a JSON object for the shared Gson.
 */
package de.rendavia.mticket.storage.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.database.SqlitePeer;
import de.rendavia.mticket.model.location.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * The places the user picked in location fields (table "location"), per backend, with the time
 * each was last used.
 */
public final class LocationDao extends SqlitePeer<Place> {

    public LocationDao(Context context, DatabaseProvider provider) {
        super(context, provider);
    }

    public Context getContext() {
        return appContext;
    }

    @Override
    protected String getTableName() {
        return "location";
    }

    @Override
    protected String getPrimaryKeyColumn() {
        return "id";
    }

    @Override
    protected ContentValues toContentValues(ContentValues values, Place place) {
        values.put("id", place.getId());
        values.put("type", place.getType());
        values.put("name", place.getName());
        values.put("region", place.getDescription());
        values.put("complete_name", place.getCompleteName());
        // lat and lon are put only when the place has a location; otherwise this write sets
        // neither column.
        if (place.hasLocation()) {
            values.put("lat", place.getLatitude());
            values.put("lon", place.getLongitude());
        }
        // The time column holds the place's sort order value, and backend is the key active now,
        // not when the place was first saved.
        values.put("time", place.getSortOrder());
        values.put("backend", BackendManager.getInstance().getKey());
        return values;
    }

    /**
     * The stored places matching selection (null: all), only those of the active backend when
     * currentBackendOnly, in orderBy's order.
     */
    public List<Place> queryAll(String selection, boolean currentBackendOnly, String orderBy) {
        List<String> args = new ArrayList<>();
        String where = selection;
        if (currentBackendOnly) {
            where = (where != null ? "(" + where + ") AND " : "") + "backend = ?";
            args.add(BackendManager.getInstance().getKey());
        }
        List<Place> places = new ArrayList<>();
        // A null column list reads every column, so read sees every name.
        Cursor cursor = db.query(getTableName(), null, where, args.toArray(new String[0]), null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                places.add(read(cursor));
            }
        } finally {
            // Closed in finally so a failure in read does not leak the cursor.
            cursor.close();
        }
        return places;
    }

    private static Place read(Cursor cursor) {
        // the columns carry the same names as the place's JSON
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            // Null columns are left out of the JSON, so the matching Place fields keep the values
            // Gson leaves when a property is absent.
            if (cursor.isNull(i)) {
                continue;
            }
            // Integers become long and floats double properties; every other type is read as a
            // string.
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    json.addProperty(cursor.getColumnName(i), cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    json.addProperty(cursor.getColumnName(i), cursor.getDouble(i));
                    break;
                default:
                    json.addProperty(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        // Relies on column names matching the JSON names this Gson maps to Place's fields.
        return GsonProvider.getGson().fromJson(json, Place.class);
    }
}
