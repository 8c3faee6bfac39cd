package de.rendavia.mticket;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * A product of the shop as the host app names it by one product code, with the trip's locations, zones and price.
 */
public interface TICKeosMobileShopSimpleProductData {
    String getTMSIdentifier();

    BigDecimal getTMSPrice();

    String getTMSCurrency();

    int getTMSQuantity();

    List<String> getTMSTariffZoneIdentifiers();

    Date getTMSValidityBegin();

    TICKeosMobileShopLocation getTMSStartLocation();

    List<TICKeosMobileShopLocation> getTMSViaLocations();

    TICKeosMobileShopLocation getTMSDestinationLocation();
}
