/*
 * Mutable product description handed to the ticket library as TICKeosMobileShopProductData.
 * Callers fill it through fluent setters, each returning this so calls can be chained, and the
 * library reads it back through the TMS getters. Getters return the stored references as they are,
 * so a field not assigned reads as null, and quantity reads as the int default 0. toString prints
 * every field for logging.
 */
package de.allavan.uptrade.android.fahrinfo.mobileshop;

import de.rendavia.mticket.TICKeosMobileShopLocation;
import de.rendavia.mticket.TICKeosMobileShopProductData;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class MobileShopProductData implements TICKeosMobileShopProductData {
  private int mQuantity;
  private String mOwner;
  private String mProductId;
  private Date mValidityBegin;
  private String mTariffLevelId;
  private String mComfortLevelId;
  private String mCustomerTypeId;
  private List<String> mTariffZones;

  private TICKeosMobileShopLocation mStartLocation;
  private TICKeosMobileShopLocation mViaLocation;
  private TICKeosMobileShopLocation mDestLocation;
  private BigDecimal mPrice;
  private String mConcurrency;

  public MobileShopProductData setComfortLevelId(String id) {
    this.mComfortLevelId = id;
    return this;
  }

  public MobileShopProductData setDestinationLocation(TICKeosMobileShopLocation mobileShopLocation) {
    this.mDestLocation = mobileShopLocation;
    return this;
  }

  public MobileShopProductData setPrice(BigDecimal price) {
    this.mPrice = price;
    return this;
  }

  public MobileShopProductData setProductId(String productId) {
    this.mProductId = productId;
    return this;
  }

  public MobileShopProductData setStartLocation(TICKeosMobileShopLocation loc) {
    mStartLocation = loc;
    return this;
  }

  public MobileShopProductData setTariffLevelId(String id) {
    this.mTariffLevelId = id;
    return this;
  }

  /**
   * Stores the caller's list itself, so later changes to that list show through
   * getTMSTariffZoneIdentifiers.
   */
  public MobileShopProductData setTariffZoneIds(List<String> ids) {
    this.mTariffZones = ids;
    return this;
  }

  @Override
  public final int getTMSQuantity() {
    return mQuantity;
  }

  @Override
  public final String getTMSProductOwnerIdentifier() {
    return mOwner;
  }

  @Override
  public final String getTMSProductIdentifier() {
    return mProductId;
  }

  @Override
  public final Date getTMSValidityBegin() {
    return mValidityBegin;
  }

  @Override
  public final String getTMSTariffLevelIdentifier() {
    return mTariffLevelId;
  }

  @Override
  public final String getTMSComfortLevelIdentifier() {
    return mComfortLevelId;
  }

  @Override
  public final String getTMSCustomerTypeIdentifier() {
    return mCustomerTypeId;
  }

  @Override
  public final List<String> getTMSTariffZoneIdentifiers() {
    // The same list reference given to setTariffZoneIds, or null.
    return mTariffZones;
  }

  @Override
  public final TICKeosMobileShopLocation getTMSStartLocation() {
    return mStartLocation;
  }

  @Override
  public final List<TICKeosMobileShopLocation> getTMSViaLocations() {
    // The one via location is wrapped in an immutable one-element list; with none, the result is
    // null rather than an empty list.
    return mViaLocation == null ? null : Collections.singletonList(mViaLocation);
  }

  @Override
  public final TICKeosMobileShopLocation getTMSDestinationLocation() {
    return mDestLocation;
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
  public final String toString() {
    // Strings are quoted, while numbers, dates, lists and locations use their own toString, so a
    // null shows as null without quotes.
    return "MobileShopProductData{" +
        "mQuantity=" + mQuantity +
        ", mOwner='" + mOwner + '\'' +
        ", mProductId='" + mProductId + '\'' +
        ", mValidityBegin=" + mValidityBegin +
        ", mTariffLevelId='" + mTariffLevelId + '\'' +
        ", mComfortLevelId='" + mComfortLevelId + '\'' +
        ", mCustomerTypeId='" + mCustomerTypeId + '\'' +
        ", mTariffZones=" + mTariffZones +
        ", mStartLocation=" + mStartLocation +
        ", mViaLocation=" + mViaLocation +
        ", mDestLocation=" + mDestLocation +
        ", mPrice=" + mPrice +
        ", mConcurrency='" + mConcurrency + '\'' +
        '}';
  }
}
