package app.timetable;

import java.util.ArrayList;
import java.util.List;

/**
 * Cleans a location's icon names before their bitmaps are looked up: no list gives an empty one,
 * empty names and repeats are dropped, the order stays.
 */
public final class IconNameFilter {

    private IconNameFilter() {
    }

    public static List<String> filter(List<String> iconNames) {
        List<String> names = new ArrayList<String>();
        if (iconNames == null) {
            return names;
        }
        for (String name : iconNames) {
            if (name != null && name.trim().length() > 0 && !names.contains(name.trim())) {
                names.add(name.trim());
            }
        }
        return names;
    }
}
