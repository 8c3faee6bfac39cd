package app.timetable;

import de.rendavia.mticket.TICKeosMobileShopRelationData;

import java.math.BigDecimal;
import java.util.List;

/**
 * A ticket offer for (a part of) a trip, as the server names it to the shop: product ids or code,
 * tariff data and prices; the app adds the product it found, the purchase state and the stations.
 */
public class TripItem {

    private String id;
    private String alternativeId;
    private String productCode;
    private String tariffLevelId;
    private String comfortLevelId;
    private List<String> tariffZoneIds;
    private BigDecimal price;
    private BigDecimal tariffPrice;
    private boolean priceMode;
    private MapLocation from;
    private MapLocation to;
    private transient TICKeosMobileShopRelationData product;
    private transient boolean purchased;
    private transient long updated;

    public final String getId() {
        return id;
    }

    public final String getAlternativeId() {
        return alternativeId;
    }

    public final String getProductCode() {
        return productCode;
    }

    public final String getTariffLevelId() {
        return tariffLevelId;
    }

    public final String getComfortLevelId() {
        return comfortLevelId;
    }

    public final List<String> getTariffZoneIds() {
        return tariffZoneIds;
    }

    public final BigDecimal getPrice() {
        return price;
    }

    public final BigDecimal getTariffPrice() {
        return tariffPrice;
    }

    /**
     * True when the item's own price applies, else the tariff's.
     */
    public final boolean isPriceMode() {
        return priceMode;
    }

    public final MapLocation getFrom() {
        return from;
    }

    public final MapLocation getTo() {
        return to;
    }

    public final void setFromLocation(MapLocation from) {
        this.from = from;
    }

    public final void setToLocation(MapLocation to) {
        this.to = to;
    }

    public final TICKeosMobileShopRelationData getProduct() {
        return product;
    }

    public final boolean isPurchased() {
        return purchased;
    }

    public final void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    /**
     * Marks the item as brought up to date with the shop.
     */
    public final void update() {
        updated = System.currentTimeMillis();
    }
}
