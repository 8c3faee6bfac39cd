package de.rendavia.mticket.request.location;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import de.rendavia.mticket.model.location.Place;
import de.rendavia.mticket.request.ApiRequest;

import java.net.URL;
import java.util.List;

/**
 * A location field's search: GETs the field's autocomplete URL with the typed text and reads the
 * places found.
 */
public final class LocationRequest extends ApiRequest<List<Place>> {

    public LocationRequest(Context context, URL url) {
        super(context, "GET", url.toString(), new TypeToken<List<Place>>() {
        }.getType());
    }
}
