package app.timetable;

import android.graphics.drawable.Drawable;

/**
 * The icon of a line: its image from the resource bundle, or a fallback when the bundle has
 * none (then the row draws the line name as a badge).
 */
public final class LineIcon {
    private final Drawable drawable;
    private final boolean fallback;

    LineIcon(Drawable drawable, boolean fallback) {
        this.drawable = drawable;
        this.fallback = fallback;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public boolean hasImage() {
        return drawable != null;
    }

    public boolean isFallback() {
        return fallback;
    }
}
