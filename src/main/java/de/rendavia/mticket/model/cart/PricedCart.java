/*
 * Holds the cart sent to the live price request and the priced state the backend returns for it;
 * Gson reads and writes it through its snake_case fields. The product and voucher getters, like
 * those of the credit info and summary, create what is null on first call, so callers get a
 * non-null value to read or change. reset() drops the priced state and vouchers but keeps the
 * products, and clear() empties the products first and then resets. A parcel carries the cart as
 * its Gson JSON tree, so a round trip keeps only what Gson writes.
 */
package de.rendavia.mticket.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.ParcelJsonUtils;
import de.rendavia.mticket.model.error.ErrorDetail;
import de.rendavia.mticket.model.product.CustomerCredit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The cart as sent to the price request (products, vouchers, applied credit) and as the backend
 * answers it with prices, discounts, credits, errors and whether it can be paid.
 */
public class PricedCart implements Parcelable {

    /**
     * Credits the customer holds for this cart: their blocks and the values they fill in.
     */
    public static class CreditInfo {
        private List<CustomerCredit> credits;
        private List<ErrorDetail> credit_values;

        /**
         * When no credits were sent, each call returns a new empty list, so anything added to it
         * is lost.
         */
        public List<CustomerCredit> getCredits() {
            return credits != null ? credits : new ArrayList<CustomerCredit>();
        }

        public boolean hasCredits() {
            return credits != null && !credits.isEmpty();
        }

        /**
         * Unlike getCredits, this may return null.
         */
        public List<ErrorDetail> getCreditValues() {
            return credit_values;
        }
    }

    public static class Summary {
        private List<ErrorDetail> errors;

        public List<ErrorDetail> getErrors() {
            return errors;
        }
    }

    private String cart_id;
    private List<CartProduct> products = new ArrayList<>();
    private List<VoucherItem> vouchers = new ArrayList<>();
    private JsonElement applied_credit;
    private BigDecimal total_price;
    private String currency;
    private List<ErrorDetail> discounts;
    private CreditInfo credit_info;
    private Summary summary;
    private boolean payable;
    private boolean blocked;

    public String getCartId() {
        return cart_id;
    }

    /**
     * The list can be null after Gson reads a JSON null or after setProducts(null), so it is
     * recreated here and callers can add to it at once.
     */
    public List<CartProduct> getCartProducts() {
        if (products == null) {
            products = new ArrayList<>();
        }
        return products;
    }

    public void setProducts(List<CartProduct> products) {
        this.products = products;
    }

    /**
     * The product with this id, or null.
     */
    public CartProduct findProduct(String productId) {
        // Products without an id never match, so a null productId also gives null; only the first
        // match is returned.
        for (CartProduct product : getCartProducts()) {
            if (product.getProductId() != null && product.getProductId().equals(productId)) {
                return product;
            }
        }
        return null;
    }

    public void addProduct(CartProduct product) {
        getCartProducts().add(product);
    }

    /**
     * Unlike findProduct, this removes every product with that id, and it goes through the
     * iterator to avoid a ConcurrentModificationException.
     */
    public void removeProduct(String productId) {
        for (Iterator<CartProduct> it = getCartProducts().iterator(); it.hasNext(); ) {
            CartProduct product = it.next();
            if (product.getProductId() != null && product.getProductId().equals(productId)) {
                it.remove();
            }
        }
    }

    public List<VoucherItem> getVoucherItems() {
        if (vouchers == null) {
            vouchers = new ArrayList<>();
        }
        return vouchers;
    }

    public void removeVoucher(String voucherCode) {
        for (Iterator<VoucherItem> it = getVoucherItems().iterator(); it.hasNext(); ) {
            if (it.next().getVoucherCode().equals(voucherCode)) {
                it.remove();
            }
        }
    }

    /**
     * True when the cart holds something besides products: vouchers.
     */
    public boolean hasChanges() {
        // Products are not counted, so a cart that holds only products reports no changes.
        return !getVoucherItems().isEmpty();
    }

    public boolean isEmpty() {
        return getCartProducts().isEmpty() && getVoucherItems().isEmpty();
    }

    /**
     * Empties the cart: products, vouchers and everything priced.
     */
    public void clear() {
        getCartProducts().clear();
        reset();
    }

    /**
     * Drops vouchers, credit and the prices of the last answer; the products stay.
     */
    public void reset() {
        // cart_id, currency, payable and blocked are not touched here, so after reset they still
        // hold the last answer's values.
        getVoucherItems().clear();
        applied_credit = null;
        total_price = null;
        discounts = null;
        credit_info = null;
        summary = null;
    }

    public JsonElement getAppliedCredit() {
        return applied_credit;
    }

    public void setAppliedCredit(JsonElement appliedCredit) {
        this.applied_credit = appliedCredit;
    }

    public BigDecimal getTotalPrice() {
        return total_price;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean hasDiscounts() {
        return discounts != null && !discounts.isEmpty();
    }

    public List<ErrorDetail> getDiscounts() {
        return discounts;
    }

    /**
     * Created empty on demand, so getCredits returns an empty list and hasCredits is false until
     * an answer fills it.
     */
    public CreditInfo getCreditInfo() {
        if (credit_info == null) {
            credit_info = new CreditInfo();
        }
        return credit_info;
    }

    /**
     * An empty Summary returns null from getErrors, so callers still have to check the list.
     */
    public Summary getSummary() {
        if (summary == null) {
            summary = new Summary();
        }
        return summary;
    }

    public boolean isPayable() {
        return payable;
    }

    public boolean isBlocked() {
        return blocked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object goes through Gson's tree, so the parcel has the same shape as the JSON
        // the backend exchanges.
        ParcelJsonUtils.writeJsonElement(GsonProvider.getGson().toJsonTree(this), dest);
    }

    public static final Creator<PricedCart> CREATOR = new Creator<PricedCart>() {
        @Override
        public PricedCart createFromParcel(Parcel in) {
            // Rebuilt by Gson from the tree written in writeToParcel.
            return GsonProvider.getGson().fromJson(ParcelJsonUtils.readJsonElement(in), PricedCart.class);
        }

        @Override
        public PricedCart[] newArray(int size) {
            return new PricedCart[size];
        }
    };
}
