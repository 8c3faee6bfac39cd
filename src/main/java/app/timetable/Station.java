/*
 * Station record with id, name, contact strings, opening data, a provider code and its vehicles.
 * Equality and hash use only the exact class, the provider code and the station id, so names,
 * phones or vehicles may differ between equal stations. String getters turn null into "", and has*
 * methods tell a missing value from an empty one. NONE is a NullStation built with the defaults,
 * so its provider code is -1. Parcelling writes the scalar fields first and then the vehicle list
 * through ParcelUtils.
 */
package app.timetable;

import de.rendavia.mticket.common.CollectionUtils;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

public class Station implements Parcelable, Presentable
{
    /**
     * Shared null object. Because equals compares classes, it is never equal to a plain Station.
     */
    public static final Station NONE = new NullStation();

    private int type;
    private String stationId;
    private String name;
    private String openings;
    private OpeningHours openingHours;
    private String phone;
    private String fax;
    /**
     * -1 marks "no provider" until a value is set, and it stays -1 in NONE.
     */
    private int providerCode = -1;
    private List<Vehicle> vehicles;
    private int vehicleCount;

    public final String getStationId()
    {
        return this.stationId == null ? "" : this.stationId;
    }

    public final boolean hasStationId()
    {
        return this.stationId != null;
    }

    public final String getName()
    {
        return this.name == null ? "" : this.name;
    }

    public final boolean hasName()
    {
        return this.name != null;
    }

    public final String getPhone()
    {
        return this.phone == null ? "" : this.phone;
    }

    public final boolean hasPhone()
    {
        return this.phone != null;
    }

    public final String getFax()
    {
        return this.fax == null ? "" : this.fax;
    }

    public final boolean hasFax()
    {
        return this.fax != null;
    }

    public final int getProviderCode()
    {
        return this.providerCode;
    }

    public final OpeningHours getOpeningHours()
    {
        // Falls back to OpeningHours.EMPTY when unset. The parcel carries only the openings
        // string, so a station read from a parcel always takes this fallback.
        return this.openingHours == null ? OpeningHours.EMPTY : this.openingHours;
    }

    public final List<Vehicle> getVehicles()
    {
        // Returns a copy, so the result cannot change the stored list.
        return CollectionUtils.copyOf(this.vehicles);
    }

    public final int getVehicleCount()
    {
        // A positive stored count wins; otherwise the list size is used. For example, a count of 0
        // with three vehicles gives 3.
        return this.vehicleCount > 0 ? this.vehicleCount : CollectionUtils.copyOf(this.vehicles).size();
    }

    @Override
    public String toString()
    {
        return "{" + "name=" + this.name + " stationId=" + this.stationId + "}";
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other == this)
            return true;
        if (other == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals a plain Station even
        // with the same id.
        if (getClass() != other.getClass())
            return false;
        final Station rhs = (Station) other;
        if (this.providerCode != rhs.providerCode)
            return false;
        if (!Objects.equals(this.stationId, rhs.stationId))
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Example: provider code -1 and a null id give 31 * (31 * 1 - 1) + 0 = 930.
        result = prime * result + this.providerCode;
        result = prime * result + (this.stationId == null ? 0 : this.stationId.hashCode());
        return result;
    }

    public static final Parcelable.Creator<Station> CREATOR = new StationCreator();

    public Station()
    {

    }

    public Station(final Parcel parcel)
    {
        // Read order mirrors writeToParcel field for field, with the vehicle list last;
        // openingHours is not part of it.
        this.type = parcel.readInt();
        this.stationId = parcel.readString();
        this.name = parcel.readString();
        this.openings = parcel.readString();
        this.phone = parcel.readString();
        this.fax = parcel.readString();
        this.providerCode = parcel.readInt();
        this.vehicleCount = parcel.readInt();
        this.vehicles = ParcelUtils.readList(parcel, Vehicle.class.getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeInt(this.type);
        dest.writeString(this.stationId);
        dest.writeString(this.name);
        dest.writeString(this.openings);
        dest.writeString(this.phone);
        dest.writeString(this.fax);
        dest.writeInt(this.providerCode);
        dest.writeInt(this.vehicleCount);
        ParcelUtils.writeList(dest, this.vehicles, flags);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean isPresent()
    {
        return true;
    }

    /**
     * Maps provider codes 1 and 2 to fixed display names and returns null for every other code, so
     * callers must handle null.
     */
    public static String getProviderName(final int provider)
    {
        switch (provider)
        {
            case 1:
                return "StadtRAD";

            case 2:
                return "nextbike";

            default:
                return null;
        }
    }
}
