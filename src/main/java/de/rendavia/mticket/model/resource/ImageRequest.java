/*
 * Describes one backend resource file by key, content hash, MIME type, size and URL, all final and
 * set once by the constructor. The same five values can be filled by Gson from JSON or carried
 * between components as a Parcelable.
 */
package de.rendavia.mticket.model.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A resource file of the backend (logos, images): its key, content SHA-1 hash, MIME type, size
 * and download URL, as listed by GET resources and kept in the resource table.
 */
public class ImageRequest implements Parcelable {
    public static final Creator<ImageRequest> CREATOR = new Creator<ImageRequest>() {
        @Override
        public ImageRequest createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads run in writeToParcel's order:
            // three strings, the int size, then the URL.
            return new ImageRequest(in.readString(), in.readString(), in.readString(), in.readInt(), in.readString());
        }

        @Override
        public ImageRequest[] newArray(int size) {
            return new ImageRequest[size];
        }
    };

    /**
     * The JSON keys are identifier and mimetype; the other fields keep their own names as keys.
     */
    @SerializedName("identifier")
    private final String key;
    private final String hash;
    @SerializedName("mimetype")
    private final String mimeType;
    private final int size;
    private final String url;

    public ImageRequest(String key, String hash, String mimeType, int size, String url) {
        this.key = key;
        this.hash = hash;
        this.mimeType = mimeType;
        this.size = size;
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public String getHash() {
        return hash;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(hash);
        dest.writeString(mimeType);
        dest.writeInt(size);
        dest.writeString(url);
    }
}
