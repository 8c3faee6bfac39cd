/*
 * Turns one cart product into tracking data. getTrackingProduct formats the price, renders the
 * start place as "name (id)" and builds an identifier that appends the ticket name of each
 * attribute product, looked up by identifier through TicketProductDao. getTrackingProductArray
 * applies this to a whole list for TrackingCart. Fields are set only in the private constructor
 * and are read by the getters and toString.
 */
package de.rendavia.mticket.tracking;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.PriceFormatter;
import de.rendavia.mticket.model.cart.CartProduct;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.product.TicketProductDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wrapper of data associated with a single product in a mTicket OS cart
 */
public class TrackingProduct {
    /**
     * identifier of the CartProduct, followed by the names of its attribute products
     */
    private String identifier;
    /**
     * origin of this product
     */
    private String origin;
    /**
     * this product's name
     */
    private String name;
    /**
     * categories this product is assigned to
     */
    private List<String> categories;
    /**
     * Delivery method of this product, always 'mobile'
     */
    private String delivery_method;
    /**
     * PriceFormatter output, or null when the cart product has no price.
     */
    private String price;
    private String currency;
    /**
     * "name (id)" of the start place, or an empty string when there is none; it has no getter and
     * is read only by toString.
     */
    private String startLocation;

    private TrackingProduct(@NonNull String identifier, @NonNull String origin, @NonNull String name, @NonNull List<String> categories,
                            @NonNull String delivery_method, String price, @NonNull String currency, @Nullable String startLocation) {
        this.identifier = identifier;
        this.origin = origin;
        this.name = name;
        this.categories = categories;
        this.delivery_method = delivery_method;
        this.price = price;
        this.currency = currency;
        this.startLocation = startLocation;
    }

    public static TrackingProduct getTrackingProduct(@NonNull CartProduct product, @NonNull Context context) {
        final String identifier = buildTrackingProductIdentifier(product, context);
        final String price = product.getPrice() != null ? PriceFormatter.format(product.getPrice()) : null;
        // For a start place named "Central" with id 12 this gives "Central (12)".
        final String startLocation = product.getStartPlace() != null ? product.getStartPlace().getName() + " (" + product.getStartPlace().getId() + ')' : "";
        return new TrackingProduct(identifier, product.getOrigin(), product.getName(), product.getCategories(), "mobile", price, product.getCurrency(), startLocation);
    }

    /**
     * Each attribute value is parsed into a CartProduct and its product is loaded through the DAO,
     * so this does one product load per attribute. The parts follow the attribute map's iteration
     * order.
     */
    private static String buildTrackingProductIdentifier(@NonNull CartProduct cartProduct, @NonNull Context context) {
        final StringBuilder identifier = new StringBuilder();
        // Example: identifier "T1" with attribute products named "Adult" and "Zone A" yields
        // "T1_Adult_Zone A".
        identifier.append(cartProduct.getIdentifier());

        if (cartProduct.getAttributes() != null) {
            for (Map.Entry<String, JsonElement> attribute : cartProduct.getAttributes().entrySet()) {
                // Gson returns null for a JSON null value; such attributes add nothing to the
                // identifier.
                CartProduct attr = GsonProvider.getGson().fromJson(attribute.getValue(), CartProduct.class);
                if (attr == null) {
                    continue;
                }
                Product product = TicketProductDao.loadProduct(context, attr.getIdentifier());
                identifier.append("_").append(product.getTicketName());
            }
        }
        return identifier.toString();
    }

    /**
     * Keeps the input order and yields one entry per cart product; the list must not be null.
     */
    static List<TrackingProduct> getTrackingProductArray(List<CartProduct> products, Context context) {
        final List<TrackingProduct> array = new ArrayList<>();
        for (CartProduct product : products) {
            array.add(getTrackingProduct(product, context));
        }
        return array;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getOrigin() {
        return origin;
    }

    public String getName() {
        return name;
    }

    public List<String> getCategories() {
        return categories;
    }

    public String getDeliveryMethod() {
        return delivery_method;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return
                "TrackingProduct{" +
                        "identifier='" + identifier + '\'' +
                        ", orgin='" + origin + '\'' +
                        ", name='" + name + '\'' +
                        ", categories='" + categories + '\'' +
                        ", delivery_method='" + delivery_method + '\'' +
                        ", price=" + price +
                        ", currency='" + currency + '\'' +
                        ("".equals(startLocation) ? "" : ", startLocation=' " + startLocation + '\'') +
                        '}';
    }

}
