package de.rendavia.mticket.common;

import android.content.Context;
import android.graphics.Color;

public final class GraphicUtils {

    /**
     * Converts DP to PX.
     *
     * @param dp      the size to convert
     * @param context the context provides the display metrics for the calculation
     * @return the size in px
     */
    public static int dpToPx(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which
        // becomes 5.
        return (int) (dp * density + 0.5f);
    }

    /**
     * A missing leading '#' is added. Null or unparseable input returns 0, which is fully
     * transparent black, and the failure is logged.
     */
    public static int parseColor(String colorString) {
        int color = 0;
        if (colorString != null) {
            if (!colorString.startsWith("#", 0)) {
                colorString = "#" + colorString;
            }

            try {
                color = Color.parseColor(colorString);
            } catch (Exception e) {
                LogCat.stackTrace("GraphicUtils", "Parsing color: " + colorString + " failed!", e);
            }
        }
        return color;
    }

    /**
     * converts a color integer to a hex RGB String
     *
     * @param color to convert
     * @return hex RGB String
     */
    public static String colorToHex(int color) {
        // Alpha is dropped and the output is six uppercase digits, so 0x80FF0000 gives "#FF0000".
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
