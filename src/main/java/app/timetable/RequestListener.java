package app.timetable;

/**
 * Receives the outcome of an HttpTask on the main thread.
 */
public interface RequestListener<T> {

    void onResult(ErrorResult<T> result);

    /** The task was cancelled before it delivered a result. */
    default void onTaskCancelled() {
    }

    /** The server answered 401; called before onResult. */
    default void onAuthRequired() {
    }
}
