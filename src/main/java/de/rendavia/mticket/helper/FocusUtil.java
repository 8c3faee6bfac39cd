package de.rendavia.mticket.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Moves the focus to the form field the user has to correct.
 */
public final class FocusUtil {

    private FocusUtil() {
    }

    /**
     * Focuses the first text field below root (in layout order) that shows an error. Returns
     * whether one was found.
     */
    public static boolean focusFirstInvalid(View root) {
        if (root instanceof TextView && ((TextView) root).getError() != null) {
            root.requestFocus();
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (focusFirstInvalid(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
