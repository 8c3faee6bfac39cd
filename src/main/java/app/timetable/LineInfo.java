package app.timetable;

import android.graphics.Color;

/**
 * A line as a departure or leg shows it: its name, colours ("#rrggbb") and destination.
 */
public class LineInfo {

    private String name;
    private String backgroundColor;
    private String textColor;
    private MapLocation destination;

    public final String getName() {
        return name;
    }

    public final int getBackgroundColor() {
        return backgroundColor == null ? Color.GRAY : Color.parseColor(backgroundColor);
    }

    public final int getTextColor() {
        return textColor == null ? Color.WHITE : Color.parseColor(textColor);
    }

    public final MapLocation getDestination() {
        return destination;
    }
}
