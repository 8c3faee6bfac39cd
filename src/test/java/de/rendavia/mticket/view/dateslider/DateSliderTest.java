/*
 * Tests DateSlider built from backend JSON. It covers the day range, selection and blocked
 * weekdays of a day slider, semester blocking through a SemesterProvider, and the time rules that
 * limit selectable times. The day() helper gives local midnights relative to the slider's
 * reference time, and all bounds are compared against these. refresh() is called before the
 * selection and semester state are read.
 */
package de.rendavia.mticket.view.dateslider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.rendavia.mticket.model.rule.DateLimitRule;
import de.rendavia.mticket.model.rule.RelativeRangeRule;
import de.rendavia.mticket.model.rule.RuleChain;
import de.rendavia.mticket.model.semester.Semester;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateSliderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private DateSlider slider(String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        return DateSlider.fromJson(o, context, true);
    }

    /**
     * Midnight of the day that lies offset days from the slider's reference day, in the default
     * time zone.
     */
    private Calendar day(DateSlider s, int offset) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(s.getReferenceTime());
        c.add(Calendar.DAY_OF_MONTH, offset);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    @Test
    public void aDaySliderSpansWholeDaysFromTodayToItsLastFutureDayAndSelectsToday() {
        DateSlider s = slider("{\"interval\":\"Tag\",\"days_in_future\":3}");
        assertEquals(day(s, 0).getTimeInMillis(), s.getStartDate().getTimeInMillis());
        // days_in_future 3 spans today and three more days. The end is the last millisecond of day
        // 3, one ms before midnight of day 4.
        assertEquals(day(s, 4).getTimeInMillis() - 1, s.getEndDate().getTimeInMillis());
        // compareToRange gives 0 inside the range, 1 after it and -1 before it.
        assertEquals(0, s.compareToRange(day(s, 3)));
        assertEquals(1, s.compareToRange(day(s, 4)));
        assertEquals(-1, s.compareToRange(day(s, -1)));

        s.refresh();
        assertEquals(day(s, 0).getTimeInMillis(), s.getSelectedCalendar().getTimeInMillis());
        // A day slider without semester settings reports state 1.
        assertEquals(1, s.getSemesterState());
        // a key sent as null keeps its default
        assertEquals(s.getEndDate().getTimeInMillis(), slider("{\"interval\":\"Tag\",\"days_in_future\":3,\"semesterticket\":null}").getEndDate().getTimeInMillis());
    }

    @Test
    public void blacklistedWeekdaysMoveTheStartAndTheDefaultSelectionToTheNextAllowedDay() {
        DateSlider probe = slider("{\"interval\":\"Tag\"}");
        // Calendar numbers Sunday as 1, so subtracting 1 gives the 0-based weekday used in
        // weekday_blacklist; for example, Monday's 2 becomes 1.
        int today = day(probe, 0).get(Calendar.DAY_OF_WEEK) - 1;
        int tomorrow = day(probe, 1).get(Calendar.DAY_OF_WEEK) - 1;
        DateSlider s = slider("{\"interval\":\"Tag\",\"days_in_future\":5,\"weekday_blacklist\":[" + today + "," + tomorrow + "]}");

        // With today and tomorrow blacklisted, the start and the default selection both move to
        // day 2.
        assertEquals(day(s, 2).getTimeInMillis(), s.getStartDate().getTimeInMillis());
        s.refresh();
        assertEquals(day(s, 2).getTimeInMillis(), s.getSelectedCalendar().getTimeInMillis());
    }

    @Test
    public void semesterTicketsBlockTheBreaksOrTheSemestersAndNothingIsSelectedWhenAllIsBlocked() {
        final DateSlider probe = slider("{\"interval\":\"semester\"}");
        final Semester semester = new Semester();
        semester.setBegin(day(probe, -10).getTimeInMillis());
        // The semester ends 1000 ms after midnight of day 1, so it reaches into day 1.
        semester.setEnd(day(probe, 1).getTimeInMillis() + 1000);
        // The provider ignores the type and always returns the one semester.
        SemesterProvider provider = new SemesterProvider() {
            @Override
            public List<Semester> getSemesters(int type) {
                List<Semester> list = new ArrayList<>();
                list.add(semester);
                return list;
            }
        };

        // valid only within semesters: today is a semester day and selected, day 3 lies in the break
        DateSlider inSemester = slider("{\"interval\":\"semester\",\"days_in_future\":5,\"semesterticket\":true,\"semesterticket_in_semester\":true}");
        inSemester.setSemesterProvider(provider);
        inSemester.refresh();
        assertEquals(2, inSemester.getSemesterState());
        assertFalse(inSemester.getBlockedRanges().isEmpty());
        // The slider runs from day 0 to day 5. Days 2 to 5 lie after the semester end, and the
        // first blocked range must include day 3.
        assertTrue(inSemester.getBlockedRanges().get(0).contains(day(inSemester, 3)));

        // valid only in breaks, and the semester covers the whole slider: nothing can be selected
        DateSlider inBreak = slider("{\"interval\":\"semester\",\"days_in_future\":1,\"semesterticket\":true,\"semesterticket_in_break\":true}");
        inBreak.setSemesterProvider(provider);
        inBreak.refresh();
        // This slider covers only day 0 and day 1, and the semester reaches into both, so no break
        // day is left to select.
        assertNull(inBreak.getSelectedCalendar());
        assertEquals(0, inBreak.getSemesterState());
    }

    @Test
    public void rulesLimitTimesToTheirBoundsAndAChainNeedsAllOfThem() {
        DateLimitRule limits = new DateLimitRule();
        limits.setMinTime(1000);
        limits.setMaxTime(2000);
        // Both bounds are inclusive: 1000 and 2000 pass, while 999 and 2001 do not.
        assertTrue(limits.isAllowed(1000) && limits.isAllowed(2000));
        assertFalse(limits.isAllowed(999) || limits.isAllowed(2001));

        RelativeRangeRule relative = new RelativeRangeRule();
        DateSlider s = slider("{\"interval\":\"Tag\"}");
        relative.setReferenceTime(s.getReferenceTime());
        relative.setDaysInPast(1);
        relative.setDaysInFuture(2);
        // One day in the past and two in the future allow times from midnight of day -1 to the
        // last millisecond of day 2.
        assertTrue(relative.isAllowed(day(s, -1).getTimeInMillis()));
        assertTrue(relative.isAllowed(day(s, 3).getTimeInMillis() - 1));
        assertFalse(relative.isAllowed(day(s, 3).getTimeInMillis()));
        assertFalse(relative.isAllowed(day(s, -1).getTimeInMillis() - 1));

        RuleChain chain = new RuleChain();
        chain.addRule(relative);
        chain.addRule(limits);
        // Today's midnight passes the relative rule but lies far above the 2000 ms limit, so the
        // chain, which needs every rule, rejects it.
        assertFalse(chain.isAllowed(day(s, 0).getTimeInMillis()));
    }
}
