package app.timetable;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportOrderTest {

    private static ReportItem report(String title, long date, boolean important) {
        return JsonConverter.getConverter().fromJson("{\"title\":\"" + title + "\",\"date\":" + date
                + ",\"important\":" + important + "}", ReportItem.class);
    }

    @Test
    public void reportsAreListedNewestFirstKeepingTheOrderOfEqualTimes() {
        List<ReportItem> folder = Arrays.asList(report("old", 1000L, true), report("new", 3000L, false),
                report("same a", 2000L, false), report("same b", 2000L, true));

        List<String> titles = new ArrayList<>();
        for (ReportItem item : ReportOrder.newestFirst(folder)) {
            titles.add(item.getTitle());
        }

        assertEquals(Arrays.asList("new", "same a", "same b", "old"), titles);
    }
}
