package app.timetable;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing streams whose close errors no longer matter.
 */
public final class IoUtils {

    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
