package de.rendavia.mticket.util;

/**
 * Null-safe text checks.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** Not null and at least one character long. */
    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }

    /** Contains at least one character that is not whitespace. */
    public static boolean hasText(CharSequence text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
