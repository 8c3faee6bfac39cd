/*
 * Loads each line's icon from its SVG on first request and caches it by line name. A missing SVG
 * yields a cached placeholder flagged as fallback. getIcon answers for the line most recently
 * given to setLine.
 */
package app.timetable;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Line icons by line name, drawn from the bundle's "lines/&lt;name&gt;.svg" once and kept.
 */
public final class IconCache {
    private final Context context;
    private final Map<String, LineIcon> icons = new HashMap<>();
    private LineInfo line;

    public IconCache(Context context) {
        this.context = context;
    }

    public void setLine(LineInfo line) {
        this.line = line;
    }

    /** The icon of the line set last. */
    public Object getIcon() {
        // setLine must have been called before, otherwise line is null here.
        String name = line.getName();
        LineIcon icon = icons.get(name);
        if (icon == null) {
            Drawable drawable = null;
            try {
                SvgDrawableFactory factory = new SvgDrawableFactory(context);
                factory.loadSvg("lines/" + name + ".svg");
                drawable = (Drawable) factory.build();
            } catch (ResourceException e) {
                // no icon in the bundle
            }
            // The boolean flags a placeholder: false for a real SVG, true for the fallback pixel.
            icon = drawable != null ? new LineIcon(drawable, false)
                    : new LineIcon(ContextCompat.getDrawable(context, R.drawable.fallback_pixel), true);
            // Fallbacks are cached too, so a line without an SVG is not looked up again.
            icons.put(name, icon);
        }
        return icon;
    }
}
