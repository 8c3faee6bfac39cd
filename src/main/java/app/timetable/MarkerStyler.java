package app.timetable;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

/**
 * The marker looks of the app: style 0 is the icon of a list row (centred in the bordered
 * background), style 1 the marker of a map (the icon at the top of the background).
 */
public final class MarkerStyler {

    public static final int STYLE_LIST = 0;
    public static final int STYLE_MAP = 1;

    private MarkerStyler() {
    }

    public static void applyStyle(MarkerDrawableFactory factory, int style) {
        if (style == STYLE_MAP) {
            factory.setIconStyle(R.drawable.map_icon_background_bordered, 0.15f, 1);
        } else {
            factory.setIconStyle(R.drawable.map_icon_background_bordered, 0.1f, 0);
        }
    }
}
