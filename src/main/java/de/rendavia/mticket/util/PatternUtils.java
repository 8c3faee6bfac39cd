package de.rendavia.mticket.util;

import java.util.regex.Pattern;

/**
 * Compiles the regular expressions of the backend's form JSON (validators, visibility conditions).
 */
public final class PatternUtils {
    private PatternUtils() {
    }

    public static Pattern compile(String pattern) {
        return Pattern.compile(pattern);
    }
}
