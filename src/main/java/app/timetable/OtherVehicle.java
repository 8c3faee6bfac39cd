package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A single vehicle offered at a place, such as a taxi (point type 8).
 */
public class OtherVehicle extends Transport {

    public static final Parcelable.Creator<OtherVehicle> CREATOR = new OtherVehicleCreator();

    public OtherVehicle() {
    }

    public OtherVehicle(Parcel parcel) {
        super(parcel);
    }
}
