package de.rendavia.mticket.util;

import android.content.res.Resources;

import java.util.Locale;

/**
 * Locale of the resources and look-up of resources by name.
 */
public final class LocaleUtil {
    /** The package the app's resources are registered under. */
    private static final String RES_PACKAGE = de.allavan.uptrade.android.fahrinfo.rnv.R.class.getPackage().getName();

    private LocaleUtil() {
    }

    public static Locale getLocale(Resources res) {
        return res.getConfiguration().locale;
    }

    public static String getLanguage(Resources res) {
        return getLocale(res).getLanguage();
    }

    /** The id of the resource of this type and name, 0 if there is none. */
    public static int getResourceId(Resources res, String name, String type) {
        return res.getIdentifier(name, type, RES_PACKAGE);
    }

    /**
     * The localized text when text names a string resource ("@string/name" or "name"), else null.
     */
    public static String resolveText(Resources res, String text) {
        if (text == null) {
            return null;
        }
        String name = text.startsWith("@string/") ? text.substring(8) : text;
        int id = getResourceId(res, name, "string");
        return id != 0 ? res.getString(id) : null;
    }
}
