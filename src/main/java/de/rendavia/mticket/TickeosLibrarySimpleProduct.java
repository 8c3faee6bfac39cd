/*
 * Passes the shared trip data to the base class and keeps the single product code, which
 * getIdentifier exposes. It adds no fields of its own, so its cart entry's fields hold only the
 * common validity and zone values.
 */
package de.rendavia.mticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import de.rendavia.mticket.common.GsonProvider;

/**
 * A product the host names by one product code (the shop's ticket matching name).
 */
public final class TickeosLibrarySimpleProduct extends TickeosLibraryBaseProduct {

    /**
     * Rebuilds the product from the one JSON string that writeToParcel wrote.
     */
    public static final Parcelable.Creator<TickeosLibrarySimpleProduct> CREATOR = new Parcelable.Creator<TickeosLibrarySimpleProduct>() {
        @Override
        public TickeosLibrarySimpleProduct createFromParcel(Parcel source) {
            return GsonProvider.getGson().fromJson(source.readString(), TickeosLibrarySimpleProduct.class);
        }

        @Override
        public TickeosLibrarySimpleProduct[] newArray(int size) {
            return new TickeosLibrarySimpleProduct[size];
        }
    };

    private final String identifier;

    public TickeosLibrarySimpleProduct(TICKeosMobileShopSimpleProductData data) {
        super(data.getTMSPrice(), data.getTMSCurrency(), data.getTMSQuantity(), data.getTMSValidityBegin(),
                data.getTMSTariffZoneIdentifiers(), data.getTMSStartLocation(), data.getTMSViaLocations(),
                data.getTMSDestinationLocation());
        this.identifier = data.getTMSIdentifier();
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Left empty: the product code is not written into the cart entry, and the ProductIdentifier
     * given to getCartProduct names the product.
     */
    @Override
    protected void addFields(JsonObject fields) {
    }
}
