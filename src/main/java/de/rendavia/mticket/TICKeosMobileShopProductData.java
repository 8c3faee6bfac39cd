package de.rendavia.mticket;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * A product of the shop as the host app names it: by product, tariff level, comfort level and customer type ids,
 * with the trip's locations, zones and price.
 */
public interface TICKeosMobileShopProductData {
    int getTMSQuantity();

    String getTMSProductOwnerIdentifier();

    String getTMSProductIdentifier();

    Date getTMSValidityBegin();

    String getTMSTariffLevelIdentifier();

    String getTMSComfortLevelIdentifier();

    String getTMSCustomerTypeIdentifier();

    List<String> getTMSTariffZoneIdentifiers();

    TICKeosMobileShopLocation getTMSStartLocation();

    List<TICKeosMobileShopLocation> getTMSViaLocations();

    TICKeosMobileShopLocation getTMSDestinationLocation();

    BigDecimal getTMSPrice();

    String getTMSCurrency();
}
