package app.timetable;

import android.view.View;

/**
 * One part of an input controlled by a {@link ProgressTask}: it binds its views when the task is
 * attached and releases them when it is detached.
 */
public abstract class ProgressStep {
    ProgressTask task;

    protected final ProgressTask getTask() {
        return task;
    }

    protected void init() {
    }

    protected void attachView(View root) {
    }

    protected void detachView(View root) {
    }
}
