/*
 * Copies the five values of any TICKeosMobileShopLocation into final fields and implements
 * Parcelable, so the copy can go into an Intent or a Bundle. The getters return the values as they
 * were read at construction.
 */
package de.rendavia.mticket;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A copy of a host location that travels in intents, e.g. the location picker's result.
 */
public final class MobileShopLocation implements TICKeosMobileShopLocation, Parcelable {

    /**
     * The Parcelable contract requires this creator; unparcelling goes through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<MobileShopLocation> CREATOR = new Parcelable.Creator<MobileShopLocation>() {
        @Override
        public MobileShopLocation createFromParcel(Parcel source) {
            return new MobileShopLocation(source);
        }

        @Override
        public MobileShopLocation[] newArray(int size) {
            return new MobileShopLocation[size];
        }
    };

    private final int type;
    private final String identifier;
    private final String name;
    private final String region;
    private final Location geoLocation;

    public MobileShopLocation(TICKeosMobileShopLocation location) {
        this.type = location.getTMSType();
        this.identifier = location.getTMSIdentifier();
        this.name = location.getTMSName();
        this.region = location.getTMSRegion();
        this.geoLocation = location.getTMSGeoLocation();
    }

    /**
     * Reads the fields in the order writeToParcel writes them: type, identifier, name, region,
     * location. Both methods must change together.
     */
    private MobileShopLocation(Parcel in) {
        type = in.readInt();
        identifier = in.readString();
        name = in.readString();
        region = in.readString();
        // The Location's class loader lets the parcel rebuild the object, and a null location
        // comes back as null.
        geoLocation = in.readParcelable(Location.class.getClassLoader());
    }

    @Override
    public int getTMSType() {
        return type;
    }

    @Override
    public String getTMSIdentifier() {
        return identifier;
    }

    @Override
    public String getTMSName() {
        return name;
    }

    @Override
    public String getTMSRegion() {
        return region;
    }

    @Override
    public Location getTMSGeoLocation() {
        return geoLocation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        // writeString and readString keep null, so a missing identifier, name or region survives
        // the round trip.
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(region);
        dest.writeParcelable(geoLocation, flags);
    }
}
