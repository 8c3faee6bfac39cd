package app.timetable;

import android.os.Parcelable;

/**
 * A report about one line.
 */
public class ReportLine extends ReportItem {

    private String line;

    public static final Parcelable.Creator<ReportLine> CREATOR = new JsonCreator<>(ReportLine.class);
}
