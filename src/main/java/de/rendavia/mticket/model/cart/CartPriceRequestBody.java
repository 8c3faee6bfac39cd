package de.rendavia.mticket.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.ParcelJsonUtils;
import de.rendavia.mticket.model.product.CustomerCredit;

/**
 * The body of a live price request (CartPriceRequest): the cart, the id of the price answer it
 * builds on, the customer's purchase mode and the credit to apply. Parcelled as its JSON.
 */
public class CartPriceRequestBody implements Parcelable {
    /** Status of a cart product that the user took out of the cart. */
    public static final String STATUS_REMOVED = "removed";
    /** Status of a cart product whose fields changed since the last price answer. */
    public static final String STATUS_CHANGED = "changed";

    private PricedCart cart = new PricedCart();
    @SerializedName("price_id")
    private String priceId;
    private Customer customer = new Customer();
    @SerializedName("customer_credit")
    private CustomerCredit customerCredit;

    /** How the customer buys: signed in, or anonymously where the backend allows it. */
    public static class Customer {
        @SerializedName("anonymous_allowed")
        private boolean anonymousAllowed;
        private boolean anonymous;

        public boolean isAnonymousAllowed() {
            return anonymousAllowed;
        }

        public void setAnonymousAllowed(boolean anonymousAllowed) {
            this.anonymousAllowed = anonymousAllowed;
        }

        /** The purchase goes on without a login. */
        public void enableAnonymous() {
            anonymous = true;
        }

        public boolean isAnonymous() {
            return anonymous;
        }
    }

    public PricedCart getCart() {
        return cart;
    }

    public void setCart(PricedCart cart) {
        this.cart = cart;
    }

    public String getPriceId() {
        return priceId;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public Customer getCustomer() {
        return customer;
    }

    public CustomerCredit getCustomerCredit() {
        return customerCredit;
    }

    public void setCustomerCredit(CustomerCredit customerCredit) {
        this.customerCredit = customerCredit;
    }

    /** How many cart products were taken out since the last price answer. */
    public int getRemovedCount() {
        return count(STATUS_REMOVED);
    }

    /** How many cart products were taken out or changed since the last price answer. */
    public int getChangedCount() {
        return count(STATUS_REMOVED) + count(STATUS_CHANGED);
    }

    private int count(String status) {
        int n = 0;
        if (cart != null && cart.getCartProducts() != null) {
            for (CartProduct product : cart.getCartProducts()) {
                if (status.equals(product.getStatus())) {
                    n++;
                }
            }
        }
        return n;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelJsonUtils.writeJsonElement(GsonProvider.getGson().toJsonTree(this), dest);
    }

    public static final Creator<CartPriceRequestBody> CREATOR = new Creator<CartPriceRequestBody>() {
        @Override
        public CartPriceRequestBody createFromParcel(Parcel in) {
            return GsonProvider.getGson().fromJson(ParcelJsonUtils.readJsonElement(in), CartPriceRequestBody.class);
        }

        @Override
        public CartPriceRequestBody[] newArray(int size) {
            return new CartPriceRequestBody[size];
        }
    };
}
