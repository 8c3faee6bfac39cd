package de.rendavia.mticket.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.ParcelJsonUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A place the backend's location service knows (stop, address, point of interest), as a location
 * field offers and sends it: its id, type, name, region (description), full name and
 * coordinates. Places the user
 * picked are kept (LocationDao) with the time they were last used as sort order.
 */
public class Place implements Parcelable {
    /** The type of a list of places, for Gson. */
    public static final Type LIST_TYPE = new TypeToken<List<Place>>() {
    }.getType();

    private String id;
    private int type;
    private String name;
    @SerializedName("region")
    private String description;
    @SerializedName("complete_name")
    private String completeName;
    @SerializedName("lat")
    private Double latitude;
    @SerializedName("lon")
    private Double longitude;
    /** When the user last picked the place (epoch milliseconds). */
    @SerializedName("time")
    private long sortOrder;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public String getCompleteName() {
        return completeName;
    }

    public boolean hasLocation() {
        return latitude != null && longitude != null;
    }

    public double getLatitude() {
        return latitude != null ? latitude : 0;
    }

    public double getLongitude() {
        return longitude != null ? longitude : 0;
    }

    public long getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Place && id != null && id.equals(((Place) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelJsonUtils.writeJsonElement(GsonProvider.getGson().toJsonTree(this), dest);
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return GsonProvider.getGson().fromJson(ParcelJsonUtils.readJsonElement(in), Place.class);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
