package de.rendavia.mticket.services.sync.manifest;

import android.content.Context;

import com.google.gson.JsonObject;

/**
 * GET products?lang=..: the backend's category tree and products,
 * {"categories": [...], "products": [...]}.
 */
final class ProductSyncRequest extends de.rendavia.mticket.request.ApiRequest<JsonObject> {

    ProductSyncRequest(Context context, String languageCode) {
        super(context, "GET", "products?lang=" + languageCode, JsonObject.class);
    }
}
