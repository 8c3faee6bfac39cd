package app.timetable;

import android.os.AsyncTask;

/**
 * Starts background tasks on the shared thread pool, so that they run side by side.
 */
public final class TaskExecutor {

    private TaskExecutor() {
    }

    @SafeVarargs
    public static <P, T extends AsyncTask<P, ?, ?>> T execute(T task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return task;
    }
}
