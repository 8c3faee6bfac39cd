package de.rendavia.mticket.model;

import com.google.gson.JsonObject;

/**
 * The page of a payment provider the customer must visit: opened in the external browser
 * (type "browser") or inside the app.
 */
public class PaymentProvider {
    private String type;
    private String url;
    private String redirect_url;
    private JsonObject redirect_data;
    private String tracking_page_name;
    private boolean auth_required;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The URL the provider's page returns to when it is done.
     */
    public String getRedirectUrl() {
        return redirect_url;
    }

    /**
     * Form values the page is posted with, or null.
     */
    public JsonObject getRedirectData() {
        return redirect_data;
    }

    public String getTrackingPageName() {
        return tracking_page_name != null ? tracking_page_name : "";
    }

    public boolean isAuthRequired() {
        return auth_required;
    }
}
