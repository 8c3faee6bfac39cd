/*
 * Product description for the ticket library's simple-product interface, identified by a single
 * product code instead of separate tariff, comfort and customer ids. Fluent setters return this
 * for chaining, and the TMS getters hand back the stored values unchanged, with null for any
 * reference not assigned and 0 for quantity. toString prints every field.
 */
package de.allavan.uptrade.android.fahrinfo.mobileshop;

import de.rendavia.mticket.TICKeosMobileShopLocation;
import de.rendavia.mticket.TICKeosMobileShopSimpleProductData;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class MobileShopSimpleProductData implements TICKeosMobileShopSimpleProductData {
  private String mProductCode;
  private BigDecimal mPrice;
  private String mConcurrency;
  private int mQuantity;
  private List<String> mTariffZones;
  private Date mValidityBegin;

  private TICKeosMobileShopLocation mStartLocation;
  private TICKeosMobileShopLocation mViaLocation;
  private TICKeosMobileShopLocation mDestLocation;

  public MobileShopSimpleProductData setProductCode(String productcode) {
    this.mProductCode = productcode;
    return this;
  }

  public MobileShopSimpleProductData setPrice(BigDecimal price) {
    this.mPrice = price;
    return this;
  }

  /**
   * Keeps the given list reference, so changes the caller makes later are seen by the library.
   */
  public MobileShopSimpleProductData setTariffZoneIds(List<String> ids) {
    this.mTariffZones = ids;
    return this;
  }

  public MobileShopSimpleProductData setStartLocation(TICKeosMobileShopLocation loc) {
    this.mStartLocation = loc;
    return this;
  }

  public MobileShopSimpleProductData setDestinationLocation(TICKeosMobileShopLocation loc) {
    this.mDestLocation = loc;
    return this;
  }

  @Override
  public final String getTMSIdentifier() {
    // The product code from setProductCode serves as the library's identifier.
    return mProductCode;
  }

  @Override
  public final BigDecimal getTMSPrice() {
    return mPrice;
  }

  @Override
  public final String getTMSCurrency() {
    return mConcurrency;
  }

  @Override
  public final int getTMSQuantity() {
    return mQuantity;
  }

  @Override
  public final List<String> getTMSTariffZoneIdentifiers() {
    return mTariffZones;
  }

  @Override
  public final Date getTMSValidityBegin() {
    return mValidityBegin;
  }

  @Override
  public final TICKeosMobileShopLocation getTMSStartLocation() {
    return mStartLocation;
  }

  @Override
  public final List<TICKeosMobileShopLocation> getTMSViaLocations() {
    // Returns a one-element immutable list holding the via location, or null when there is none.
    return mViaLocation == null ? null : Collections.singletonList(mViaLocation);
  }

  @Override
  public final TICKeosMobileShopLocation getTMSDestinationLocation() {
    return mDestLocation;
  }

  @Override
  public final String toString() {
    return "MobileShopSimpleProductData{" +
        "mProductCode='" + mProductCode + '\'' +
        ", mPrice=" + mPrice +
        ", mConcurrency='" + mConcurrency + '\'' +
        ", mQuantity=" + mQuantity +
        ", mTariffZones=" + mTariffZones +
        ", mValidityBegin=" + mValidityBegin +
        ", mStartLocation=" + mStartLocation +
        ", mViaLocation=" + mViaLocation +
        ", mDestLocation=" + mDestLocation +
        '}';
  }
}
