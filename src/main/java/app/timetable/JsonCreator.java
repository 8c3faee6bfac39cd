package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

/**
 * Parcels a wire model as its JSON text, so that it crosses a Bundle exactly as the server sends it.
 */
final class JsonCreator<T> implements Parcelable.Creator<T> {

    private final Class<T> type;

    JsonCreator(Class<T> type) {
        this.type = type;
    }

    static void write(Parcel dest, Object model) {
        dest.writeString(JsonConverter.getConverter().toJson(model));
    }

    @Override
    public T createFromParcel(Parcel parcel) {
        return JsonConverter.getConverter().fromJson(parcel.readString(), type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T[] newArray(int size) {
        return (T[]) Array.newInstance(type, size);
    }
}
