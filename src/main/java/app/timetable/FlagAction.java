package app.timetable;

import android.content.Context;

/**
 * Action that is done as soon as the action is started.
 */
public class FlagAction extends ActionBase
{
    private static final String TAG = FlagAction.class.getSimpleName();

    /**
     * Set to 1 by onStart and never reset, so the action counts as done from then on.
     */
    private int done = 0;

    public FlagAction(Context context)
    {
        super(context);
    }

    /**
     * Does not call notifyComplete; the chain sees it done only on its next completeness check.
     */
    @Override
    protected final void onStart()
    {
        done = 1;
    }

    @Override
    protected final boolean isDone()
    {
        return done == 1;
    }

}
