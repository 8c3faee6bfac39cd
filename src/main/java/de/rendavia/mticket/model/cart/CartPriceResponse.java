package de.rendavia.mticket.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.ParcelJsonUtils;
import de.rendavia.mticket.model.error.ErrorDetail;
import de.rendavia.mticket.model.payment.PaymentMethod;
import de.rendavia.mticket.model.product.CustomerCredit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The backend's answer to a live price request: an id for this price, the priced cart, the priced
 * products with the consent they need, the cart's status and total, the payment methods, the
 * customer fields still missing and the errors. Parcelled as its JSON.
 */
public class CartPriceResponse implements Parcelable {
    private String id;
    private PricedCart cart;
    private Products products;
    private Status status;
    private Price price;
    @SerializedName("payment_methods")
    private List<PaymentMethod> paymentMethods;
    @SerializedName("customer_credit")
    private CustomerCredit customerCredit;
    /** The customer data the purchase needs, as form blocks. */
    @SerializedName("customer_fields")
    private List<CustomerCredit> customerFields;
    /** Which of the customer data are missing or wrong. */
    @SerializedName("customer_errors")
    private List<ErrorDetail> customerFieldList;
    @SerializedName("not_payable")
    private boolean notPayable;
    @SerializedName("payment_skipped")
    private boolean paymentSkipped;
    private List<ErrorDetail> errors;
    private CartPriceRequestBody.Customer customer;

    /** The priced products of the request and the consent they need. */
    public static class Products {
        private List<CartProduct> items;
        private Consent consent;

        public List<CartProduct> getItems() {
            return items != null ? items : new ArrayList<CartProduct>();
        }

        /** The priced product with that cart item id, or null. */
        public CartProduct findProduct(String productId) {
            for (CartProduct product : getItems()) {
                if (productId != null && productId.equals(product.getProductId())) {
                    return product;
                }
            }
            return null;
        }

        public Consent getConsent() {
            return consent != null ? consent : new Consent();
        }
    }

    /** The consent texts and checkboxes the products need before purchase. */
    public static class Consent {
        @SerializedName("customer_credits")
        private List<CustomerCredit> customerCredits;

        public List<CustomerCredit> getCustomerCredits() {
            return customerCredits != null ? customerCredits : new ArrayList<CustomerCredit>();
        }
    }

    /** Whether the cart may still be changed, or is blocked. */
    public static class Status {
        private boolean changeable;
        private boolean blocked;

        public boolean isChangeable() {
            return changeable;
        }

        public boolean isBlocked() {
            return blocked;
        }
    }

    public static class Price {
        private BigDecimal amount;
        private String currency;

        public BigDecimal getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }
    }

    public String getId() {
        return id;
    }

    public PricedCart getCart() {
        return cart;
    }

    public Products getProducts() {
        return products;
    }

    public Status getStatus() {
        return status;
    }

    public Price getPrice() {
        return price;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public boolean hasPaymentMethods() {
        return paymentMethods != null && !paymentMethods.isEmpty();
    }

    public CustomerCredit getCustomerCredit() {
        return customerCredit;
    }

    public List<CustomerCredit> getCustomerFields() {
        return customerFields != null ? customerFields : new ArrayList<CustomerCredit>();
    }

    public List<ErrorDetail> getCustomerFieldList() {
        return customerFieldList != null ? customerFieldList : new ArrayList<ErrorDetail>();
    }

    public boolean isNotPayable() {
        return notPayable;
    }

    /** Nothing to pay (e.g. free products): the purchase goes on without a payment step. */
    public boolean isPaymentSkipped() {
        return paymentSkipped;
    }

    /** The backend's say on the customer of this cart (whether it may be bought without an account). */
    public CartPriceRequestBody.Customer getCustomer() {
        return customer;
    }

    public boolean hasErrors() {
        return errors != null && !errors.isEmpty();
    }

    public List<ErrorDetail> getErrors() {
        return errors;
    }

    public void clearErrors() {
        errors = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelJsonUtils.writeJsonElement(GsonProvider.getGson().toJsonTree(this), dest);
    }

    public static final Creator<CartPriceResponse> CREATOR = new Creator<CartPriceResponse>() {
        @Override
        public CartPriceResponse createFromParcel(Parcel in) {
            return GsonProvider.getGson().fromJson(ParcelJsonUtils.readJsonElement(in), CartPriceResponse.class);
        }

        @Override
        public CartPriceResponse[] newArray(int size) {
            return new CartPriceResponse[size];
        }
    };
}
