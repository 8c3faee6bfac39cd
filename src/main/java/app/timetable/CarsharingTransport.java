/*
 * Map transport entry for a car-sharing station. It wraps a Station and takes its provider code,
 * display name and provider names from that station, not from the vehicle that the Transport base
 * uses. Transport kind is 10 and vehicle kind is 5. The station is parcelled after the base fields
 * and falls back to Station.NONE when absent.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public class CarsharingTransport extends Transport
{
    private Station info;

    @Override
    public final int getTransportKind()
    {
        return 10;
    }

    @Override
    public final int getVehicleKind()
    {
        return 5;
    }

    @Override
    public final Station getStation()
    {
        // Null-object fallback so callers never see null. Station.NONE keeps the default provider
        // code -1.
        return this.info == null ? Station.NONE : this.info;
    }

    @Override
    public final int getProviderCode()
    {
        // Overrides the vehicle-based code from Transport with the station's code.
        return getStation().getProviderCode();
    }

    @Override
    public final String getDisplayName()
    {
        // A null or empty station name falls back to the base class's display name.
        return !TextUtils.isEmpty(getStation().getName()) ? getStation().getName() : super.getDisplayName();
    }

    private static final List<String> CAR2GO_BLACK_NAMES = ListUtils.asList(new String[]{"car2go-black"});
    private static final List<String> CANTAMEN_NAMES = ListUtils.asList(new String[]{"cantamen"});
    private static final List<String> CAMBIO_NAMES = ListUtils.asList(new String[]{"cambio"});

    @Override
    public final List<String> getProviderNames()
    {
        // Station provider codes 1, 2 and 3 each map to a one-element name list. Any other code,
        // including -1 from Station.NONE, gives an empty list.
        switch (getStation().getProviderCode())
        {
            case 1:
                return CAR2GO_BLACK_NAMES;

            case 2:
                return CANTAMEN_NAMES;

            case 3:
                return CAMBIO_NAMES;

            default:
                return Collections.emptyList();
        }
    }


    public static final Parcelable.Creator<CarsharingTransport> CREATOR = new CarsharingTransportCreator();

    public CarsharingTransport()
    {

    }

    public CarsharingTransport(final Parcel parcel)
    {
        super(parcel);
        // Must come after super(parcel) to mirror writeToParcel, which writes the base fields and
        // then the station.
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
