package app.timetable;

/**
 * Told of a resource bundle load: download progress (bytes done, bytes in all) and the end.
 */
public interface ManifestCallback {

    void onProgress(Integer... values);

    void onFinished(boolean result);
}
