package app.timetable;

import android.net.Uri;

public final class UriHelper {

    private UriHelper() {
    }

    /**
     * Null or an empty text gives null.
     */
    public static Uri toUri(String uri) {
        if (uri == null || uri.length() == 0) {
            return null;
        }
        return Uri.parse(uri);
    }
}
