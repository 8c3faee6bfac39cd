package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A transport offer of a kind this app does not know (point type 7).
 */
public class UnknownTransport extends Transport {

    public static final Parcelable.Creator<UnknownTransport> CREATOR = new UnknownTransportCreator();

    public UnknownTransport() {
    }

    public UnknownTransport(Parcel parcel) {
        super(parcel);
    }
}
