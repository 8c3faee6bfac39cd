package de.rendavia.mticket.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Deep copies of Parcelables.
 */
public final class ParcelUtil {

    private ParcelUtil() {
    }

    /**
     * A copy of value made by writing it into parcel and reading it back (null stays null). The
     * parcel is reset first and may be reused for further copies.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T copyViaParcel(Parcel parcel, T value, ClassLoader classLoader) {
        parcel.setDataSize(0);
        parcel.writeParcelable(value, 0);
        parcel.setDataPosition(0);
        T copy = (T) parcel.readParcelable(classLoader);
        parcel.setDataSize(0);
        return copy;
    }
}
