/*
 * Captures a snapshot of a cart for tracking. The single factory reads the total, currency,
 * voucher flag and payment id from the cart and converts each cart product through
 * TrackingProduct; the getters and toString only read the fields set there.
 */
package de.rendavia.mticket.tracking;

import android.content.Context;

import androidx.annotation.NonNull;

import de.rendavia.mticket.common.PriceFormatter;
import de.rendavia.mticket.model.buy.Cart;
import de.rendavia.mticket.model.cart.CartProduct;

import java.util.List;

/**
 * Wrapper of data associated with mTicket OS cart
 */
public class TrackingCart {
    private String price;
    private String currency;
    private boolean contains_voucher;
    private String payment_method;
    /**
     * One entry per cart product, in cart order, each built with the same context.
     */
    private List<TrackingProduct> items;

    /**
     * Private, so instances come only from getTrackingCartFromCart.
     */
    private TrackingCart(String price, String currency, boolean contains_voucher, final String payment_method, @NonNull List<TrackingProduct> items) {
        this.price = price;
        this.currency = currency;
        this.contains_voucher = contains_voucher;
        this.payment_method = payment_method;
        this.items = items;
    }

    public static TrackingCart getTrackingCartFromCart(@NonNull Cart cart, @NonNull Context context) {
        final List<CartProduct> products = cart.getProducts();
        // currency of the first product, "EUR" for an empty cart
        final String currency = !products.isEmpty() ? products.get(0).getCurrency() : "EUR";
        // Price is null when the cart has no total and otherwise the PriceFormatter string. The
        // payment id is cast to String, so a non-String value under "id" throws
        // ClassCastException.
        return new TrackingCart(cart.getTotalPrice() != null ? PriceFormatter.format(cart.getTotalPrice()) : null,
                currency, cart.containsVoucher(), (String) cart.getPaymentData().get("id"), TrackingProduct.getTrackingProductArray(cart.getProducts(), context));
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean containsVoucher() {
        return contains_voucher;
    }

    public String getPaymentMethod() {
        return payment_method;
    }

    public List<TrackingProduct> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "TrackingCart{" +
                "price=" + price +
                ", currency='" + currency + '\'' +
                ", contains_voucher=" + contains_voucher +
                ", payment_method='" + payment_method + '\'' +
                ", items=" + items +
                '}';
    }
}
