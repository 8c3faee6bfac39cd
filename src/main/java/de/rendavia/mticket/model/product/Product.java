/*
 * Holds a catalogue product as the shared Gson maps it from snake_case JSON keys, with getters for
 * all fields and setters for most of them. Three methods derive values. hasExternalIdentifier and
 * getExternalIdentifier build a relation identifier from the process_change_relation map.
 * isPurchasable checks the unsaleable flag and the sale window against the current clock. Because
 * the object crosses a Parcel as its Gson JSON tree, a new field is carried along as far as that
 * Gson serializes it, with no parcel code to add.
 */
package de.rendavia.mticket.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.ParcelJsonUtils;
import de.rendavia.mticket.model.category.core.NextAction;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A product of the shop's catalogue as the backend describes it and TicketProductDao stores it:
 * names and texts, sale window, flags, top-seller data, starting price, the next action of its
 * list entry, and the blocks of its form (also the form data the product screen reads: validity
 * slider data, relation and price checks). Parcelled as its JSON.
 */
public class Product implements Parcelable {
    @SerializedName("product_identifier")
    private ProductIdentifier productIdentifier;
    @SerializedName("ticket_name")
    private String ticketName;
    @SerializedName("ticket_matching_name")
    private String ticketMatchingName;
    @SerializedName("ticket_description")
    private String ticketDescription;
    @SerializedName("ticket_description_html")
    private String ticketDescriptionHtml;
    @SerializedName("vu_name")
    private String vuName;
    @SerializedName("vu_role")
    private String vuRole;
    /**
     * Primitive fields keep their Java default, 0 or false, when the JSON lacks the key.
     */
    @SerializedName("sort_order")
    private int sortOrder;
    /**
     * A null bound means no limit on that side in isPurchasable.
     */
    @SerializedName("sale_date_from")
    private Date saleDateFrom;
    @SerializedName("sale_date_to")
    private Date saleDateTo;
    private boolean anonymous;
    @SerializedName("is_unsaleable")
    private boolean unsaleable;
    @SerializedName("instantly_validity_hint")
    private String instantlyValidityHint;
    @SerializedName("divergent_price_hint")
    private String divergentPriceHint;
    @SerializedName("purchasable_via_timetable")
    private boolean purchasableViaTimetable;
    @SerializedName("purchase_only_with_product_voucher")
    private boolean purchaseOnlyWithProductVoucher;
    @SerializedName("external_id")
    private String externalId;
    /**
     * The "ref", "path" and "service" entries of this map feed hasExternalIdentifier and
     * getExternalIdentifier.
     */
    @SerializedName("process_change_relation")
    private HashMap<String, String> processChangeRelation;
    @SerializedName("storable_as_favorite")
    private boolean storableAsFavorite;
    @SerializedName("needs_authentication")
    private boolean needsAuthentication;
    @SerializedName("semester_type")
    private int semesterType;
    @SerializedName("top_seller")
    private boolean topSeller;
    @SerializedName("top_seller_sort_order")
    private int topSellerSortOrder;
    @SerializedName("top_seller_category_name")
    private String topSellerCategoryName;
    /**
     * Held as text next to a separate currency; nothing here parses or formats the amount.
     */
    @SerializedName("starting_price")
    private String startingPrice;
    private String currency;
    @SerializedName("next_action")
    private NextAction nextAction;
    /**
     * The product form's blocks; null when the JSON has no "blocks" key.
     */
    private List<CustomerCredit> blocks;
    @SerializedName("needs_contingentation_request")
    private boolean needsContingentationRequest;
    @SerializedName("ticket_type")
    private String ticketType;
    /**
     * Kept as raw JSON objects; this class reads no keys from them.
     */
    private JsonObject attributes;
    @SerializedName("validity_data")
    private JsonObject validityData;
    /**
     * Read only through requiresValidityCheck, which has no setter counterpart.
     */
    @SerializedName("validity_check")
    private boolean validityCheck;
    @SerializedName("validity_message")
    private String validityMessage;
    private boolean personalized;
    @SerializedName("single_use")
    private boolean singleUse;
    @SerializedName("inspection_required")
    private boolean inspectionRequired;
    /**
     * Kept next to the message that goes with a failed price check; this class reads neither.
     */
    @SerializedName("price_check_required")
    private boolean priceCheckRequired;
    @SerializedName("price_error_message")
    private String priceErrorMessage;

    public ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(ProductIdentifier productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public String getTicketName() {
        return ticketName;
    }

    public void setTicketName(String ticketName) {
        this.ticketName = ticketName;
    }

    public String getTicketMatchingName() {
        return ticketMatchingName;
    }

    public void setTicketMatchingName(String ticketMatchingName) {
        this.ticketMatchingName = ticketMatchingName;
    }

    public String getTicketDescription() {
        return ticketDescription;
    }

    public void setTicketDescription(String ticketDescription) {
        this.ticketDescription = ticketDescription;
    }

    public String getTicketDescriptionHtml() {
        return ticketDescriptionHtml;
    }

    public void setTicketDescriptionHtml(String ticketDescriptionHtml) {
        this.ticketDescriptionHtml = ticketDescriptionHtml;
    }

    public String getVuName() {
        return vuName;
    }

    public void setVuName(String vuName) {
        this.vuName = vuName;
    }

    public String getVuRole() {
        return vuRole;
    }

    public void setVuRole(String vuRole) {
        this.vuRole = vuRole;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Date getSaleDateFrom() {
        return saleDateFrom;
    }

    public void setSaleDateFrom(Date saleDateFrom) {
        this.saleDateFrom = saleDateFrom;
    }

    public Date getSaleDateTo() {
        return saleDateTo;
    }

    public void setSaleDateTo(Date saleDateTo) {
        this.saleDateTo = saleDateTo;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public boolean isUnsaleable() {
        return unsaleable;
    }

    public void setUnsaleable(boolean unsaleable) {
        this.unsaleable = unsaleable;
    }

    public String getInstantlyValidityHint() {
        return instantlyValidityHint;
    }

    public void setInstantlyValidityHint(String instantlyValidityHint) {
        this.instantlyValidityHint = instantlyValidityHint;
    }

    public String getDivergentPriceHint() {
        return divergentPriceHint;
    }

    public void setDivergentPriceHint(String divergentPriceHint) {
        this.divergentPriceHint = divergentPriceHint;
    }

    public boolean isPurchasableViaTimetable() {
        return purchasableViaTimetable;
    }

    public void setPurchasableViaTimetable(boolean purchasableViaTimetable) {
        this.purchasableViaTimetable = purchasableViaTimetable;
    }

    public boolean isPurchaseOnlyWithProductVoucher() {
        return purchaseOnlyWithProductVoucher;
    }

    public void setPurchaseOnlyWithProductVoucher(boolean purchaseOnlyWithProductVoucher) {
        this.purchaseOnlyWithProductVoucher = purchaseOnlyWithProductVoucher;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public HashMap<String, String> getProcessChangeRelation() {
        return processChangeRelation;
    }

    public void setProcessChangeRelation(HashMap<String, String> processChangeRelation) {
        this.processChangeRelation = processChangeRelation;
    }

    public boolean isStorableAsFavorite() {
        return storableAsFavorite;
    }

    public void setStorableAsFavorite(boolean storableAsFavorite) {
        this.storableAsFavorite = storableAsFavorite;
    }

    public boolean isNeedsAuthentication() {
        return needsAuthentication;
    }

    public void setNeedsAuthentication(boolean needsAuthentication) {
        this.needsAuthentication = needsAuthentication;
    }

    public int getSemesterType() {
        return semesterType;
    }

    public void setSemesterType(int semesterType) {
        this.semesterType = semesterType;
    }

    public boolean isTopSeller() {
        return topSeller;
    }

    public void setTopSeller(boolean topSeller) {
        this.topSeller = topSeller;
    }

    public int getTopSellerSortOrder() {
        return topSellerSortOrder;
    }

    public void setTopSellerSortOrder(int topSellerSortOrder) {
        this.topSellerSortOrder = topSellerSortOrder;
    }

    public String getTopSellerCategoryName() {
        return topSellerCategoryName;
    }

    public void setTopSellerCategoryName(String topSellerCategoryName) {
        this.topSellerCategoryName = topSellerCategoryName;
    }

    public String getStartingPrice() {
        return startingPrice;
    }

    public void setStartingPrice(String startingPrice) {
        this.startingPrice = startingPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public NextAction getNextAction() {
        return nextAction;
    }

    public void setNextAction(NextAction nextAction) {
        this.nextAction = nextAction;
    }

    public List<CustomerCredit> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<CustomerCredit> blocks) {
        this.blocks = blocks;
    }

    public boolean isNeedsContingentationRequest() {
        return needsContingentationRequest;
    }

    public void setNeedsContingentationRequest(boolean needsContingentationRequest) {
        this.needsContingentationRequest = needsContingentationRequest;
    }

    /**
     * From here on the fields have getters but no setters, so their values come only from JSON,
     * either from the backend or from a parcel.
     */
    public String getTicketType() {
        return ticketType;
    }

    public JsonObject getAttributes() {
        return attributes;
    }

    public JsonObject getValidityData() {
        return validityData;
    }

    public String getValidityMessage() {
        return validityMessage;
    }

    public boolean isPersonalized() {
        return personalized;
    }

    public boolean isSingleUse() {
        return singleUse;
    }

    public boolean isInspectionRequired() {
        return inspectionRequired;
    }

    public boolean isPriceCheckRequired() {
        return priceCheckRequired;
    }

    public String getPriceErrorMessage() {
        return priceErrorMessage;
    }

    /** The relation product this catalogue entry stands for: its stored process change relation. */
    public ExternalProductIdentifier getExternalIdentifier() {
        // Returns a new identifier on each call, so callers should compare results with equals.
        // "path" and "service" may be null, because only "ref" is checked.
        return hasExternalIdentifier() ? new ExternalProductIdentifier(processChangeRelation.get("ref"),
                processChangeRelation.get("path"), processChangeRelation.get("service")) : null;
    }

    /** The backend asks the app to confirm a chosen validity before the purchase. */
    public boolean requiresValidityCheck() {
        return validityCheck;
    }

    public boolean hasExternalIdentifier() {
        // Only the "ref" entry decides this. A map with "path" and "service" but no "ref" gives
        // false, and getExternalIdentifier then returns null.
        return processChangeRelation != null && processChangeRelation.get("ref") != null;
    }

    /**
     * Whether the product can be bought now: it is not marked unsaleable, and now lies within its
     * sale window (an open bound counts as no limit).
     */
    public boolean isPurchasable() {
        // Reads the clock once, so both bounds are tested against the same instant.
        long now = System.currentTimeMillis();
        // The unsaleable flag wins over any window, and both bounds are inclusive. Example: with
        // saleDateFrom at 1000 ms and now at 1000 ms the start passes; with saleDateTo at 999 ms
        // the result is false.
        return !unsaleable
                && (saleDateFrom == null || saleDateFrom.getTime() <= now)
                && (saleDateTo == null || now <= saleDateTo.getTime());
    }

    @Override
    public String toString() {
        // Shows only the identifier and ticket name, which is enough to tell products apart in
        // logs.
        return "Product{" + productIdentifier + " " + ticketName + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the Gson tree of the whole object, so the parcel holds the same keys that
        // createFromParcel reads back.
        ParcelJsonUtils.writeJsonElement(GsonProvider.getGson().toJsonTree(this), dest);
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            // Rebuilds the product from the JSON tree the parcel holds, so fields without setters
            // come back too.
            return GsonProvider.getGson().fromJson(ParcelJsonUtils.readJsonElement(in), Product.class);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
