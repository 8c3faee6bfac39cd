/*
 * Vehicle subtype for taxis with kind codes 2 and 3, always present and with no fields of its own.
 * Its provider name list depends on the inherited provider code. It parcels only the base Vehicle
 * state.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TaxiVehicle extends Vehicle
{
    @Override
    public final int getPrimaryKind()
    {
        return 2;
    }

    @Override
    public final int getSecondaryKind()
    {
        return 3;
    }

    private static List<String> MYTAXI_NAMES = ListUtils.asList(new String[]{"mytaxi"});
    private static List<String> TAXIBERLIN_NAMES = ListUtils.asList(new String[]{"taxiberlin"});
    private static List<String> TAXIHAMBURG_NAMES = ListUtils.asList(new String[]{"taxihamburg"});

    @Override
    public final List<String> getProviderNames()
    {
        // Codes 2 and 3 each select their own list. Every other code falls back to the first list.
        switch (getProviderCode())
        {
            case 2:
                return TAXIBERLIN_NAMES;

            case 3:
                return TAXIHAMBURG_NAMES;

            default:
                return MYTAXI_NAMES;
        }
    }

    @Override
    public final boolean isPresent()
    {
        return true;
    }

    public static final Parcelable.Creator<TaxiVehicle> CREATOR = new TaxiVehicleCreator();

    public TaxiVehicle()
    {

    }

    public TaxiVehicle(final Parcel parcel)
    {
        // Reads only the base state, matching the inherited writeToParcel.
        super(parcel);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
}
