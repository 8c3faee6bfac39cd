/*
 * Configures and drives a date picker whose selectable range comes from a reference time, optional
 * min and max dates, day offsets into past and future, a weekday blacklist and, for semester
 * tickets, semester periods. fromJson or createDefault builds an instance and installs a
 * SliderInterval, to which view creation, selection, alignment and formatting are delegated. The
 * range bounds are computed lazily and cached; setMinDate and setMaxDate reset the cache. For
 * semester tickets, refresh needs a SemesterProvider set first. It appends blocked ranges, then
 * clears the selection if they cover the whole range, or otherwise selects the interval's default.
 * createDialog must run before updateTitle, which reads the dialog back from the interval.
 */
package de.rendavia.mticket.view.dateslider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.model.DateRange;
import de.rendavia.mticket.model.rule.CalendarRule;
import de.rendavia.mticket.model.rule.DateLimitRule;
import de.rendavia.mticket.model.rule.RelativeRangeRule;
import de.rendavia.mticket.model.rule.RuleChain;
import de.rendavia.mticket.model.rule.SemesterRule;
import de.rendavia.mticket.model.semester.DateRangeEndComparator;
import de.rendavia.mticket.model.semester.DateRangeStartComparator;
import de.rendavia.mticket.model.semester.Semester;
import de.rendavia.mticket.model.semester.SemesterComparator;
import de.rendavia.mticket.view.dateslider.interval.DayInterval;
import de.rendavia.mticket.view.dateslider.interval.DefaultInterval;
import de.rendavia.mticket.view.dateslider.interval.ImmediateInterval;
import de.rendavia.mticket.view.dateslider.interval.MonthInterval;
import de.rendavia.mticket.view.dateslider.interval.PointInTimeInterval;
import de.rendavia.mticket.view.dateslider.interval.QuarterHourInterval;
import de.rendavia.mticket.view.dateslider.interval.SemesterInterval;
import de.rendavia.mticket.view.dateslider.interval.SliderInterval;
import de.rendavia.mticket.view.dateslider.interval.WeekInterval;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Alle zeigbaren Datumswerte liegen zwischen {@link #getStartDate()} und {@link #getEndDate()}.
 */
public final class DateSlider {
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS", Locale.ENGLISH);
    /**
     * Static, so every fromJson call overwrites it for all instances; isSemesterPeriodSelected
     * reads it.
     */
    private static boolean validationMode;
    private DateSlider$DateChangeListener dateChangeListener;
    /**
     * Copy of the displayed date, taken when the dialog starts; syncDialogTime pushes it back as
     * the displayed date and passes null if the dialog never started.
     */
    Calendar lastShownTime;
    private String intervalName;
    private DateSlider$TitleProvider titleProvider;
    /**
     * A null value means the bound is recomputed on the next getStartDate or getEndDate call.
     */
    private Calendar cachedStartDate = null;
    private Calendar cachedEndDate = null;
    /**
     * Entries use Calendar.DAY_OF_WEEK minus one, so 0 is Sunday and 6 is Saturday.
     */
    private List<Integer> weekdayBlacklist = new ArrayList<Integer>(7);
    /**
     * refresh appends to this list, and this class never clears it, so each refresh adds its
     * ranges on top of earlier ones.
     */
    private List<DateRange> blockedRanges = new ArrayList<DateRange>();
    private int daysInPast = 0;
    private int daysInFuture = 0;
    private Date minDate = null;
    private Date maxDate = null;
    private Integer calendricalPeriodDueDate;
    /**
     * Base for the relative range: server time in fromJson, device time in createDefault.
     */
    private long referenceTime;
    private boolean semesterTicket;
    private boolean semesterInSemester;
    private boolean semesterInBreak;
    private int semesterType;
    private List<Semester> semesterPeriods;
    /**
     * Must be set before refresh or setSemesterType on a semester ticket, because
     * loadSemesterPeriods throws while it is null.
     */
    private SemesterProvider semesterProvider = null;

    /**
     * Strategy that does the alignment, selection, view and formatting work; it stays null until
     * fromJson with a non-null object or createDefault sets it.
     */
    SliderInterval interval;

    /**
     * Holds the four rules in the order the constructor adds them; only dateLimits and
     * relativeRange receive values in this class.
     */
    private RuleChain ruleChain = new RuleChain();
    private DateLimitRule dateLimits = new DateLimitRule();
    private RelativeRangeRule relativeRange = new RelativeRangeRule();
    private CalendarRule calendarRule = new CalendarRule();
    private SemesterRule semesterRule = new SemesterRule();


    /**
     * Leaves interval null, so callers go through fromJson or createDefault.
     */
    private DateSlider(long referenceTime) {
        ruleChain.addRule(dateLimits);
        ruleChain.addRule(relativeRange);
        ruleChain.addRule(calendarRule);
        ruleChain.addRule(semesterRule);

        semesterTicket = false;
        semesterType = 0;
        semesterPeriods = Collections.emptyList();
        this.referenceTime = referenceTime;
    }

    /**
     * The interval key must be present, because its value is read without a null check; with a
     * null val only the reference time is set.
     */
    public static DateSlider fromJson(JsonObject val, Context context, boolean validation) {
        validationMode = validation;
        long refTime = ServerTime.getServerTimeMillis(context);
        DateSlider dateSlider = new DateSlider(refTime);
        if (val != null) {
            dateSlider.intervalName = val.get("interval").getAsString();
            dateSlider.interval = dateSlider.createIntervalImpl(dateSlider.intervalName);
            if (!GsonProvider.isNullOrJsonNull(val.get("default_time"))) {
                int defaultTime;
                JsonElement defaultTimeElement = val.get("default_time");
                // A non-numeric default_time, such as a string, falls back to 0 rather than
                // failing.
                if(defaultTimeElement.isJsonPrimitive() && defaultTimeElement.getAsJsonPrimitive().isNumber()){
                    defaultTime = val.get("default_time").getAsInt();
                } else {
                    defaultTime = 0;
                }
                dateSlider.interval.setDefaultTime(defaultTime);
            }
            if (!GsonProvider.isNullOrJsonNull(val.get("weekday_blacklist"))) {
                JsonArray blacklistItems = val.get("weekday_blacklist").getAsJsonArray();
                List<Integer> blacklist = new ArrayList<Integer>();
                for (JsonElement item : blacklistItems) {
                    blacklist.add(item.getAsInt());
                }
                dateSlider.weekdayBlacklist = blacklist;
            }
            if (!GsonProvider.isNullOrJsonNull(val.get("date_min"))) {
                // parseDate returns null for text that does not fit the pattern, for example a
                // date without its time part; the limit rule is then left unset.
                dateSlider.minDate = parseDate("yyyy-MM-dd HH:mm:ss", val.get("date_min").getAsString());
                if (dateSlider.minDate != null) {
                    dateSlider.dateLimits.setMinTime(dateSlider.minDate.getTime());
                }
            }
            if (!GsonProvider.isNullOrJsonNull(val.get("date_max"))) {
                dateSlider.maxDate = parseDate("yyyy-MM-dd HH:mm:ss", val.get("date_max").getAsString());
                if (dateSlider.maxDate != null) {
                    dateSlider.dateLimits.setMaxTime(dateSlider.maxDate.getTime());
                }
            }
            if (!GsonProvider.isNullOrJsonNull(val.get("calendrical_period_due_date"))) {
                dateSlider.calendricalPeriodDueDate = val.get("calendrical_period_due_date").getAsInt();
            }
            if (!GsonProvider.isNullOrJsonNull(val.get("days_in_past"))) {
                dateSlider.daysInPast = val.get("days_in_past").getAsInt();
                dateSlider.relativeRange.setDaysInPast(dateSlider.daysInPast);
                // Resetting the cache makes the new offset take effect on the next getStartDate
                // call.
                dateSlider.cachedStartDate = null;
            }
            if (!GsonProvider.isNullOrJsonNull(val.get("days_in_future"))) {
                dateSlider.daysInFuture = val.get("days_in_future").getAsInt();
                dateSlider.relativeRange.setDaysInFuture(dateSlider.daysInFuture);
                dateSlider.cachedEndDate = null;
            }
            if (!GsonProvider.isNullOrJsonNull(val.get("semesterticket"))) {
                dateSlider.semesterTicket = val.get("semesterticket").getAsBoolean();
            } else {
                dateSlider.semesterTicket = false;
            }
            // The sub-flags are read only for semester tickets; otherwise they keep false and
            // semesterType keeps 0.
            if (dateSlider.semesterTicket) {
                if (!GsonProvider.isNullOrJsonNull(val.get("semesterticket_in_semester"))) {
                    dateSlider.semesterInSemester = val.get("semesterticket_in_semester").getAsBoolean();
                } else {
                    dateSlider.semesterInSemester = false;
                }
                if (!GsonProvider.isNullOrJsonNull(val.get("semesterticket_in_break"))) {
                    dateSlider.semesterInBreak = val.get("semesterticket_in_break").getAsBoolean();
                } else {
                    dateSlider.semesterInBreak = false;
                }
                if (!GsonProvider.isNullOrJsonNull(val.get("semester_type"))) {
                    dateSlider.semesterType = val.get("semester_type").getAsInt();
                }
            }
        }
        return dateSlider;
    }

    /**
     * Maps the configured name to a SliderInterval bound to this slider using case-sensitive
     * matching; any unmatched name, including null, logs a warning and falls back to DayInterval.
     */
    private SliderInterval createIntervalImpl(String intervalName) {
        if ("Sofort".equals(intervalName)) {
            return new ImmediateInterval(this);
        } else if ("Zeitpunkt".equals(intervalName)) {
            return new PointInTimeInterval(this);
        } else if ("Zeitpunkt Viertel".equals(intervalName)) {
            return new QuarterHourInterval(this);
        } else if ("Tag".equals(intervalName)) {
            return new DayInterval(this);
        } else if ("Woche".equals(intervalName)) {
            return new WeekInterval(this);
        } else if ("Monat".equals(intervalName)) {
            return new MonthInterval(this);
        } else if ("semester".equals(intervalName)) {
            return new SemesterInterval(this);
        }
        LogCat.w("ValidationDateSlider", "createIntervalImpl unknown interval=" + intervalName + ". Using fallback day");
        return new DayInterval(this);
    }

    /**
     * Uses the device clock instead of server time and configures no limits, offsets or blacklist.
     */
    public static DateSlider createDefault() {
        long refTime = System.currentTimeMillis();
        DateSlider dateSlider = new DateSlider(refTime);
        dateSlider.interval = new DefaultInterval(dateSlider);
        return dateSlider;
    }

    /**
     * Recomputes the blocked ranges and the selection; call it after setSemesterProvider when the
     * slider is a semester ticket.
     */
    public final void refresh() {
        if (this.semesterTicket) {
            loadSemesterPeriods(this.semesterType);

            final List<DateRange> ranges = this.blockedRanges;
            // Ranges are blocked only when exactly one flag is set; with both true or both false
            // nothing is added here.
            if (semesterInSemester != semesterInBreak) {
                if (semesterInSemester) {
                    final List<Semester> periods = this.semesterPeriods;

                    // The cached bounds are returned by reference, so the loop clones before
                    // moving a cursor to keep the cache intact.
                    Calendar searchStart = getStartDate();
                    final Calendar rangeEnd = getEndDate();

                    // Each pass finds one break: skip semester days, mark the break start, skip
                    // non-semester days, then mark the break end at the next semester day or the
                    // range end.
                    while (true) {
                        Calendar cursor = (Calendar) searchStart.clone();
                        // Tage innerhalb eines Semesters überspringen
                        while (isInSemesterPeriod(periods, cursor) && cursor.before(rangeEnd)) {
                            cursor.add(Calendar.DATE, 1);
                        }

                        Calendar breakStart = (Calendar) cursor.clone();
                        // The start is aligned only when the cursor moved past semester days; a
                        // range start that already lies in a break stays as it is.
                        if (breakStart.after(searchStart)) {
                            interval.adjustStart(breakStart);
                        }
                        // A break that would start after the range end means no break remains
                        // inside the range.
                        if (breakStart.after(rangeEnd)) {
                            break;
                        }

                        // Tage außerhalb eines Semesters überspringen
                        while (!isInSemesterPeriod(periods, cursor) && cursor.before(rangeEnd)) {
                            cursor.add(Calendar.DATE, 1);
                        }

                        Calendar breakEnd = (Calendar) cursor.clone();
                        // The end is aligned only when the walk stopped at a semester day rather
                        // than at the range end.
                        if (breakEnd.before(rangeEnd)) {
                            interval.adjustEnd(breakEnd);
                        }
                        if (breakEnd.after(rangeEnd)) {
                            breakEnd.setTime(rangeEnd.getTime());
                        }

                        // Example before alignment: with semester days on relative days 0 to 9 and
                        // 19 onward, the first pass walks to day 10 and then to day 19, blocking
                        // days 10 to 19.
                        ranges.add(new DateRange(breakStart, breakEnd));
                        if (!cursor.before(rangeEnd)) {
                            break;
                        }
                        // The next pass starts at the first semester day after this break.
                        searchStart = cursor;
                    }
                }

                // Every semester's full range is blocked, including semesters outside the slider
                // range.
                if (semesterInBreak) {
                    for (Semester semester : this.semesterPeriods) {
                        ranges.add(semester.getDateRange());
                    }
                }
            }
        }

        // The reference time is pushed to the rule and the interval before the coverage check and
        // the default selection.
        relativeRange.setReferenceTime(referenceTime);
        interval.setReferenceTime(referenceTime);

        // Prüft, ob die blockierten Zeitspannen die gesamte Datenspanne abdecken
        final long startDate = getStartDate().getTimeInMillis();
        final long endDate = getEndDate().getTimeInMillis();
        // newStart and newEnd are pulled inward while blocked ranges cover them; the range counts
        // as fully blocked once they meet or cross.
        long newStart = startDate;
        long newEnd = endDate;

        boolean fullyBlocked = false;
        // Beginn und Ende der tatsächlichen Start und Endzeitpunkte
        List<DateRange> originalRanges = new ArrayList<DateRange>(blockedRanges);

        // sortierten Liste nach dem Beginn
        Collections.sort(originalRanges, new DateRangeStartComparator());
        // Sorting by start lets chained overlaps be followed: with newStart 5 and ranges from 0 to
        // 10 and from 8 to 20, newStart moves to 10 and then to 20.
        for (DateRange v : originalRanges) {
            // Alle überlappenden Zeitspannen mit dem aktuellen Startzeitpunkt und
            // weitere Startzeitpunkte aktualisieren
            if (v.containsTime(newStart)) {
                newStart = v.getEnd().getTimeInMillis();
                // Sobald der Ende des blockierten Daten den letzten Ende der Datenspanne
                // Überspringen (oder gleich ist), sind alle Zeitspannen bearbeitet und die weitere Schritte müssen nicht duchgeführt werden
                if (newStart >= newEnd) {
                    // Alle Daten überspringen
                    fullyBlocked = true;
                    break;
                }
            }
        }

        // The backward pass runs only when the forward pass left part of the range free.
        if (!fullyBlocked) {
            // sortierte Liste nach dem Ende
            Collections.sort(originalRanges, new DateRangeEndComparator());
            // Mirrors the forward pass: each range that contains newEnd moves it back to that
            // range's start.
            for (DateRange v : originalRanges) {
                // Alle überlappenden Zeitspannen mit dem aktuellen Endezeitpunkt und
                // weitere Endezeitpunkte aktualisieren
                if (v.containsTime(newEnd)) {
                    newEnd = v.getStart().getTimeInMillis();
                    // Sobald der Start des blockierten Daten den letzten Start der Datenspanne
                    // Überspringen (oder gleich ist), sind alle Zeitspannen bearbeitet und die weitere Schritte müssen nicht duchgeführt werden
                    if (newEnd <= newStart) {
                        // Alle Daten überspringen
                        fullyBlocked = true;
                        break;
                    }
                }
            }
        }

        // With every day blocked, no date stays selected; otherwise the interval chooses its
        // default.
        if (fullyBlocked) {
            interval.setSelectedDate(null);
        } else {
            interval.selectDefaultDate();
        }
    }

    public final void setSemesterProvider(SemesterProvider provider) {
        this.semesterProvider = provider;
    }

    public final void setTitleProvider(DateSlider$TitleProvider provider) {
        this.titleProvider = provider;
    }

    public final DateSlider$TitleProvider getTitleProvider() {
        return titleProvider;
    }

    /**
     * Erzeugt den Dialog für den Slider.
     *
     * @param context der context
     */
    public final Dialog createDialog(Context context) {
        // Anonymous subclass, so the dialog's lifecycle can read and write the interval's dates.
        final Dialog dialog = new Dialog(context) {
            @Override
            public final void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // A restored time becomes the selected date before the view is built, so the view
                // shows it.
                if (savedInstanceState != null) {
                    Calendar cal = (Calendar) savedInstanceState.getSerializable("time");
                    if (cal != null) {
                        interval.setSelectedDate(cal);
                    }
                }

                View view = interval.createView(getContext());
                this.setContentView(view);
                updateTitle();
            }

            @Override
            protected final void onStart() {
                super.onStart();
                // A separate Calendar keeps the snapshot unchanged when the displayed date changes
                // later.
                lastShownTime = Calendar.getInstance();
                lastShownTime.setTimeInMillis(interval.getDisplayedDate().getTimeInMillis());
            }

            @Override
            public final Bundle onSaveInstanceState() {
                Bundle bundle = super.onSaveInstanceState();
                if (bundle == null) {
                    bundle = new Bundle();
                }

                // Saves the displayed date, which onCreate restores as the selected date.
                bundle.putSerializable("time", interval.getDisplayedDate());
                return bundle;
            }
        };
        // Registering the dialog with the interval is what lets updateTitle find it.
        interval.setDialog(dialog);
        return dialog;
    }

    /**
     * Requires createDialog to have run, since the title is set on the dialog stored in the
     * interval.
     */
    public final void updateTitle() {
        if (interval != null) {
            Calendar selected = interval.getDisplayedDate();
            interval.getDialog().setTitle(interval.formatTitle(selected));
        }
    }

    /**
     * Registriert einen Listener, der bei Änderungen der Calendar Auswahl informiert wird.
     *
     * @param dateChangeListener listener für Änderungen der Calendar Auswahl
     */
    public final void setDateChangeListener(DateSlider$DateChangeListener dateChangeListener) {
        this.dateChangeListener = dateChangeListener;
    }

    /**
     * Aktualisiert die aktuell geladenen Semesterperioden
     *
     * @param state der zu ladende Semestertyp
     *
     * @return true wenn die Semesterperioden aktualisiert wurden
     */
    public final boolean setSemesterType(int state) {
        // A slider that is not a semester ticket never changes its semester type.
        if (!semesterTicket) {
            return false;
        }

        // The periods are loaded before the new type is stored, so a missing provider throws and
        // leaves the old type in place.
        if (this.semesterType != state) {
            this.loadSemesterPeriods(state);
            this.semesterType = state;
            this.interval.update();
            return true;
        }

        return false;
    }

    /**
     * Throws IllegalStateException when no provider is set, instead of leaving the periods empty.
     */
    private void loadSemesterPeriods(int type) {
        if (semesterProvider == null) {
            throw new IllegalStateException("Semester provider not set");
        }

        List<Semester> semester = semesterProvider.getSemesters(type);
        setSemesterPeriods(semester);
    }

    private void setSemesterPeriods(List<Semester> semester) {
        // Sorts the provider's list in place, so the provider must return a mutable list; the
        // sorted list itself is kept, not a copy.
        Collections.sort(semester, new SemesterComparator());
        this.semesterPeriods = semester;
    }

    /**
     * Setzt das noch anzuzeigende Datum.
     *
     * @param calendar das anzuzeigende Datum
     */
    public final void setDisplayedDate(Calendar calendar) {
        interval.setDisplayedDate(calendar);
    }

    /**
     * Setzt das ausgewählte Datum.
     *
     * @param calendar das ausgewählte Datum
     */
    public final void selectDate(Calendar calendar) {
        interval.setSelectedDate(calendar);
    }

    /**
     * Liefert das aktuell relevante Calendar. Es ist möglich, dass noch kein relevantes Datum ausgewählt wurde ( Anmerkung: Null).
     *
     * @return Calendar oder {@code null}, wenn noch kein Datum ausgewählt wurde
     */
    public final Calendar getSelectedCalendar() {
        // Returns a new Calendar normalized by the interval, so callers can change it without
        // touching the interval's selection.
        if (interval.hasSelection()) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(interval.getSelectedDate().getTimeInMillis());
            interval.normalize(cal);
            return cal;
        } else {
            return null;
        }
    }

    public final void setMinDate(Date minDate) {
        this.minDate = minDate;
        // Only the cached start is reset; the date limit rule keeps the value set in fromJson.
        this.cachedStartDate = null;
    }

    public final Date getMinDate() {
        return this.minDate;
    }

    public final void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
        this.cachedEndDate = null;
    }

    public final Date getMaxDate() {
        return this.maxDate;
    }

    /**
     * Steps back from the reference time by whole months of 31 days plus the remainder. For 40
     * days that is one month and 9 days, so the real distance depends on month lengths; it is 39
     * days when the previous month has 30 days.
     */
    private void computeStartDate(int daysInPast, Date minDate) {
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(referenceTime);

        // Tage als Monate zu je 31 Tagen plus Resttage abziehen
        final int diffMonth = daysInPast / 31;
        final int diffDay = daysInPast % 31;

        startDate.add(Calendar.MONTH, -diffMonth);
        startDate.add(Calendar.DAY_OF_MONTH, -diffDay);

        // With no past offset the reference time is only normalized; otherwise the interval aligns
        // it as a range start.
        if (daysInPast == 0) {
            interval.normalize(startDate);
        } else {
            interval.adjustStart(startDate);
        }

        // minDate can only move the start later, never earlier.
        if (minDate != null) {
            startDate.setTimeInMillis(Math.max(startDate.getTimeInMillis(), minDate.getTime()));
        }

        // Runs after the minDate clamp, so the start moves forward off a blacklisted weekday.
        skipBlacklistedDays(startDate, 1);
        this.cachedStartDate = startDate;
    }

    /**
     * Mirrors computeStartDate going forward, except that adjustEnd is applied even when
     * daysInFuture is 0.
     */
    private void computeEndDate(int daysInFuture, Date maxDate) {
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(referenceTime);

        // Tage als Monate zu je 31 Tagen plus Resttage addieren
        final int diffMonth = daysInFuture / 31;
        final int diffDay = daysInFuture % 31;

        endDate.add(Calendar.MONTH, diffMonth);
        endDate.add(Calendar.DAY_OF_MONTH, diffDay);
        interval.adjustEnd(endDate);

        // maxDate can only move the end earlier.
        if (maxDate != null) {
            endDate.setTimeInMillis(Math.min(endDate.getTimeInMillis(), maxDate.getTime()));
        }

        // Steps backward so the end lands on an allowed weekday.
        skipBlacklistedDays(endDate, -1);

        cachedEndDate = endDate;
    }

    /**
     * Returns the cached object itself, so a caller that changes it also changes the bound until
     * the cache is reset.
     */
    public final Calendar getStartDate() {
        if (cachedStartDate == null) {
            computeStartDate(daysInPast, minDate);
        }
        return cachedStartDate;
    }

    public final Calendar getEndDate() {
        if (cachedEndDate == null) {
            computeEndDate(daysInFuture, maxDate);
        }
        return cachedEndDate;
    }

    /**
     * Moves the date by diff days while its weekday is blacklisted. If all seven weekdays are
     * blacklisted, the loop stops after eight moves and leaves the date on a blacklisted day.
     */
    private void skipBlacklistedDays(Calendar date, int diff) {
        if (this.weekdayBlacklist != null) {
            int attempts = 0;
            // Zählt die geprüften Tage, dann wird die Schleife abgebrochen,
            // um Endlosschleifen zu verhindern
            do {
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; subtracting one matches
                // the stored entries, so Monday, 2, is checked as 1.
                int val = date.get(Calendar.DAY_OF_WEEK) - 1;
                if (!this.weekdayBlacklist.contains(val)) {
                    break;
                }

                date.add(Calendar.DAY_OF_MONTH, diff);
                attempts++;
            } while (attempts <= 7);
        }
    }

    /**
     * Diese Methode prüft mittels Vergleich, ob das Uebergebene Element illegal oder legal gegenueber den Grenzen des Sliders ist. Es sind 3 Faelle moeglich:
     *
     * <ol>
     * <li>Das Element liegt nach dem rechten Ende. Also ist es illegal</li>
     * <li>Das Element liegt zwischen den Grenzen des Sliders. Also ist es Legal</li>
     * <li>Das Element liegt vor dem linken Ende. Also ist es illegal</li>
     * </ol>
     *
     * @param cal der zu prüfende Wert
     * @return {@code 0} für legale Werte, eine positive Zahl, wenn der Wert {@code cal} größer ist als die rechte Grenze, eine negative Zahl, wenn der Wert {@code cal} kleiner
     * ist als die linke Grenze
     */
    public final int compareToRange(Calendar cal) {
        if (cal == null) {
            throw new NullPointerException("cal == null");
        }

        // Both bounds count as inside: a value equal to the end date returns 0. Reading the bounds
        // computes them if they are not cached.
        if (cal.after(getEndDate())) {
            return 1;
        } else if (cal.before(getStartDate())) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Linear scan that returns true as soon as any semester's range contains the date; an empty
     * list gives false.
     */
    private static boolean isInSemesterPeriod(List<Semester> semesterPeriods, Calendar cal) {
        for (Semester s : semesterPeriods) {
            if (s.getDateRange().contains(cal)) {
                return true;
            }
        }

        return false;
    }

    public final boolean isSemesterDay(Calendar cal) {
        return isInSemesterPeriod(this.semesterPeriods, cal);
    }

    public final void syncDialogTime() {
        setDisplayedDate(this.lastShownTime);
    }

    public final void notifyListener(Calendar calendar) {
        // Without a registered listener, the change is dropped.
        if (dateChangeListener != null) {
            this.dateChangeListener.onDateChanged(calendar);
        }
    }

    /**
     * Takes a 1-to-7 weekday number and converts it, so 1 for Sunday checks entry 0.
     */
    public final boolean isWeekdayBlacklisted(int sliderDayOfWeek) {
        return this.weekdayBlacklist.contains(sliderDayOfWeek - 1);
    }

    public final String getIntervalName() {
        return this.intervalName;
    }

    public final int getDaysInPast() {
        return this.daysInPast;
    }

    public final int getDaysInFuture() {
        return this.daysInFuture;
    }

    public final long getReferenceTime() {
        return this.referenceTime;
    }

    /**
     * Returns the live list, so additions by callers also affect refresh.
     */
    public final List<DateRange> getBlockedRanges() {
        return this.blockedRanges;
    }

    public final boolean isSemesterTicket() {
        return this.semesterTicket;
    }

    public final boolean isInBreak() {
        return this.semesterInBreak;
    }

    public final boolean isInSemester() {
        return this.semesterInSemester;
    }

    public final List<Semester> getSemesterPeriods() {
        return this.semesterPeriods;
    }

    public final boolean isSemesterPeriodSelected() {
        // Outside validation mode this is always false, whatever the interval reports.
        return validationMode ? this.interval.isSemesterPeriodSelected() : false;
    }

    /**
     * Returns 0 without a selection, 2 when a semester period is selected in validation mode, and
     * 1 otherwise.
     */
    public final int getSemesterState() {
        if (!this.interval.hasSelection()) {
            return 0;
        } else {
            return !this.isSemesterPeriodSelected() ? 1 : 2;
        }
    }

    /**
     * Parses with English locale rules and returns null after printing the stack trace when the
     * text does not fit the pattern.
     */
    private static Date parseDate(String format, String date) {
        DateFormat template = new SimpleDateFormat(format, Locale.ENGLISH);

        try {
            return template.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final String formatDate(Context context, Date now) {
        return this.interval.formatDate(context, now);
    }
}
