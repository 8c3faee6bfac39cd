/*
 * Static helpers turn a failed request into an alert dialog and move the soft keyboard in or out.
 * Each helper returns silently when its context or target is null.
 */
package app.timetable;

import android.app.AlertDialog;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import java.io.IOException;

/**
 * Shows request errors and shows or hides the soft keyboard.
 */
public final class ErrorDialogs {

    private ErrorDialogs() {
    }

    /**
     * Shows the error in a dialog: network failures as unreachable, others with their message.
     */
    public static void showError(Context context, Exception error) {
        if (context == null) {
            return;
        }
        String message;
        // An IOException counts as a network failure when thrown directly or as the immediate
        // cause. One nested two levels deep falls through to its message instead.
        if (error instanceof IOException || (error != null && error.getCause() instanceof IOException)) {
            message = context.getString(R.string.error_network_unreachable);
        } else if (error == null || error.getMessage() == null) {
            message = context.getString(R.string.error_unknown_error_occured);
        } else {
            message = error.getMessage();
        }
        // The neutral button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.error)
                .setMessage(message)
                .setNeutralButton(R.string.ok, null)
                .show();
    }

    public static void showKeyboard(Context context, View input) {
        if (context == null || input == null) {
            return;
        }
        // Focus is requested first, because the input method is shown for the focused view.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        if (context == null || windowToken == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }
}
