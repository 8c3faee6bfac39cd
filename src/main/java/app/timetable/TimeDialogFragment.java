package app.timetable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TimePicker;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import java.util.Calendar;

/**
 * Asks for a request time: "set" returns the chosen time as fixed (EXTRA_FIXED true,
 * EXTRA_TIME), "now" returns that the time follows the clock (EXTRA_FIXED false).
 */
public final class TimeDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener {
    public static final String EXTRA_FIXED = TimeDialogFragment.class.getName() + ".FIXED";
    public static final String EXTRA_TIME = TimeDialogFragment.class.getName() + ".TIME";

    private TimePicker picker;

    public TimeDialogFragment() {
    }

    /**
     * @param fixed whether the time shown is a chosen one
     * @param time  the time shown, epoch millis
     * @param kind  the kind of time asked for (0: departure)
     */
    public TimeDialogFragment(boolean fixed, long time, int kind) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_FIXED, fixed);
        args.putLong(EXTRA_TIME, time);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getArguments().getLong(EXTRA_TIME));
        picker = new TimePicker(getActivity());
        picker.setIs24HourView(true);
        picker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(c.get(Calendar.MINUTE));
        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton(R.string.dialog_set, this)
                .setNeutralButton(R.string.time_now, this)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent result = new Intent();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            result.putExtra(EXTRA_FIXED, true);
            result.putExtra(EXTRA_TIME, chosenTime(getArguments().getLong(EXTRA_TIME),
                    picker.getCurrentHour(), picker.getCurrentMinute()));
        } else {
            result.putExtra(EXTRA_FIXED, false);
        }
        setResult(Activity.RESULT_OK, result);
        finishAndDismiss();
    }

    /** The day of the given time at hour:minute. */
    static long chosenTime(long day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
