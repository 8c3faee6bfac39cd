package app.timetable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The order of the reports list: newest first; reports of the same time keep their order.
 */
final class ReportOrder implements Comparator<ReportItem> {

    private ReportOrder() {
    }

    static List<ReportItem> newestFirst(Collection<? extends ReportItem> reports) {
        List<ReportItem> list = new ArrayList<>(reports);
        Collections.sort(list, new ReportOrder());
        return list;
    }

    @Override
    public int compare(ReportItem a, ReportItem b) {
        return Long.compare(b.getDate(), a.getDate());
    }
}
