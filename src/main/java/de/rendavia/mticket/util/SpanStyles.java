package de.rendavia.mticket.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

/**
 * Shared text spans, and the clearing of a reused text builder.
 */
public final class SpanStyles
{
    public static final StyleSpan BOLD = new StyleSpan(Typeface.BOLD);

    /** Smaller text for a row's description line. */
    public static final RelativeSizeSpan descriptionSpan = new RelativeSizeSpan(0.78f);

    private SpanStyles()
    {
    }

    /**
     * Empties the builder, text and spans, for its next use.
     *
     * @return the same builder.
     */
    public static SpannableStringBuilder clear(SpannableStringBuilder builder)
    {
        builder.clearSpans();
        builder.clear();
        return builder;
    }
}
