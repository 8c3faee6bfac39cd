package de.rendavia.mticket.request.geo;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.google.gson.reflect.TypeToken;

import de.rendavia.mticket.model.location.Place;
import de.rendavia.mticket.request.ApiRequest;

import java.util.List;
import java.util.Locale;

/**
 * A location field's "my location": GETs the field's geo URL with the device's coordinates and
 * reads the places near them, nearest first.
 */
public final class GeoLocationRequest extends ApiRequest<List<Place>> {

    private GeoLocationRequest(Context context, String url) {
        super(context, "GET", url, new TypeToken<List<Place>>() {
        }.getType());
    }

    public static GeoLocationRequest create(Context context, String geoUrl, Location location) {
        String url = Uri.parse(geoUrl).buildUpon()
                .appendQueryParameter("format", "json")
                .appendQueryParameter("lat", String.format(Locale.ENGLISH, "%.6f", location.getLatitude()))
                .appendQueryParameter("lon", String.format(Locale.ENGLISH, "%.6f", location.getLongitude()))
                .build().toString();
        return new GeoLocationRequest(context, url);
    }
}
