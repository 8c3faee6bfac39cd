/*
 * Pairs a product holder with a guid and the moment it was stored, and carries all three through a
 * Parcel. The Creator rebuilds entries through the private constructor, so the stored time
 * survives the round trip instead of being reset to the time of reading.
 */
package de.rendavia.mticket.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.ParcelJsonUtils;

import java.util.Date;

/**
 * A relation's product kept with a product screen's saved state, so a recreated screen need not
 * load it again while it is fresh: the screen's cart item id, the product and when it was kept.
 */
public final class ProductCacheEntry implements Parcelable {
    private final String guid;
    private final ProductHolder holder;
    private final Date cachedAt;

    public ProductCacheEntry(String guid, ProductHolder holder) {
        // Stamps the entry with the current device time; only CREATOR restores an older time.
        this(guid, holder, new Date());
    }

    private ProductCacheEntry(String guid, ProductHolder holder, Date cachedAt) {
        this.guid = guid;
        this.holder = holder;
        this.cachedAt = cachedAt;
    }

    public String getGuid() {
        return guid;
    }

    public ProductHolder getHolder() {
        return holder;
    }

    public Date getCachedAt() {
        return cachedAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeLong(cachedAt.getTime());
        // ProductHolder is not Parcelable, so it crosses the parcel as a Gson JSON tree written
        // with ParcelJsonUtils and turned back into a ProductHolder by Gson when read.
        ParcelJsonUtils.writeJsonElement(GsonProvider.getGson().toJsonTree(holder), dest);
    }

    public static final Creator<ProductCacheEntry> CREATOR = new Creator<ProductCacheEntry>() {
        @Override
        public ProductCacheEntry createFromParcel(Parcel in) {
            // Reads back in writeToParcel's order: guid, the time as epoch milliseconds, then the
            // holder's JSON; reordering one side alone makes every later read take the wrong
            // value.
            String guid = in.readString();
            Date cachedAt = new Date(in.readLong());
            ProductHolder holder = GsonProvider.getGson().fromJson(ParcelJsonUtils.readJsonElement(in), ProductHolder.class);
            return new ProductCacheEntry(guid, holder, cachedAt);
        }

        @Override
        public ProductCacheEntry[] newArray(int size) {
            return new ProductCacheEntry[size];
        }
    };
}
