/*
 * Holds one activity result (request code, result code and intent) and writes it into a Parcel so
 * it survives with the saved state.
 */
package de.rendavia.mticket;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An activity result a fragment keeps to deliver later (TickeosBaseFragment.deferActivityResult),
 * saved with the fragment's state.
 */
public final class DeferredActivityResult implements Parcelable {
    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    public DeferredActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads the two ints and the intent back in this same order. Changing one
        // side without the other mixes up the codes.
        dest.writeInt(requestCode);
        dest.writeInt(resultCode);
        dest.writeParcelable(data, flags);
    }

    public static final Creator<DeferredActivityResult> CREATOR = new Creator<DeferredActivityResult>() {
        @Override
        public DeferredActivityResult createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readInt is the request code and
            // the second is the result code. A null intent written by writeParcelable comes back
            // as null.
            return new DeferredActivityResult(in.readInt(), in.readInt(), in.<Intent>readParcelable(Intent.class.getClassLoader()));
        }

        @Override
        public DeferredActivityResult[] newArray(int size) {
            return new DeferredActivityResult[size];
        }
    };
}
