/*
 * Result counters of one update, passed between components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order. timestamp is not among them,
 * so a copy rebuilt from a parcel has timestamp 0.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

public final class UpdateStats implements Parcelable {
    public static final Parcelable.Creator<UpdateStats> CREATOR;
    public long timestamp;
    public int newCount;
    public int newImportantCount;
    /**
     * First important item found during the fetch, or null; firstNewType tells whether it came
     * from items (0), notices (1) or lines (2).
     */
    public ReportItem firstNewItem;
    public int firstNewType;
    public int totalCount;

    public UpdateStats() {}

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.newCount);
        parcel.writeInt(this.newImportantCount);
        parcel.writeParcelable(this.firstNewItem, flags);
        parcel.writeInt(this.firstNewType);
        parcel.writeInt(this.totalCount);
    }

    @Override
    public final String toString() {
        return String.format("UpdateStats{numnew=%d numnewImportant=%d firstType=%d firstImportant=%s}", this.newCount, this.newImportantCount, this.firstNewType, this.firstNewItem);
    }

    static {
        // CREATOR is the field Android looks up to rebuild instances from a parcel.
        CREATOR = new UpdateStatsCreator();
    }

    public UpdateStats(Parcel parcel) {
        this.newCount = parcel.readInt();
        this.newImportantCount = parcel.readInt();
        this.firstNewItem = (ReportItem)parcel.readParcelable(ReportItem.class.getClassLoader());
        this.firstNewType = parcel.readInt();
        this.totalCount = parcel.readInt();
    }
}
