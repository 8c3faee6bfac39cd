package de.rendavia.mticket.view.validator;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date patterns of the backend's form JSON. SimpleDateFormat is not thread-safe: use these on the
 * main thread only.
 */
public final class DateFormats {
    /** Dates in validators and date values: "2024-03-01". */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    private DateFormats() {
    }
}
