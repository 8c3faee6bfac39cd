/*
 * JSON envelope exchanged with the service. Each request sets the field for its own object before
 * JsonConverter serializes the envelope, and reads the matching field and the exception back from
 * the parsed reply. Fields that are not set stay null; requestConfig is the only field that starts
 * with a value.
 */
package app.timetable;

public class ServicePayload {

    private PointVerification 	pointVerification;
    private PersonalTimetable	personalTimetable;
    private KmPersonalTimetable	kmPersonalTimetable;
    private StationMonitor 		stationMonitor;
    private ReportFolder 		reportFolder;
    private RequestConfig 		requestConfig = new RequestConfig();
    /**
     * Set only by parsing a server reply, since there is no setter.
     */
    private ResponseException	exception;
    private SurroundingPoints   surroundingPoints;
    private CrashReport			crashReport;

    public final void setPointVerification(PointVerification pointVerification) {
        this.pointVerification = pointVerification;
    }

    public final PointVerification getPointVerification() {
        return pointVerification;
    }

    /**
     * Keeps at most one of the two timetable fields set and clears the other, so getTimetable
     * never finds both. Null or any other Timetable subtype throws a RuntimeException.
     */
    public final void setTimetable(Timetable timetable) {
        if (timetable instanceof PersonalTimetable) {
            personalTimetable = (PersonalTimetable) timetable;
            kmPersonalTimetable = null;
        } else if (timetable instanceof KmPersonalTimetable) {
            kmPersonalTimetable = (KmPersonalTimetable) timetable;
            personalTimetable = null;
        } else {
            throw new RuntimeException(timetable + " is not a valid timetable");
        }
    }

    /**
     * Prefers personalTimetable and returns null when the reply contained neither.
     */
    public final Timetable getTimetable() {
        if (personalTimetable != null) {
            return personalTimetable;
        } else if (kmPersonalTimetable != null) {
            return kmPersonalTimetable;
        }
        return null;
    }

    public final void setStationMonitor(StationMonitor stationMonitor) {
        this.stationMonitor = stationMonitor;
    }

    public final void setCrashReport(CrashReport crashReport) {
        this.crashReport = crashReport;
    }

    public final StationMonitor getStationMonitor() {
        return stationMonitor;
    }

    public final ReportFolder getReportFolder() {
        return reportFolder;
    }

    public final void setReportFolder(ReportFolder reportFolder) {
        this.reportFolder = reportFolder;
    }

    public final ResponseException getException() {
        return exception;
    }

    public final void setRequestConfig(RequestConfig requestConfig) {
        this.requestConfig = requestConfig;
    }

    public final SurroundingPoints getSurroundingPoints() {
        return surroundingPoints;
    }

    public final void setSurroundingPoints(SurroundingPoints surroundingPoints) {
        this.surroundingPoints = surroundingPoints;
    }
}
