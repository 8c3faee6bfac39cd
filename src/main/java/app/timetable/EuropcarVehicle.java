/*
 * Vehicle subtype for a single rental provider, with no fields of its own. Its kind codes are 3
 * and 4 and it is always present. Its public one-name provider list is also the default list that
 * StationTransport returns. It parcels only the base Vehicle state.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.List;

public class EuropcarVehicle extends Vehicle
{
    /**
     * Shared public list, also returned by StationTransport when it has no present vehicle.
     */
    public static final List<String> EUROPCAR_PROVIDERS = ListUtils.asList(new String[]{"europcar"});

    static
    {
        // built and discarded; has no effect
        new SparseArray<String>().append(1, "europcar");
    }

    @Override
    public final int getPrimaryKind()
    {
        return 3;
    }

    @Override
    public final int getSecondaryKind()
    {
        return 4;
    }

    @Override
    public final List<String> getProviderNames()
    {
        return EUROPCAR_PROVIDERS;
    }

    @Override
    public final boolean isPresent()
    {
        return true;
    }


    public static final Parcelable.Creator<EuropcarVehicle> CREATOR = new EuropcarVehicleCreator();

    public EuropcarVehicle()
    {

    }

    public EuropcarVehicle(final Parcel parcel)
    {
        // Nothing beyond the base state is read, matching the inherited writeToParcel.
        super(parcel);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
}
