/*
 * Map transport tied to a station, with transport kind 8, vehicle kind 4 and a fixed provider code
 * of 1. When the base has no present vehicle, provider names come from the rental vehicle class's
 * shared one-name list. Equality and hash extend the base with the station, treating a missing
 * station as Station.NONE.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StationTransport extends Transport
{
    private Station info;

    @Override
    public final int getTransportKind()
    {
        return 8;
    }

    @Override
    public final int getVehicleKind()
    {
        return 4;
    }

    @Override
    public final int getProviderCode()
    {
        return 1;
    }

    @Override
    protected final List<String> getDefaultProviders()
    {
        return EuropcarVehicle.EUROPCAR_PROVIDERS;
    }

    @Override
    public final Station getStation()
    {
        return info == null ? Station.NONE : info;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this)
            return true;
        if (!super.equals(other))
            return false;
        final StationTransport rhs = (StationTransport) other;
        // Both sides go through getStation, so two transports without a station match on
        // Station.NONE.
        return getStation().equals(rhs.getStation());
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // Uses getStation rather than the raw field, which keeps the hash consistent with equals
        // when info is null.
        result = prime * result + getStation().hashCode();
        return result;
    }


    public static final Parcelable.Creator<StationTransport> CREATOR = new StationTransportCreator();

    public StationTransport()
    {

    }

    public StationTransport(final Parcel parcel)
    {
        super(parcel);
        // Read after the base fields, mirroring writeToParcel.
        this.info = parcel.readParcelable(Station.class.getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.info, flags);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
}
