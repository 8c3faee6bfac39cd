package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A place the timetable server knows: a stop, address, point of interest, city, hub or transport.
 * Its field names are those of the server's "point" objects; "type" selects the kind (see
 * PointAdapter).
 */
public abstract class MapLocation implements Parcelable, GeoPoint {

    public static final int TYPE_STOP = 0;
    public static final int TYPE_STATION = 1;
    public static final int TYPE_POI = 2;
    public static final int TYPE_ADDRESS = 3;
    public static final int TYPE_CITY = 4;
    public static final int TYPE_HUB = 5;
    public static final int TYPE_STATION_TRANSPORT = 6;
    public static final int TYPE_UNKNOWN_TRANSPORT = 7;
    public static final int TYPE_OTHER_VEHICLE = 8;
    public static final int TYPE_CONTACT = 9;
    public static final int TYPE_BIKESHARING = 10;
    public static final int TYPE_CARSHARING = 11;
    /** Not sent by the server: the device's own position. */
    public static final int TYPE_CURRENT = 12;

    protected int type;
    private String pointId;
    private String name;
    private String region;
    private String place;
    private Stop geoPosition;

    protected MapLocation() {
    }

    protected MapLocation(int type, String pointId, String name, String region, Stop geoPosition) {
        this.type = type;
        this.pointId = pointId;
        this.name = name;
        this.region = region;
        this.geoPosition = geoPosition;
    }

    protected MapLocation(Parcel parcel) {
        type = parcel.readInt();
        pointId = parcel.readString();
        name = parcel.readString();
        region = parcel.readString();
        place = parcel.readString();
        geoPosition = parcel.readParcelable(Stop.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(pointId);
        dest.writeString(name);
        dest.writeString(region);
        dest.writeString(place);
        dest.writeParcelable(geoPosition, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final int getType() {
        return type;
    }

    public final String getIdentifier() {
        return pointId;
    }

    public final String getName() {
        return name == null ? "" : name;
    }

    public final String getRegion() {
        return region == null ? "" : region;
    }

    public final boolean hasRegion() {
        return region != null && region.length() > 0;
    }

    public final String getPlace() {
        return place;
    }

    public final boolean hasPlace() {
        return place != null && place.length() > 0;
    }

    /**
     * Name and region as one line, e.g. "Bismarckplatz, Heidelberg".
     */
    public String getDisplayName() {
        return hasRegion() ? getName() + ", " + region : getName();
    }

    public final Stop getCoordinates() {
        return geoPosition;
    }

    /**
     * A location the server can resolve: one with an id, coordinates or a name to search.
     */
    public boolean isValid() {
        return pointId != null || geoPosition != null || (name != null && name.length() > 0);
    }

    /**
     * Resolved by the server: it has an id and coordinates, so no search is needed.
     */
    public boolean isComplete() {
        return pointId != null && geoPosition != null;
    }

    /**
     * Icon resource names in order of preference: the transport kind's, then the type's.
     */
    public List<String> getIconNames() {
        List<String> names = new ArrayList<>(2);
        if (getTransportKind() != 0) {
            names.add("ic_point_transport_" + getTransportKind());
        }
        names.add("ic_point_" + type);
        return names;
    }

    public int getTransportKind() {
        return 0;
    }

    public int getVehicleKind() {
        return 0;
    }

    public int getProviderCode() {
        return -1;
    }

    public List<String> getProviderNames() {
        return Collections.emptyList();
    }

    public Station getStation() {
        return Station.NONE;
    }

    /**
     * Same class, type, id, name, region and coordinates.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;
        if (other == null || other.getClass() != getClass())
            return false;
        MapLocation rhs = (MapLocation) other;
        return type == rhs.type && Objects.equals(pointId, rhs.pointId) && Objects.equals(name, rhs.name)
                && Objects.equals(region, rhs.region) && Objects.equals(geoPosition, rhs.geoPosition);
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (pointId == null ? 0 : pointId.hashCode());
        result = 31 * result + (name == null ? 0 : name.hashCode());
        result = 31 * result + (region == null ? 0 : region.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
