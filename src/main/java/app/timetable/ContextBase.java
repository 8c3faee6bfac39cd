package app.timetable;

import android.content.Context;

/**
 * Base of helpers bound to a context.
 */
public abstract class ContextBase {

    private final Context context;

    protected ContextBase(Context context) {
        this.context = context;
    }

    protected final Context getContext() {
        return context;
    }
}
