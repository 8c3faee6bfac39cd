package de.rendavia.mticket;

import android.location.Location;

/**
 * A location the host app hands the library: a TMS stop or place, or a geo position.
 */
public interface TICKeosMobileShopLocation {
    int getTMSType();

    String getTMSIdentifier();

    String getTMSName();

    String getTMSRegion();

    Location getTMSGeoLocation();
}
