package app.timetable;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

/**
 * Writes a location as its name and, on a second smaller line, its region.
 */
public final class LocationFormatter {

    private LocationFormatter() {
    }

    public static SpannableStringBuilder append(SpannableStringBuilder sb, MapLocation location) {
        if (location.getName() != null) {
            sb.append(location.getName());
        }
        if (location.hasRegion()) {
            int start = sb.length();
            sb.append("\n").append(location.getRegion());
            sb.setSpan(new RelativeSizeSpan(0.85f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }
}
