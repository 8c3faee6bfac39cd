package de.rendavia.mticket.model.cart;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.ParcelJsonUtils;
import de.rendavia.mticket.model.error.ErrorDetail;
import de.rendavia.mticket.model.location.Place;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductIdentifier;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * One product in the cart: the product form's values as the form writes them (its JSON is the
 * form's JSON: the product's identifier, the field groups, the places) plus what the backend's
 * price answer adds to it (price, status, quantity, errors of sub-products, custom message).
 * Parcelled as its JSON.
 */
public class CartProduct implements Parcelable {
    /** The cart item's id (a GUID the product form makes), under which the cart finds it. */
    @SerializedName("product_id")
    private String productId;
    private ProductIdentifier identifier;
    private String name;
    private String type;
    private List<String> categories;
    @SerializedName("ticket_type")
    private String ticketType;
    private String status;
    private int quantity = 1;
    @SerializedName("added_at")
    private long addedAt;
    private BigDecimal price;
    private String currency;
    private String origin;
    private boolean personalized;
    /** The relation's "ref", "path" and "service" for external products. */
    private HashMap<String, String> params;
    /** The values of the form's field group "fields". */
    private JsonObject fields;
    /** The product's attributes the backend needs with it. */
    private JsonObject attributes;
    /** The values of the form's field group "customer". */
    private JsonObject customer;
    @SerializedName("custom_message")
    private String customMessage;
    private boolean consent;
    @SerializedName("product_group")
    private String productGroup;
    private boolean duplicate;
    @SerializedName("duplicate_skipped")
    private boolean duplicateSkipped;
    private List<ErrorDetail> subproducts;
    @SerializedName("start_place")
    private Place startPlace;
    @SerializedName("end_place")
    private Place endPlace;
    @SerializedName("intermediate_places")
    private List<Place> intermediatePlaces;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public ProductIdentifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(ProductIdentifier identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public long getAddedAt() {
        return addedAt;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setPersonalized(boolean personalized) {
        this.personalized = personalized;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setRelationParams(HashMap<String, String> params) {
        this.params = params;
    }

    /** Whether the product is a relation's (external) product. */
    public boolean hasRelationData() {
        return params != null && params.get("ref") != null;
    }

    public JsonObject getFieldValues() {
        return fields;
    }

    public void setFieldValues(JsonObject fields) {
        this.fields = fields;
    }

    public JsonObject getAttributes() {
        return attributes;
    }

    public void setAttributes(JsonObject attributes) {
        this.attributes = attributes;
    }

    public boolean hasCustomFields() {
        return customer != null && customer.size() > 0;
    }

    public JsonObject getCustomerFieldValues() {
        return customer;
    }

    public boolean hasCustomMessage() {
        return customMessage != null && !customMessage.isEmpty();
    }

    public String getCustomMessage() {
        return customMessage;
    }

    public boolean hasConsent() {
        return consent;
    }

    public String getProductGroup() {
        return productGroup;
    }

    /** The backend found the same product in the cart already. */
    public boolean isDuplicate() {
        return duplicate;
    }

    public boolean isDuplicateSkipped() {
        return duplicateSkipped;
    }

    public boolean hasSubproducts() {
        return subproducts != null && !subproducts.isEmpty();
    }

    /** The errors of the product's sub-products. */
    public List<ErrorDetail> getSubproducts() {
        return subproducts;
    }

    public Place getStartPlace() {
        return startPlace;
    }

    public Place getEndPlace() {
        return endPlace;
    }

    public List<Place> getIntermediatePlaces() {
        return intermediatePlaces;
    }

    /** Takes the product's name, type and identifier; the time it goes into the cart. */
    public void bind(Context context, Product product) {
        if (product != null) {
            this.name = product.getTicketName();
            this.ticketType = product.getTicketType();
            if (this.identifier == null) {
                this.identifier = product.getProductIdentifier();
            }
        }
        if (addedAt == 0) {
            addedAt = System.currentTimeMillis();
        }
    }

    /** Drops what the backend answered for an earlier cart (price, status, errors). */
    public void unbind(Context context) {
        price = null;
        status = null;
        duplicate = false;
        subproducts = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelJsonUtils.writeJsonElement(GsonProvider.getGson().toJsonTree(this), dest);
    }

    public static final Creator<CartProduct> CREATOR = new Creator<CartProduct>() {
        @Override
        public CartProduct createFromParcel(Parcel in) {
            return GsonProvider.getGson().fromJson(ParcelJsonUtils.readJsonElement(in), CartProduct.class);
        }

        @Override
        public CartProduct[] newArray(int size) {
            return new CartProduct[size];
        }
    };
}
