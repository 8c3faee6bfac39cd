package app.timetable;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * The values chosen in an adjustment form, keyed by field key. Only values differing from the
 * defaults are kept. Stored, parcelled and sent as the same JSON object (MapWrapperAdapter).
 */
public final class AdjustmentValues implements Parcelable {

    public static final Parcelable.Creator<AdjustmentValues> CREATOR = new Parcelable.Creator<AdjustmentValues>() {
        @Override
        public AdjustmentValues createFromParcel(Parcel in) {
            return fromJson(in.readString());
        }

        @Override
        public AdjustmentValues[] newArray(int size) {
            return new AdjustmentValues[size];
        }
    };

    private final HashMap<String, Object> values;

    public AdjustmentValues() {
        this(new HashMap<String, Object>());
    }

    public AdjustmentValues(HashMap<String, Object> values) {
        this.values = values;
    }

    /**
     * The live map: changes to it are changes of these values.
     */
    public HashMap<String, Object> getValues() {
        return values;
    }

    /**
     * Reads the values stored under key; missing or unreadable ones give empty values.
     */
    public static AdjustmentValues load(SharedPreferences prefs, String key) {
        AdjustmentValues result = null;
        try {
            result = fromJson(prefs.getString(key, null));
        } catch (RuntimeException e) {
            Logger.error("AdjustmentValues", e);
        }
        return result != null ? result : new AdjustmentValues();
    }

    public static void save(SharedPreferences.Editor editor, String key, AdjustmentValues values) {
        if (values == null) {
            editor.remove(key);
        } else {
            editor.putString(key, JsonConverter.getConverter().toJson(values, AdjustmentValues.class));
        }
    }

    private static AdjustmentValues fromJson(String json) {
        if (json == null) {
            return null;
        }
        return JsonConverter.getConverter().fromJson(json, AdjustmentValues.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonConverter.getConverter().toJson(this, AdjustmentValues.class));
    }
}
