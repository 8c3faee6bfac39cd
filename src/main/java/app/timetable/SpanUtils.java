package app.timetable;

import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

/**
 * Helpers for the shared span builders of list rows.
 */
public final class SpanUtils {
    /** The style of secondary text (place, info): smaller than the main text. */
    public static final Object SECONDARY_SPAN = new RelativeSizeSpan(0.85f);

    private SpanUtils() {
    }

    /** Empties the builder, text and spans, for the next row. */
    public static SpannableStringBuilder reset(SpannableStringBuilder sb) {
        sb.clearSpans();
        sb.clear();
        return sb;
    }
}
