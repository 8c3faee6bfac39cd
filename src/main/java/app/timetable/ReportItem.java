package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A report of the report folder (a disruption or news item): title, text, date and whether it is
 * important.
 */
public class ReportItem implements Parcelable {

    private String id;
    private String title;
    private String text;
    private long date;
    private boolean important;

    public final String getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final String getText() {
        return text;
    }

    /**
     * Publication time in milliseconds.
     */
    public final long getDate() {
        return date;
    }

    public final boolean isImportant() {
        return important;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonCreator.write(dest, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ReportItem> CREATOR = new JsonCreator<>(ReportItem.class);
}
