package app.timetable;

import java.util.ArrayList;
import java.util.List;

/**
 * The report folder request and answer: the request sends "filter" (the date of the newest report
 * the app holds, 0 for all); the answer brings the newer items, lines and notices and the string
 * tables (names, descriptions, codes).
 */
public class ReportFolder {

    private long filter;
    private List<ReportItem> items;
    private List<ReportLine> lines;
    private List<ReportNotice> notices;
    private List<String> names;
    private List<String> descriptions;
    private List<String> codes;

    public final void setFilter(long filter) {
        this.filter = filter;
    }

    public final List<ReportItem> getItems() {
        return items == null ? new ArrayList<ReportItem>() : items;
    }

    public final List<ReportLine> getLines() {
        return lines == null ? new ArrayList<ReportLine>() : lines;
    }

    public final List<ReportNotice> getNotices() {
        return notices == null ? new ArrayList<ReportNotice>() : notices;
    }

    public final List<String> getNames() {
        return names == null ? new ArrayList<String>() : names;
    }

    public final List<String> getDescriptions() {
        return descriptions == null ? new ArrayList<String>() : descriptions;
    }

    public final List<String> getCodes() {
        return codes == null ? new ArrayList<String>() : codes;
    }

    /**
     * Drops the answer, keeping the filter.
     */
    public final void reset() {
        items = null;
        lines = null;
        notices = null;
        names = null;
        descriptions = null;
        codes = null;
    }
}
