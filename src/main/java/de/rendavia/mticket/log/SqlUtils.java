package de.rendavia.mticket.log;

/**
 * Helpers for building SQL with placeholders.
 */
public final class SqlUtils {

    private SqlUtils() {
    }

    /** Appends count comma-separated "?" placeholders, e.g. 3 gives "?,?,?". */
    public static StringBuilder appendPlaceholders(StringBuilder builder, int count) {
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append('?');
        }
        return builder;
    }
}
