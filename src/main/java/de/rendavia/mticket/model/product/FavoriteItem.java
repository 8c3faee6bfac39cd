package de.rendavia.mticket.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.ParcelJsonUtils;

/**
 * A product the user saved with the values of its form under a name of their own (FavoriteCache
 * keeps them per backend): the product, the cart product's JSON (field values) and the form's
 * summary JSON; for a relation's product also its ref and path.
 */
public class FavoriteItem implements Parcelable {
    /** -1 until the favourite is stored. */
    private int id = -1;
    private String backendKey;
    private String name;
    private ProductIdentifier productIdentifier;
    private String productRef;
    private String productPath;
    private String fieldValues;
    private String fieldSummary;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBackendKey() {
        return backendKey;
    }

    public void setBackendKey(String backendKey) {
        this.backendKey = backendKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(ProductIdentifier productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public String getProductRef() {
        return productRef;
    }

    public void setProductRef(String productRef) {
        this.productRef = productRef;
    }

    public String getProductPath() {
        return productPath;
    }

    public void setProductPath(String productPath) {
        this.productPath = productPath;
    }

    /** The saved cart product's JSON. */
    public String getFieldValues() {
        return fieldValues;
    }

    public void setFieldValues(String fieldValues) {
        this.fieldValues = fieldValues;
    }

    /** The saved form summary's JSON (SummaryResult). */
    public String getFieldSummary() {
        return fieldSummary;
    }

    public void setFieldSummary(String fieldSummary) {
        this.fieldSummary = fieldSummary;
    }

    /**
     * A relation's product that the favourite keeps itself (ref and path): it is not in the
     * product table.
     */
    public boolean isLocal() {
        return productRef != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelJsonUtils.writeJsonElement(GsonProvider.getGson().toJsonTree(this), dest);
    }

    public static final Creator<FavoriteItem> CREATOR = new Creator<FavoriteItem>() {
        @Override
        public FavoriteItem createFromParcel(Parcel in) {
            return GsonProvider.getGson().fromJson(ParcelJsonUtils.readJsonElement(in), FavoriteItem.class);
        }

        @Override
        public FavoriteItem[] newArray(int size) {
            return new FavoriteItem[size];
        }
    };
}
