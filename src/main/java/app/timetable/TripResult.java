/*
 * Result of a trip query: an optional error, an overview trip, a list of trips and a domain code.
 * Getters replace null fields with ServiceError.NONE, Trip.NULL_TRIP or an empty list, so callers
 * need no null checks. NONE is a NullTripResult built from the null trip and an empty list.
 * Parcelling keeps a fixed order: domain, error, overview, trips.
 */
package app.timetable;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import java.util.Collections;
import java.util.List;

public class TripResult implements Parcelable, Presentable
{
    /**
     * Shared zero-length array.
     */
    public static final TripResult[] EMPTY = new TripResult[0];
    public static final TripResult NONE = new NullTripResult(Trip.NULL_TRIP, Collections.<Trip>emptyList());

    private ServiceError error;
    private Trip overview;
    private List<Trip> trips;
    private int domain;

    public TripResult()
    {

    }

    public TripResult(final Trip overview, final List<Trip> trips)
    {
        // Domain 0 reaches the default branch of getDomainName, which returns null.
        this.domain = 0;
        this.overview = overview;
        this.trips = trips;
    }

    public final ServiceError getError()
    {
        return this.error == null ? ServiceError.NONE : this.error;
    }

    public final Trip getOverview()
    {
        return this.overview == null ? Trip.NULL_TRIP : this.overview;
    }

    public final List<Trip> getTrips()
    {
        return this.trips == null ? Collections.<Trip>emptyList() : this.trips;
    }

    public final int getDomain()
    {
        return this.domain;
    }

    public final String getDomainName(final Resources resources)
    {
        // Domain 1 gives one name, 2 to 4 share another, and any other value, including 0, gives
        // null.
        switch (this.domain)
        {
            case 1:
                return resources.getString(R.string.oepnv_name);

            case 2:
            case 3:
            case 4:
                return resources.getString(R.string.switchh);

            default:
                return null;
        }
    }

    public static final Parcelable.Creator<TripResult> CREATOR = new TripResultCreator();

    TripResult(final Parcel parcel)
    {
        this.domain = parcel.readInt();
        this.error = parcel.readParcelable(ServiceError.class.getClassLoader());
        this.overview = parcel.readParcelable(Trip.class.getClassLoader());
        // A null list written by writeTypedList comes back as null, which getTrips turns into an
        // empty list.
        this.trips = parcel.createTypedArrayList(Trip.CREATOR);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeInt(this.domain);
        dest.writeParcelable(this.error, flags);
        dest.writeParcelable(this.overview, flags);
        dest.writeTypedList(this.trips);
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
}
