package app.timetable;

import android.os.Parcelable;

/**
 * A general notice of the operator.
 */
public class ReportNotice extends ReportItem {

    public static final Parcelable.Creator<ReportNotice> CREATOR = new JsonCreator<>(ReportNotice.class);
}
