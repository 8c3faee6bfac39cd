/*
 * Abstract map location that may carry a Vehicle. By default it derives its vehicle kind, provider
 * code and provider names from that vehicle. A missing vehicle is replaced by
 * Vehicle.NULL_VEHICLE, so these getters never dereference null. Subclasses override them, or
 * getDefaultProviders, when a station supplies the data. The vehicle is parcelled after the
 * MapLocation fields.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class Transport extends MapLocation
{
    @Override
    public int getVehicleKind()
    {
        return getVehicle().getSecondaryKind();
    }

    @Override
    public int getProviderCode()
    {
        return getVehicle().getProviderCode();
    }

    @Override
    public List<String> getProviderNames()
    {
        final Vehicle vehicle = getVehicle();
        // When the vehicle is not present, provider names come from getDefaultProviders, which
        // subclasses may override.
        if (vehicle.isPresent())
            return vehicle.getProviderNames();

        return getDefaultProviders();
    }

    protected List<String> getDefaultProviders()
    {
        // Base default is an empty list.
        return Collections.emptyList();
    }

    private Vehicle vehicle;

    public final Vehicle getVehicle()
    {
        return this.vehicle == null ? Vehicle.NULL_VEHICLE : this.vehicle;
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other == this)
            return true;
        if (!super.equals(other))
            return false;
        final Transport rhs = (Transport) other;
        // Compares the raw fields, so two transports without a vehicle are equal on this point.
        if (!Objects.equals(this.vehicle, rhs.vehicle))
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (this.vehicle == null ? 0 : this.vehicle.hashCode());
        return result;
    }

    public static final Parcelable.Creator<Transport> CREATOR = new TransportCreator();

    public Transport()
    {

    }

    public Transport(final Parcel parcel)
    {
        super(parcel);
        // Read order mirrors writeToParcel: the base fields first, then the vehicle.
        this.vehicle = parcel.readParcelable(Vehicle.class.getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.vehicle, flags);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
}
