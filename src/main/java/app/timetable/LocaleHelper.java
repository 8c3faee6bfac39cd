package app.timetable;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Locale;

/**
 * Locale of the app and resources looked up by names built from parts joined with "_".
 */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 0 when no resource of that type has the joined name.
     */
    public static int getResourceId(Context context, String type, CharSequence[] parts) {
        return context.getResources().getIdentifier(TextUtils.join("_", parts), type, getPackageName(context));
    }

    /**
     * The string named by the first count parts, or null when there is none.
     */
    public static String getResourceString(Context context, int count, CharSequence[] parts) {
        int id = getResourceId(context, "string", Arrays.copyOf(parts, Math.min(count, parts.length)));
        return id == 0 ? null : context.getString(id);
    }

    public static String getString(Context context, CharSequence[] parts) {
        return getResourceString(context, parts.length, parts);
    }
}
