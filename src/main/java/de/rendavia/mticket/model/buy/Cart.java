package de.rendavia.mticket.model.buy;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.ParcelJsonUtils;
import de.rendavia.mticket.model.cart.CartPriceRequestBody;
import de.rendavia.mticket.model.cart.CartProduct;
import de.rendavia.mticket.model.cart.PricedCart;
import de.rendavia.mticket.model.product.CustomerCredit;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The buy request: the form data of the summary (customer, payment method and its fields, ...),
 * the priced cart that is bought, the credit and the total the customer saw. Built from the
 * form's JSON with Gson, so the form groups are its fields.
 */
public class Cart implements Parcelable {
    private JsonObject customer;
    private JsonObject payment_method;
    private List<CartProduct> products;
    private PricedCart cart;
    private String price_id;
    private CustomerCredit customer_credit;
    private BigDecimal total_price;
    private long purchase_timestamp;

    public Cart() {
    }

    public void setCart(PricedCart cart) {
        this.cart = cart;
    }

    public void setPriceId(String priceId) {
        this.price_id = priceId;
    }

    public void setItems(List<CartProduct> items) {
        this.products = items;
    }

    public void setCustomerCredit(CustomerCredit customerCredit) {
        this.customer_credit = customerCredit;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.total_price = totalPrice;
    }

    public BigDecimal getTotalPrice() {
        return total_price;
    }

    /**
     * The bought products: those of the cart when one is set, else the product fields of the form.
     */
    public List<CartProduct> getProducts() {
        return cart != null ? cart.getCartProducts() : products;
    }

    /**
     * True when the form carried product fields (quantities changed on the summary).
     */
    public boolean isProductsChanged() {
        return products != null;
    }

    /**
     * Products of the cart the backend has removed from its offer.
     */
    public int getMissingProductCount() {
        int count = 0;
        if (getProducts() != null) {
            for (CartProduct product : getProducts()) {
                if (CartPriceRequestBody.STATUS_REMOVED.equals(product.getStatus())) {
                    count++;
                }
            }
        }
        return count;
    }

    public boolean containsVoucher() {
        return cart != null && cart.getVoucherItems() != null && !cart.getVoucherItems().isEmpty();
    }

    private JsonObject paymentMethod() {
        if (payment_method == null) {
            payment_method = new JsonObject();
        }
        return payment_method;
    }

    public void put(String key, String value) {
        paymentMethod().addProperty(key, value);
    }

    /**
     * Adds the generated payment parameters (done and cancel URL, ...) to the payment fields.
     */
    public void fillPaymentFields(Map<String, String> fields) {
        for (Map.Entry<String, String> field : fields.entrySet()) {
            put(field.getKey(), field.getValue());
        }
    }

    /**
     * The payment fields that hold plain values, by key.
     */
    public Map<String, String> getPaymentFields() {
        Map<String, String> fields = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : paymentMethod().entrySet()) {
            if (entry.getValue().isJsonPrimitive()) {
                fields.put(entry.getKey(), entry.getValue().getAsString());
            } else if (entry.getValue().isJsonNull()) {
                fields.put(entry.getKey(), null);
            }
        }
        return fields;
    }

    /**
     * All payment data as plain Java values ("id" is the payment method's id).
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getPaymentData() {
        return GsonProvider.getGson().fromJson(paymentMethod(), Map.class);
    }

    /**
     * The done URL among the payment fields, which the browser returns to after paying.
     */
    public Uri getBrowserUri() {
        String doneUrl = getPaymentFields().get("done_url");
        return doneUrl != null ? Uri.parse(doneUrl) : null;
    }

    /**
     * Marks the moment the purchase is sent; a retry waits for 10 s after it.
     */
    public void prepareForPurchase() {
        purchase_timestamp = System.currentTimeMillis();
    }

    public long getPurchaseTimestamp() {
        return purchase_timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelJsonUtils.writeJsonElement(GsonProvider.getGson().toJsonTree(this), dest);
    }

    public static final Creator<Cart> CREATOR = new Creator<Cart>() {
        @Override
        public Cart createFromParcel(Parcel in) {
            return GsonProvider.getGson().fromJson(ParcelJsonUtils.readJsonElement(in), Cart.class);
        }

        @Override
        public Cart[] newArray(int size) {
            return new Cart[size];
        }
    };
}
