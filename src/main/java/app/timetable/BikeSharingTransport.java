/*
 * A Transport subclass that fixes its transport kind and otherwise inherits all its state. The
 * parcel constructor and CREATOR let Android rebuild it from a parcel.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bike-sharing station or bike (point type 10).
 */
public class BikeSharingTransport extends Transport {

    @Override
    public final int getTransportKind() {
        return 9;
    }

    public BikeSharingTransport() {
    }

    /**
     * Reads only what Transport reads, since this class adds no fields.
     */
    public BikeSharingTransport(Parcel parcel) {
        super(parcel);
    }

    public static final Parcelable.Creator<BikeSharingTransport> CREATOR = new Parcelable.Creator<BikeSharingTransport>() {
        @Override
        public BikeSharingTransport createFromParcel(Parcel parcel) {
            return new BikeSharingTransport(parcel);
        }

        @Override
        public BikeSharingTransport[] newArray(int size) {
            return new BikeSharingTransport[size];
        }
    };
}
