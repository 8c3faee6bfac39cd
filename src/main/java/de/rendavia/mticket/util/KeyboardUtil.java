package de.rendavia.mticket.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import app.timetable.R;
import de.rendavia.mticket.view.FieldHandler;

/**
 * View helpers the screens share: soft keyboard, scrolling a form to its first field in error,
 * colours, theme and named image resources.
 */
public final class KeyboardUtil {

    private KeyboardUtil() {
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            hideKeyboard(activity.getWindow().getDecorView());
        }
    }

    /** Scrolls so that the handler's first field in error is at the top of the scroll view. */
    public static void scrollToField(FieldHandler handler, ScrollView scrollView) {
        View field = handler.getFirstInvalidField();
        if (field == null || scrollView == null) {
            return;
        }
        int top = 0;
        for (View v = field; v != null && v != scrollView; v = (View) v.getParent()) {
            top += v.getTop();
            if (!(v.getParent() instanceof View)) {
                break;
            }
        }
        scrollView.smoothScrollTo(0, top);
    }

    public static void hideKeyboardAndScroll(FieldHandler handler, ScrollView scrollView) {
        hideKeyboard(scrollView);
        scrollToField(handler, scrollView);
    }

    /** A colour from a colour resource, or from a theme attribute such as android.R.attr.textColorPrimary. */
    public static int resolveColor(Context context, int id) {
        Resources res = context.getResources();
        if ("attr".equals(res.getResourceTypeName(id))) {
            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(id, value, true);
            return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
        }
        return ContextCompat.getColor(context, id);
    }

    /** The resource usable as a view background, or 0 when the id names nothing. */
    public static int getBackgroundResource(Context context, int id) {
        try {
            context.getResources().getResourceTypeName(id);
            return id;
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    /** The theme the application declares, else the library's default theme. */
    public static int getThemeResource(Activity activity) {
        int theme = activity.getApplicationInfo().theme;
        return theme != 0 ? theme : R.style.ThemeDefault;
    }

    /** A drawable named by file name (extension ignored), or null when none exists. */
    public static Drawable loadImageResource(Context context, String fileName) {
        int dot = fileName.lastIndexOf('.');
        String name = dot > 0 ? fileName.substring(0, dot) : fileName;
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? ContextCompat.getDrawable(context, id) : null;
    }
}
