/*
 * Collects a date through three numeric boxes (day, month, year) in an alert dialog and stores it
 * as a normalized string. Text watchers pad single digits, wipe out-of-range days and months,
 * expand two-digit years and move focus to the next box. Backspace in an empty month or year box
 * moves focus back, and each box clears itself when it gains focus. On confirmation onClick builds
 * a local-midnight Calendar and rejects dates the lenient calendar rolled over or that fall
 * outside the min/max limits taken from DateConstraint validators in buildDialog; otherwise it
 * stores the value and dismisses. parseDate reads stored strings back in one of four patterns for
 * display, holder text and JSON output.
 */
package de.rendavia.mticket.view.field;

import app.timetable.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import com.google.gson.JsonObject;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.tracking.TrackerRegistry;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.constraint.DateConstraint;
import de.rendavia.mticket.view.constraint.DateConstraints;
import de.rendavia.mticket.view.holder.BaseFieldHolder;


import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public final class DateNumberField extends AlertDialogField {
    /**
     * Package-private so the inner listener classes can read and edit the boxes; assigned in
     * buildDialog, so the listeners depend on that having run.
     */
    TextInputEditText dayField;
    /**
     * Parsed form of the value given to setValue(String, boolean); when null, getDisplayValue
     * returns null and putJsonValue writes nothing.
     */
    private Calendar valueCalendar;
    TextInputEditText monthField;
    /**
     * Pattern from the attribute's format entry, read in createView; null or empty selects the
     * locale's medium date style in getReadableDateString.
     */
    private String dateFormat;
    /**
     * Shown in an alert and sent to the tracker when a confirmed date lies before minDate; taken
     * from the same constraint as minDate.
     */
    private String minDateMessage;
    private String maxDateMessage;
    /**
     * Inline error label inside the dialog layout, shown and hidden by setErrorMessage.
     */
    private TextView errorText;
    TextInputEditText yearField;
    /**
     * Normalized string produced by setValue(String) and returned by getValue; null when the last
     * input did not parse.
     */
    private String value;
    /**
     * Set in buildDialog from DateConstraint validators and checked in onClick; null means no
     * limit on that side.
     */
    private Date minDate;
    private Date maxDate;

    /**
     * Clears the day box when it gains focus, so it is always retyped from scratch. When the box
     * loses focus, a lone digit 1 to 9 is padded with a zero, e.g. 7 becomes 07; a lone 0 is left
     * as it is.
     */
    class DayFocusListener implements View.OnFocusChangeListener {
        DayFocusListener() {
        }

        @Override // android.view.View.OnFocusChangeListener
        public final void onFocusChange(View view, boolean z) {
            Editable editableText = DateNumberField.this.dayField.getEditableText();
            if (z) {
                editableText.clear();
            } else if (editableText.length() == 1 && DateNumberField.parseInt(editableText, -1) > 0 && DateNumberField.parseInt(editableText, -1) <= 9) {
                // The insert re-enters DayWatcher with two digits; the box has already lost focus,
                // so that pass moves no focus.
                editableText.insert(0, "0");
            }
        }
    }

    /**
     * Runs after each edit of the day box. Text with any non-digit is left alone, and empty text
     * counts as digits only but matches no branch.
     */
    class DayWatcher implements TextWatcher {
        DayWatcher() {
        }

        @Override // android.text.TextWatcher
        public final void afterTextChanged(Editable editable) {
            if (TextUtils.isDigitsOnly(editable.toString())) {
                // A first digit of 4 to 9 cannot take a second digit, so it is completed at once:
                // 5 becomes 05 and focus moves on. A first digit of 0 to 3 waits for a second
                // digit.
                if (editable.length() == 1 && DateNumberField.parseInt(editable, 0) >= 4) {
                    // This insert re-enters afterTextChanged with 05, whose length-2 branch
                    // range-checks it and may already move focus.
                    editable.insert(0, "0");
                    if (DateNumberField.this.dayField.isFocused()) {
                        // 66 is View.FOCUS_RIGHT; a null result leaves focus where it is.
                        View focusSearch = DateNumberField.this.dayField.focusSearch(66);
                        if (focusSearch != null) {
                            focusSearch.requestFocus();
                        }
                    }
                } else if (editable.length() == 2) {
                    int day = DateNumberField.parseInt(editable, 0);
                    // Only the 1 to 31 range is checked here, e.g. 00 and 35 are wiped while 31
                    // passes for any month; onClick catches days the month does not have.
                    if (day == 0 || day > 31) {
                        // The delete and the setText each re-enter this watcher with empty text,
                        // which matches no branch.
                        editable.delete(0, editable.length());
                        DateNumberField.this.dayField.setText("");
                        return;
                    }
                    if (DateNumberField.this.dayField.isFocused()) {
                        View focusSearch2 = DateNumberField.this.dayField.focusSearch(66);
                        if (focusSearch2 != null) {
                            focusSearch2.requestFocus();
                        }
                    }
                } else if (editable.length() > 2) {
                    // Removes the last character, not necessarily the one just typed: with the
                    // cursor at the start, typing 1 before 23 gives 123, which becomes 12 and is
                    // then range-checked by the re-entered pass.
                    editable.delete(editable.length() - 1, editable.length());
                    if (DateNumberField.this.dayField.isFocused()) {
                        View focusSearch3 = DateNumberField.this.dayField.focusSearch(66);
                        if (focusSearch3 != null) {
                            focusSearch3.requestFocus();
                        }
                    }
                }
            }
        }

        @Override // android.text.TextWatcher
        public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override // android.text.TextWatcher
        public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }
    }

    class EditorActionListener implements TextView.OnEditorActionListener {
        EditorActionListener() {
        }

        @Override // android.widget.TextView.OnEditorActionListener
        public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // 6 is EditorInfo.IME_ACTION_DONE; any other action returns false, so default handling
            // goes on.
            if (i == 6) {
                Button button = null;
                Dialog dialog = DateNumberField.this.getDialog();
                if (dialog != null) {
                    button = (Button) dialog.findViewById(android.R.id.button1);
                }
                // The positive button's click handler, installed by DialogField.showDialog as a
                // ButtonClickListener, calls onClick with -1 and so runs the full validation.
                button.performClick();
                // applyValue runs after performClick returns, whether or not validation accepted
                // the date.
                DateNumberField.this.applyValue();
                // Returning true consumes the done action.
                return true;
            }
            return false;
        }
    }

    /**
     * Closes only the error alert, so the number dialog stays open for correction; the max and
     * invalid-date alerts use identical listeners.
     */
    class MinDateDismissListener implements DialogInterface.OnClickListener {
        MinDateDismissListener() {
        }

        @Override // android.content.DialogInterface.OnClickListener
        public final void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }

    /**
     * Same clear-on-focus and single-digit padding as the day box, e.g. 3 becomes 03 when focus
     * leaves.
     */
    class MonthFocusListener implements View.OnFocusChangeListener {
        MonthFocusListener() {
        }

        @Override // android.view.View.OnFocusChangeListener
        public final void onFocusChange(View view, boolean z) {
            Editable editableText = DateNumberField.this.monthField.getEditableText();
            if (z) {
                editableText.clear();
            } else if (editableText.length() == 1 && DateNumberField.parseInt(editableText, -1) > 0 && DateNumberField.parseInt(editableText, -1) <= 9) {
                editableText.insert(0, "0");
            }
        }
    }

    class MonthKeyListener implements View.OnKeyListener {
        MonthKeyListener() {
        }

        @Override // android.view.View.OnKeyListener
        public final boolean onKey(View view, int i, KeyEvent keyEvent) {
            // 67 is KeyEvent.KEYCODE_DEL and 17 is View.FOCUS_LEFT: backspace in an empty, focused
            // month box moves focus left, and the box that gains focus clears itself through its
            // focus listener.
            if (i == 67 && DateNumberField.this.monthField.getText().length() == 0 && view.isFocused()) {
                View focusSearch = view.focusSearch(17);
                if (focusSearch != null) {
                    focusSearch.requestFocus();
                }
                // Both branches return false, so the key event is never consumed and normal
                // deletion still runs.
                return false;
            }
            return false;
        }
    }

    class MonthWatcher implements TextWatcher {
        MonthWatcher() {
        }

        @Override // android.text.TextWatcher
        public final void afterTextChanged(Editable editable) {
            if (TextUtils.isDigitsOnly(editable.toString())) {
                // A first digit of 2 to 9 can only be a single-digit month, so it is padded at
                // once (4 becomes 04). 0 and 1 wait for a second digit, which allows 10 to 12.
                if (editable.length() == 1 && DateNumberField.parseInt(editable, 0) >= 2) {
                    editable.insert(0, "0");
                    if (DateNumberField.this.monthField.isFocused()) {
                        View focusSearch = DateNumberField.this.monthField.focusSearch(66);
                        if (focusSearch != null) {
                            focusSearch.requestFocus();
                        }
                    }
                } else if (editable.length() == 2) {
                    // 01 to 12 are accepted and move focus on; 00 and 13 to 99 clear the box.
                    if (DateNumberField.parseInt(editable, 0) != 0 && DateNumberField.parseInt(editable, 0) <= 12) {
                        if (DateNumberField.this.monthField.isFocused()) {
                            View focusSearch2 = DateNumberField.this.monthField.focusSearch(66);
                            if (focusSearch2 != null) {
                                focusSearch2.requestFocus();
                            }
                        }
                    } else {
                        editable.delete(0, editable.length());
                        DateNumberField.this.monthField.setText("");
                    }
                } else if (editable.length() > 2) {
                    // Same last-character trim as in DayWatcher; the trimmed text re-enters this
                    // watcher and is range-checked there.
                    editable.delete(editable.length() - 1, editable.length());
                    if (DateNumberField.this.monthField.isFocused()) {
                        View focusSearch3 = DateNumberField.this.monthField.focusSearch(66);
                        if (focusSearch3 != null) {
                            focusSearch3.requestFocus();
                        }
                    }
                }
                // Final check after the branches: whatever still parses above 12 is cleared, while
                // empty text parses to the default 0 and is kept.
                if (DateNumberField.parseInt(editable, 0) > 12) {
                    editable.delete(0, editable.length());
                }
            }
        }

        @Override // android.text.TextWatcher
        public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override // android.text.TextWatcher
        public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }
    }

    /**
     * Runs on every show of the dialog, because getDialog installs it each time.
     */
    class ShowListener implements DialogInterface.OnShowListener {
        ShowListener() {
        }

        @Override // android.content.DialogInterface.OnShowListener
        public final void onShow(DialogInterface dialogInterface) {
            // Every show starts with three empty boxes, so a date must be typed in full each time
            // the dialog opens.
            if (DateNumberField.this.dayField != null) {
                DateNumberField.this.dayField.setText("");
            }
            if (DateNumberField.this.monthField != null) {
                DateNumberField.this.monthField.setText("");
            }
            if (DateNumberField.this.yearField != null) {
                DateNumberField.this.yearField.setText("");
            }
            DateNumberField.this.dayField.requestFocus();
            TextInputEditText textInputEditText = DateNumberField.this.dayField;
            ShowRunnable showRunnable = new ShowRunnable();
            // The keyboard request is posted on the day box's message queue and runs 50 ms later
            // rather than inside onShow.
            textInputEditText.postDelayed(showRunnable, 50L);
        }

        /**
         * Asks the input method manager to show the soft keyboard for the day box; flag 1 is
         * InputMethodManager.SHOW_IMPLICIT.
         */
        class ShowRunnable implements Runnable {
            ShowRunnable() {
            }

            @Override // java.lang.Runnable
            public final void run() {
                ((InputMethodManager) DateNumberField.this.getContext().getSystemService("input_method")).showSoftInput(DateNumberField.this.dayField, 1);
            }
        }
    }

    /**
     * Clears the year box on focus gain; unlike day and month, nothing is padded when focus
     * leaves.
     */
    class YearFocusListener implements View.OnFocusChangeListener {
        YearFocusListener() {
        }

        @Override // android.view.View.OnFocusChangeListener
        public final void onFocusChange(View view, boolean z) {
            if (z) {
                DateNumberField.this.yearField.getEditableText().clear();
            }
        }
    }

    class MaxDateDismissListener implements DialogInterface.OnClickListener {
        MaxDateDismissListener() {
        }

        @Override // android.content.DialogInterface.OnClickListener
        public final void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }

    class YearKeyListener implements View.OnKeyListener {
        YearKeyListener() {
        }

        @Override // android.view.View.OnKeyListener
        public final boolean onKey(View view, int i, KeyEvent keyEvent) {
            // Same backspace handling as the month box: in an empty year box focus moves left, and
            // the box that receives it clears itself.
            if (i == 67 && DateNumberField.this.yearField.getText().length() == 0 && view.isFocused()) {
                View focusSearch = view.focusSearch(17);
                if (focusSearch != null) {
                    focusSearch.requestFocus();
                }
                return false;
            }
            return false;
        }
    }

    class BirthdayInvalidDismissListener implements DialogInterface.OnClickListener {
        BirthdayInvalidDismissListener() {
        }

        @Override // android.content.DialogInterface.OnClickListener
        public final void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }

    class YearWatcher implements TextWatcher {
        YearWatcher() {
        }

        @Override // android.text.TextWatcher
        public final void afterTextChanged(Editable editable) {
            if (TextUtils.isDigitsOnly(editable.toString())) {
                // Empty text parses to 0; the current year is read from the device clock on every
                // edit.
                int enteredYear = DateNumberField.parseInt(editable, 0);
                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                gregorianCalendar.setTimeInMillis(System.currentTimeMillis());
                int currentYear = gregorianCalendar.get(Calendar.YEAR);
                if (editable.length() == 2) {
                    // 19 and 20 are kept as typed because they may begin a four-digit year, so the
                    // two-digit years 19 and 20 are never expanded.
                    if (enteredYear == 19 || enteredYear == 20) {
                        return;
                    }
                    // Expand a two-digit year to 19xx or 20xx depending on the current year
                    if (enteredYear + 2000 > currentYear) {
                        // If the year in the 2000s would lie after the current year, the 1900s are
                        // used instead: 85 gives 2085, which is later, so 1985, while 07 gives
                        // 2007, which is not, so 2007. The insert re-enters this watcher with four
                        // digits.
                        editable.insert(0, "19");
                    } else {
                        editable.insert(0, "20");
                    }
                    if (DateNumberField.this.yearField.isFocused()) {
                        View focusSearch = DateNumberField.this.yearField.focusSearch(66);
                        if (focusSearch != null) {
                            focusSearch.requestFocus();
                            return;
                        }
                        return;
                    }
                    return;
                } else if (editable.length() == 4) {
                    // A four-digit year moves focus only if it lies strictly between the current
                    // year minus 100 and the current year. Years outside that range, such as the
                    // current year itself, are kept, but focus stays put.
                    if (enteredYear >= currentYear || enteredYear <= currentYear - 100) {
                        return;
                    }
                    if (DateNumberField.this.yearField.isFocused()) {
                        View focusSearch2 = DateNumberField.this.yearField.focusSearch(66);
                        if (focusSearch2 != null) {
                            focusSearch2.requestFocus();
                            return;
                        }
                        return;
                    }
                    return;
                } else if (editable.length() > 4) {
                    // Anything beyond four digits loses its last character, then focus moves on.
                    editable.delete(editable.length() - 1, editable.length());
                    if (DateNumberField.this.yearField.isFocused()) {
                        View focusSearch3 = DateNumberField.this.yearField.focusSearch(66);
                        if (focusSearch3 != null) {
                            focusSearch3.requestFocus();
                            return;
                        }
                        return;
                    }
                    return;
                } else {
                    return;
                }
            }
        }

        @Override // android.text.TextWatcher
        public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override // android.text.TextWatcher
        public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }
    }

    public DateNumberField(LayoutFieldView layoutFieldView) {
        super(layoutFieldView);
    }

    /**
     * Returns defaultValue for empty or non-numeric text, e.g. an empty box gives -1 in onClick
     * and 0 in the watchers.
     */
    private static int parseInt(Editable editable, int defaultValue) {
        try {
            return Integer.parseInt(editable.toString());
        } catch (NumberFormatException unused) {
            return defaultValue;
        }
    }

    @Override
    protected final String getDisplayValue() {
        Calendar calendar = this.valueCalendar;
        if (calendar != null) {
            // Always dd.MM.yyyy in German locale, independent of dateFormat.
            return new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(this.valueCalendar.getTime());
        }
        return null;
    }

    // Dates without a time of day are stored without the time part
    private static DateFormat getValueFormat(Calendar calendar) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Seconds are not checked, so 00:00:30 is also written as date only.
        if (calendar.get(Calendar.MINUTE) == 0 && calendar.get(Calendar.HOUR_OF_DAY) == 0) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        }
        return simpleDateFormat;
    }

    @Override
    protected final void setHolderValue(BaseFieldHolder baseFieldHolder, String str, int i) {
        // Only when i is 1 is the string turned into readable form; any other i passes it through
        // unchanged.
        if (i == 1) {
            str = getReadableDateString(str);
        }
        super.setHolderValue(baseFieldHolder, str, i);
    }

    /**
     * Returns the input unchanged if it does not parse. Otherwise it formats the date with
     * dateFormat in English locale, or in the default locale's medium style (2 is
     * DateFormat.MEDIUM) if dateFormat is null or empty.
     */
    private String getReadableDateString(final String str) {
        final Calendar calendar = Calendar.getInstance();
        if (parseDate(calendar, str)) {
            if (this.dateFormat == null || this.dateFormat.isEmpty()) {
                return DateFormat.getDateInstance(2, Locale.getDefault()).format(calendar.getTime());
            }
            DateFormat format;
            try {
                // An invalid pattern throws IllegalArgumentException here; it is logged, and the
                // medium default-locale style is used instead.
                format = new SimpleDateFormat(this.dateFormat, Locale.ENGLISH);
            } catch (IllegalArgumentException unused) {
                LogCat.w("ViewTypeDateNumberField", "getReadableDateString() IllegalArgumentException mFormat=" + this.dateFormat);
                format = DateFormat.getDateInstance(2, Locale.getDefault());
            }
            return format.format(calendar.getTime());
        }
        return str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int day;
        int month;
        int year;
        // Only -1 (the positive button, also reached through the done action) and -5 run
        // validation; other codes go to DialogField.onClick, which dismisses for -2.
        if (i != -1 && i != -5) {
            super.onClick(dialogInterface, i);
            return;
        }
        // A missing box or non-numeric text gives -1, which never survives the round-trip check
        // below, because the calendar rolls it over to another day, month or year.
        TextInputEditText textInputEditText = this.dayField;
        if (textInputEditText != null) {
            day = parseInt(textInputEditText.getText(), -1);
        } else {
            day = -1;
        }
        TextInputEditText textInputEditText2 = this.monthField;
        if (textInputEditText2 != null) {
            month = parseInt(textInputEditText2.getText(), -1);
        } else {
            month = -1;
        }
        TextInputEditText textInputEditText3 = this.yearField;
        if (textInputEditText3 != null) {
            year = parseInt(textInputEditText3.getText(), -1);
        } else {
            year = -1;
        }
        Calendar instance = Calendar.getInstance();
        setDate(instance, day, month, year);
        // A lenient calendar rolls over invalid dates, so compare the fields back
        int calendarDay = instance.get(Calendar.DAY_OF_MONTH);
        // Example: day 31 with month 2 rolls over into March, so calendarDay comes back as 2 or 3
        // and dayMatches is false. Month 13 rolls into January of the next year, so both
        // monthMatches and yearMatches fail.
        boolean dayMatches = calendarDay == day;
        boolean monthMatches = instance.get(Calendar.MONTH) == month - 1;
        boolean yearMatches = instance.get(Calendar.YEAR) == year;
        if (dayMatches && monthMatches && yearMatches) {
            Date time = instance.getTime();
            // before is strict, so a date exactly at minDate passes; a rejected date returns
            // without dismissing, so the number dialog stays open.
            if (this.minDate != null && time.before(this.minDate)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getResources().getString(R.string.error));
                builder.setMessage(this.minDateMessage);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.dialog_set, new MinDateDismissListener());
                builder.create().show();
                // The tracker receives the same message text the alert showed.
                TrackerRegistry.getInstance().trackErrorEvent("global", this.minDateMessage);
                return;
            } else if (this.maxDate != null && time.after(this.maxDate)) {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(getContext());
                builder2.setTitle(getResources().getString(R.string.error));
                builder2.setMessage(this.maxDateMessage);
                builder2.setCancelable(false);
                builder2.setPositiveButton(R.string.dialog_set, new MaxDateDismissListener());
                builder2.create().show();
                TrackerRegistry.getInstance().trackErrorEvent("global", this.maxDateMessage);
                return;
            }
        } else {
            // Any field that did not survive the round trip leads to the generic invalid-date
            // alert.
            AlertDialog.Builder builder3 = new AlertDialog.Builder(getContext());
            builder3.setTitle(getResources().getString(R.string.error));
            builder3.setMessage(getContext().getResources().getString(R.string.dialog_birthday_date_not_valid));
            builder3.setCancelable(false);
            builder3.setPositiveButton(R.string.dialog_set, new BirthdayInvalidDismissListener());
            builder3.create().show();
            TrackerRegistry.getInstance().trackErrorEvent("global", getContext().getString(R.string.dialog_birthday_date_not_valid));
            // Focus goes to the first mismatching box in day, month, year order, and that box then
            // clears itself through its focus listener.
            if (!dayMatches) {
                this.dayField.requestFocus();
                return;
            } else if (!monthMatches) {
                this.monthField.requestFocus();
                return;
            } else {
                this.yearField.requestFocus();
                return;
            }
        }
        // setDate zeroes the time, so getValueFormat always picks the date-only yyyy-MM-dd pattern
        // on this path.
        Calendar instance2 = Calendar.getInstance();
        setDate(instance2, day, month, year);
        // Goes through the one-argument setValue, which parses the string again and fills value.
        setValue(getValueFormat(instance2).format(instance2.getTime()));
        // The dialog is dismissed only on this accepted path.
        dialogInterface.dismiss();
    }

    /**
     * MONTH is zero-based. Zeroing the time makes the result local midnight.
     */
    private static void setDate(Calendar calendar, int day, int month, int year) {
        // Calendars from Calendar.getInstance() are lenient by default, so out-of-range parts are
        // not rejected here; they roll over when a field is next read.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    @Override
    public final void setValue(String str, boolean z) {
        // The calendar is created only for a non-null value. A null value clears it. A parse
        // failure keeps the previous date.
        if (str == null) {
            this.valueCalendar = null;
        } else if (this.valueCalendar == null) {
            this.valueCalendar = Calendar.getInstance();
        }
        // parseDate returns false for null before it touches the calendar, so the cleared calendar
        // is never used here.
        parseDate(this.valueCalendar, str);
        super.setValue(str, z);
    }

    @Override
    public final void setValue(String str) {
        Calendar instance = Calendar.getInstance();
        // A midnight time is written as yyyy-MM-dd, any other time as yyyy-MM-dd HH:mm:ss, and
        // null or unparsable input stores null; e.g. dd.MM.yyyy input comes out in yyyy-MM-dd
        // form. Only value is set here, not valueCalendar.
        this.value = parseDate(instance, str) ? getValueFormat(instance).format(instance.getTime()) : null;
        super.setValue(this.value);
    }

    @Override
    public final void setErrorMessage(String str) {
        super.setErrorMessage(str);
        // errorText exists only once buildDialog has run; before that, only the base class
        // receives the message.
        if (this.errorText != null) {
            if (str != null) {
                this.errorText.setText(str);
                this.errorText.setVisibility(View.VISIBLE);
                return;
            }
            this.errorText.setVisibility(View.GONE);
        }
    }

    @Override
    public final void clearError() {
        super.clearError();
        // Also hides the inline label; the base setErrorMessage is reached a second time, with
        // null, through this class's override.
        setErrorMessage(null);
    }

    @Override
    public final String getValue() {
        if (this.value != null) {
            return this.value;
        }
        return null;
    }

    @Override
    public final void putJsonValue(JsonObject jsonObject, boolean z, boolean z2) {
        // Writes nothing when no date is set; otherwise it always uses the full pattern with time,
        // unlike getValueFormat.
        if (this.valueCalendar != null) {
            putValue(jsonObject, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(this.valueCalendar.getTime()));
        }
    }

    @Override
    protected final BaseFieldHolder createView(LayoutInflater layoutInflater, Attribute attribute) {
        // The format entry is read before the base view is built; getReadableDateString uses it
        // later.
        this.dateFormat = attribute.getContent().get("format").getAsString();
        return super.createView(layoutInflater, attribute);
    }

    @Override
    public final void showDialog() {
        super.showDialog();
    }

    @Override
    public final AlertDialog.Builder buildDialog(AlertDialog.Builder builder) {
        long timeInMillis;
        // Each build inflates a fresh layout and rebinds the three boxes and the error label, so
        // those fields always point at the latest dialog.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.tickeos_dialog_date_numberpad, null, false);
        this.errorText = (TextView) inflate.findViewById(R.id.tickeos_text_error);
        this.dayField = (TextInputEditText) inflate.findViewById(R.id.editText_day);
        this.monthField = (TextInputEditText) inflate.findViewById(R.id.editText_month);
        this.yearField = (TextInputEditText) inflate.findViewById(R.id.editText_year);
        // The start time is the stored date, or the current time if none is stored, and is then
        // clamped into the limits below.
        if (this.valueCalendar != null) {
            timeInMillis = this.valueCalendar.getTimeInMillis();
        } else {
            timeInMillis = System.currentTimeMillis();
        }
        // Validators are split with DateConstraints.filter: the list for true supplies minDate and
        // its message from its last entry, and the list for false supplies maxDate from its first
        // entry.
        List limits = getValidators().findAll(DateConstraint.class);
        List<DateConstraint> minLimits = DateConstraints.filter(limits, true);
        List<DateConstraint> maxLimits = DateConstraints.filter(limits, false);
        if (!minLimits.isEmpty()) {
            this.minDate = minLimits.get(minLimits.size() - 1).getDate();
            this.minDateMessage = minLimits.get(minLimits.size() - 1).getMessage();
            // Example: with no stored date and a minDate in the future, timeInMillis becomes
            // minDate; because the maximum is applied afterwards, it wins if both limits clamp.
            if (this.minDate.getTime() > timeInMillis) {
                timeInMillis = this.minDate.getTime();
            }
        }
        if (!maxLimits.isEmpty()) {
            this.maxDate = maxLimits.get(0).getDate();
            this.maxDateMessage = maxLimits.get(0).getMessage();
            if (this.maxDate.getTime() < timeInMillis) {
                timeInMillis = this.maxDate.getTime();
            }
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        this.yearField.setOnEditorActionListener(new EditorActionListener());
        this.dayField.addTextChangedListener(new DayWatcher());
        this.monthField.addTextChangedListener(new MonthWatcher());
        this.yearField.addTextChangedListener(new YearWatcher());
        this.monthField.setOnKeyListener(new MonthKeyListener());
        this.yearField.setOnKeyListener(new YearKeyListener());
        this.dayField.setOnFocusChangeListener(new DayFocusListener());
        this.monthField.setOnFocusChangeListener(new MonthFocusListener());
        this.yearField.setOnFocusChangeListener(new YearFocusListener());
        // Both buttons call this field's onClick; the ButtonClickListener that
        // DialogField.showDialog later puts on the button views also ends in this onClick.
        builder.setNegativeButton(R.string.dialog_cancel, this);
        builder.setPositiveButton(R.string.dialog_set, this);
        builder.setView(inflate);
        return builder;
    }

    @Override
    public final Dialog getDialog() {
        Dialog dialog = super.getDialog();
        // A new ShowListener replaces the previous one on every call; DialogField.showDialog goes
        // through getDialog, so every show clears the boxes.
        dialog.setOnShowListener(new ShowListener());
        return dialog;
    }

    private static boolean parseDate(Calendar calendar, String str) {
        if (str == null) {
            return false;
        }
        // The pattern is chosen by separator: a dot selects dd.MM.yyyy and a dash selects
        // yyyy-MM-dd, each with HH:mm:ss added when a colon is present. Text with neither falls
        // back to yyyy-MM-dd.
        SimpleDateFormat simpleDateFormat = str.contains(".") ? str.contains(":") ? new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ENGLISH) : new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH) : str.contains("-") ? str.contains(":") ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH) : new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH) : new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range day or month in the text
            // rolls over instead of failing.
            calendar.setTime(simpleDateFormat.parse(str));
            return true;
        } catch (ParseException e) {
            // On failure the calendar is left unchanged, and false is returned after logging.
            LogCat.stackTrace("ViewTypeDateNumberField", str, e);
            return false;
        }
    }
}
