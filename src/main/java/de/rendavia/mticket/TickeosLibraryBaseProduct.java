/*
 * Keeps the host app's trip product data in the shop's own types: price, currency, quantity,
 * validity start, tariff zones, and the start, via and destination locations. The constructor
 * converts each host location once into a Place. getCartProduct builds a JsonObject from these
 * values and adds the subclass entries from addFields, then the Gson instance from GsonProvider
 * turns it into a CartProduct. Parceling writes the whole object as one JSON string, which the
 * subclasses' CREATORs read back with the same Gson instance.
 */
package de.rendavia.mticket;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.cart.CartProduct;
import de.rendavia.mticket.model.location.Place;
import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * What the host app says about a product it offers for a trip (price, quantity, zones, locations), kept in the
 * library's own types so that it travels in intents and prefills the product's cart entry.
 */
public abstract class TickeosLibraryBaseProduct implements Parcelable {

    private BigDecimal price;
    private String currency;
    private int quantity;
    private Date validityBegin;
    private List<String> tariffZones;
    private Place startPlace;
    private List<Place> viaPlaces;
    private Place destinationPlace;

    protected TickeosLibraryBaseProduct(BigDecimal price, String currency, int quantity, Date validityBegin,
                                        List<String> tariffZones, TICKeosMobileShopLocation start,
                                        List<TICKeosMobileShopLocation> vias, TICKeosMobileShopLocation destination) {
        this.price = price;
        this.currency = currency;
        this.quantity = quantity;
        this.validityBegin = validityBegin;
        this.tariffZones = tariffZones;
        // A null start or destination stays null, and getCartProduct then leaves start_place or
        // end_place out of the entry.
        this.startPlace = start == null ? null : convertMobileShopLocationToBaseLocation(start);
        this.destinationPlace = destination == null ? null : convertMobileShopLocationToBaseLocation(destination);
        // With no via list, viaPlaces stays null and intermediate_places is omitted; an empty list
        // gives an empty array instead.
        if (vias != null) {
            viaPlaces = new ArrayList<>(vias.size());
            for (TICKeosMobileShopLocation via : vias) {
                viaPlaces.add(convertMobileShopLocationToBaseLocation(via));
            }
        }
    }

    /**
     * The shop's place for a host location: its TMS identifier, name, region and position.
     */
    public static Place convertMobileShopLocationToBaseLocation(TICKeosMobileShopLocation location) {
        // The place is built as JSON and parsed by Gson, so each value lands in Place under its
        // JSON name. The region goes into description, and the numeric type becomes a string, e.g.
        // 3 gives "3".
        JsonObject json = new JsonObject();
        json.addProperty("id", location.getTMSIdentifier());
        json.addProperty("name", location.getTMSName());
        json.addProperty("description", location.getTMSRegion());
        json.addProperty("type", Integer.toString(location.getTMSType()));
        Location geo = location.getTMSGeoLocation();
        // Without a geo location, the place gets no latitude or longitude.
        if (geo != null) {
            json.addProperty("latitude", geo.getLatitude());
            json.addProperty("longitude", geo.getLongitude());
        }
        return GsonProvider.getGson().fromJson(json, Place.class);
    }

    public final boolean hasPrice() {
        return price != null;
    }

    public final BigDecimal getPrice() {
        return price;
    }

    public final boolean hasCurrency() {
        return currency != null;
    }

    public final String getCurrency() {
        return currency;
    }

    /**
     * A cart entry of the given product, prefilled with the host's quantity, zones and locations.
     */
    public final CartProduct getCartProduct(ProductIdentifier identifier) {
        JsonObject json = new JsonObject();
        json.add("identifier", GsonProvider.getGson().toJsonTree(identifier, ProductIdentifier.class));
        json.addProperty("origin", "timetable");
        // Only a positive quantity is sent, e.g. 2 gives "quantity": 2; zero or a negative count
        // leaves the entry without one.
        if (quantity > 0) {
            json.addProperty("quantity", quantity);
        }
        JsonObject fields = new JsonObject();
        if (validityBegin != null) {
            fields.add("validity_begin", GsonProvider.getGson().toJsonTree(validityBegin, Date.class));
        }
        if (tariffZones != null) {
            JsonArray zones = new JsonArray();
            for (String zone : tariffZones) {
                zones.add(zone);
            }
            fields.add("tariff_zones", zones);
        }
        // Runs after the common fields are in, so a subclass entry with the same key replaces the
        // common one.
        addFields(fields);
        json.add("fields", fields);
        if (startPlace != null) {
            json.add("start_place", GsonProvider.getGson().toJsonTree(startPlace));
        }
        if (destinationPlace != null) {
            json.add("end_place", GsonProvider.getGson().toJsonTree(destinationPlace));
        }
        if (viaPlaces != null) {
            json.add("intermediate_places", GsonProvider.getGson().toJsonTree(viaPlaces));
        }
        // Each call builds a new CartProduct from the assembled JSON.
        return GsonProvider.getGson().fromJson(json, CartProduct.class);
    }

    /** Adds the field values only this kind of product knows. */
    protected abstract void addFields(JsonObject fields);

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Writes every field, the subclass's included, as one JSON string; createFromParcel must
        // read exactly that one string back.
        dest.writeString(GsonProvider.getGson().toJson(this));
    }
}
