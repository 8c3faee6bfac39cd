/*
 * A parcelable station plan whose equality and hash rest only on the picture path, so two plans
 * with the same path but different titles count as equal. The fields have no setters. The creator
 * fills them from a parcel, reading name and then url in the order writeToParcel writes them.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A plan of a station: its title and its picture in the resource bundle.
 */
public class StationMap implements Parcelable {

    private String name;
    private String url;

    public final String getName() {
        return name;
    }

    /**
     * The path of the plan's picture in the resource bundle.
     */
    public final String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof also rejects null, and Objects.equals treats two null paths as equal.
        return other instanceof StationMap && Objects.equals(url, ((StationMap) other).url);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null path hashes to 0, and equal paths give equal string hashes.
        return url == null ? 0 : url.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StationMap> CREATOR = new Parcelable.Creator<StationMap>() {
        @Override
        public StationMap createFromParcel(Parcel parcel) {
            StationMap map = new StationMap();
            map.name = parcel.readString();
            map.url = parcel.readString();
            return map;
        }

        @Override
        public StationMap[] newArray(int size) {
            return new StationMap[size];
        }
    };
}
