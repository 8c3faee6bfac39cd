/*
 * Adds the shop's product matching keys to the shared trip data. The product id and owner are kept
 * for the lookup and read through getters, while tariff level, comfort level and customer type go
 * into the cart entry's fields through addFields. The cart entry built by the base class then
 * takes its attributes from the local product that the lookup found.
 */
package de.rendavia.mticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.cart.CartProduct;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * A product the host names by its TMS product id (the shop's ticket matching name), owner, tariff level, comfort
 * level and customer type.
 */
public final class TickeosLibraryProduct extends TickeosLibraryBaseProduct {

    /**
     * Reads back the single JSON string that writeToParcel wrote, using the same Gson instance.
     */
    public static final Parcelable.Creator<TickeosLibraryProduct> CREATOR = new Parcelable.Creator<TickeosLibraryProduct>() {
        @Override
        public TickeosLibraryProduct createFromParcel(Parcel source) {
            return GsonProvider.getGson().fromJson(source.readString(), TickeosLibraryProduct.class);
        }

        @Override
        public TickeosLibraryProduct[] newArray(int size) {
            return new TickeosLibraryProduct[size];
        }
    };

    private final String productIdentifier;
    private final String ownerIdentifier;
    private final String tariffLevelIdentifier;
    private final String comfortLevelIdentifier;
    private final String customerTypeIdentifier;

    public TickeosLibraryProduct(TICKeosMobileShopProductData data) {
        super(data.getTMSPrice(), data.getTMSCurrency(), data.getTMSQuantity(), data.getTMSValidityBegin(),
                data.getTMSTariffZoneIdentifiers(), data.getTMSStartLocation(), data.getTMSViaLocations(),
                data.getTMSDestinationLocation());
        // Copied as given; the constructor does not check for null identifiers.
        this.productIdentifier = data.getTMSProductIdentifier();
        this.ownerIdentifier = data.getTMSProductOwnerIdentifier();
        this.tariffLevelIdentifier = data.getTMSTariffLevelIdentifier();
        this.comfortLevelIdentifier = data.getTMSComfortLevelIdentifier();
        this.customerTypeIdentifier = data.getTMSCustomerTypeIdentifier();
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public String getOwnerIdentifier() {
        return ownerIdentifier;
    }

    /**
     * The cart entry of the local product that the lookup found for this one.
     */
    public CartProduct getCartProduct(ProductIdentifier identifier, Product instance) {
        // The base class builds the entry first, then the attributes are taken over from the found
        // product, so instance must not be null.
        CartProduct cartProduct = getCartProduct(identifier);
        cartProduct.setAttributes(instance.getAttributes());
        return cartProduct;
    }

    @Override
    protected void addFields(JsonObject fields) {
        // These three go into fields next to validity_begin and tariff_zones.
        fields.addProperty("tariff_level", tariffLevelIdentifier);
        fields.addProperty("comfort_level", comfortLevelIdentifier);
        fields.addProperty("customer_type", customerTypeIdentifier);
    }
}
