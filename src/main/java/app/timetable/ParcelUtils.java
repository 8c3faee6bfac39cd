/*
 * Writes and reads a list of parcelables as its size followed by the elements, using -1 as the
 * size of a null list.
 */
package app.timetable;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists of parcelables, where null stays null.
 */
public final class ParcelUtils {

    private ParcelUtils() {
    }

    public static <T> void writeList(Parcel dest, List<T> list, int flags) {
        // The -1 marker lets readList return null rather than an empty list.
        dest.writeInt(list == null ? -1 : list.size());
        if (list != null) {
            for (T item : list) {
                // Each element must be Parcelable, or the cast fails.
                dest.writeParcelable((android.os.Parcelable) item, flags);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> readList(Parcel parcel, ClassLoader loader) {
        int size = parcel.readInt();
        if (size < 0) {
            return null;
        }
        // Elements are read in written order with the given loader; a written size of 0 gives an
        // empty list.
        List<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add((T) parcel.readParcelable(loader));
        }
        return list;
    }
}
