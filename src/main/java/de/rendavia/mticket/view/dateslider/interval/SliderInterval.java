package de.rendavia.mticket.view.dateslider.interval;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.timetable.R;
import de.rendavia.mticket.model.DateRange;
import de.rendavia.mticket.view.dateslider.DateSlider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The unit a date slider moves in (a day, a week, a quarter of an hour, ...): how a time is
 * normalized to the unit's start, how the slider's bounds are widened to whole units, which date
 * is selected by default, and the dialog view that steps through the selectable dates. A date is
 * selectable when it lies within the slider's bounds, its weekday is not blacklisted and it lies
 * in no blocked range.
 */
public abstract class SliderInterval {
    protected final DateSlider slider;
    private long referenceTime = System.currentTimeMillis();
    /** Minutes after the reference time that the default selection starts from. */
    private int defaultTime;
    private Calendar selectedDate;
    private Calendar displayedDate;
    private Dialog dialog;
    private TextView dateView;

    protected SliderInterval(DateSlider slider) {
        this.slider = slider;
    }

    /** Sets cal to the start of its unit. */
    public abstract void normalize(Calendar cal);

    /** Moves cal by one unit: direction 1 forwards, -1 backwards. */
    protected abstract void step(Calendar cal, int direction);

    /** The unit's pattern for SimpleDateFormat. */
    protected abstract String getPattern();

    public void setDefaultTime(int defaultTime) {
        this.defaultTime = defaultTime;
    }

    public void setReferenceTime(long referenceTime) {
        this.referenceTime = referenceTime;
    }

    protected final long getReferenceTime() {
        return referenceTime;
    }

    /** Moves a lower bound to the start of its unit. */
    public void adjustStart(Calendar cal) {
        normalize(cal);
    }

    /** Moves an upper bound to the last moment of its unit. */
    public void adjustEnd(Calendar cal) {
        normalize(cal);
        step(cal, 1);
        cal.add(Calendar.MILLISECOND, -1);
    }

    public boolean isSelectable(Calendar cal) {
        if (slider.compareToRange(cal) != 0 || slider.isWeekdayBlacklisted(cal.get(Calendar.DAY_OF_WEEK))) {
            return false;
        }
        for (DateRange range : slider.getBlockedRanges()) {
            if (range.contains(cal)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first selectable date from the reference time plus the default time on (from the
     * slider's start when that is later); no selection when there is none.
     */
    public void selectDefaultDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(referenceTime);
        cal.add(Calendar.MINUTE, defaultTime);
        normalize(cal);
        if (cal.before(slider.getStartDate())) {
            cal.setTimeInMillis(slider.getStartDate().getTimeInMillis());
        }
        setSelectedDate(findSelectable(cal, 1));
    }

    /** The first selectable date from cal on in direction (cal itself included), or null. */
    protected final Calendar findSelectable(Calendar from, int direction) {
        Calendar cal = (Calendar) from.clone();
        while (slider.compareToRange(cal) == 0) {
            if (isSelectable(cal)) {
                return cal;
            }
            step(cal, direction);
        }
        return null;
    }

    public boolean hasSelection() {
        return selectedDate != null;
    }

    public Calendar getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(Calendar cal) {
        selectedDate = cal == null ? null : (Calendar) cal.clone();
        if (cal != null) {
            setDisplayedDate(cal);
        }
    }

    /** The date the open dialog shows; the selection (or the slider's start) before it moved. */
    public Calendar getDisplayedDate() {
        if (displayedDate == null) {
            return (Calendar) (selectedDate != null ? selectedDate : slider.getStartDate()).clone();
        }
        return displayedDate;
    }

    public void setDisplayedDate(Calendar cal) {
        displayedDate = cal == null ? null : (Calendar) cal.clone();
        update();
    }

    public boolean isSemesterPeriodSelected() {
        return false;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public String formatTitle(Calendar cal) {
        if (slider.getTitleProvider() != null) {
            return slider.getTitleProvider().getTitle();
        }
        return formatDate(null, cal.getTime());
    }

    public String formatDate(Context context, Date date) {
        return new SimpleDateFormat(getPattern(), Locale.getDefault()).format(date);
    }

    /** Shows the displayed date again, e.g. after the semesters changed. */
    public void update() {
        if (dateView != null) {
            dateView.setText(formatDate(dateView.getContext(), getDisplayedDate().getTime()));
        }
        if (dialog != null && dialog.isShowing()) {
            slider.updateTitle();
        }
    }

    /**
     * Previous and next step to the neighbouring selectable date; the button below takes the
     * shown date, tells the slider's listener and closes the dialog.
     */
    public View createView(final Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setText("<");
        dateView = new TextView(context);
        dateView.setGravity(Gravity.CENTER);
        Button next = new Button(context);
        next.setText(">");
        row.addView(previous);
        row.addView(dateView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(next);
        Button ok = new Button(context);
        ok.setText(R.string.dialog_set);
        root.addView(row);
        root.addView(ok);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move(-1);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move(1);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar shown = getDisplayedDate();
                if (isSelectable(shown)) {
                    setSelectedDate(shown);
                    slider.notifyListener(slider.getSelectedCalendar());
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        update();
        return root;
    }

    /** Moves the displayed date to the neighbouring selectable date, if there is one. */
    public void move(int direction) {
        Calendar cal = (Calendar) getDisplayedDate().clone();
        step(cal, direction);
        Calendar found = findSelectable(cal, direction);
        if (found != null) {
            setDisplayedDate(found);
        }
    }

    protected static void startOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }
}
