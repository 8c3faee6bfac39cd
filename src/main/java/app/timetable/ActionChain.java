package app.timetable;

import android.app.PendingIntent;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The ActionChain provides a means to chain several ActionBase objects together and let them do their tasks step by
 * step.
 */
public class ActionChain implements ActionListener
{
    private static final String TAG           = ActionChain.class.getSimpleName();

    /**
     * Used by finish and onResult without a null check, so it must be non-null.
     */
    private ChainCallback callback;

    /**
     * The actions that should be executed one after the other.
     */
    private List<ActionBase>    actions       = new ArrayList<ActionBase>();

    /**
     * Is set to true when {@link #pause} was called.
     */
    private boolean             paused        = false;
    /**
     * Keeps onFinished from firing more than once when checkComplete runs repeatedly.
     */
    private boolean             completed;

    /**
     * Once any action reports a result, start stops starting further actions. It is never reset.
     */
    private boolean             resultReceived = false;

    private final Context          context;

    /**
     * Creates a new action chain with given context and callback.
     */
    public ActionChain(Context context, ChainCallback callback)
    {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Starts the action chain.
     * 
     * {@link ActionBase#onStart}
     * 
     */
    public final void start()
    {
        // Actions start in insertion order. An action that calls notifyResult inside onStart stops
        // the remaining ones from starting.
        for (final ActionBase action : actions)
        {
            action.onStart();
            if (resultReceived)
            {
                return;
            }
        }

        // Actions that are done right after onStart can only finish the chain here if pause was
        // already called.
        checkComplete();
    }

    /**
     * Sets the intent to use for this chain. It will be used in the notifications to bring the app back to the front.
     * 
     * @param intent
     */
    public final void setPendingIntent(PendingIntent intent)
    {
        // Only actions added so far receive the intent, so call this after every addAction.
        for (final ActionBase action : actions)
        {
            action.setPendingIntent(intent);
        }
    }

    /**
     * Adds a new action to the chain.
     * 
     * @param action
     *            the action to add to the chain
     */
    public final void addAction(ActionBase action)
    {
        // An action added after start is never started, but it still counts in checkComplete.
        actions.add(action);
        action.setListener(this);
    }

    /**
     * Checks whether all actions are completed. Runs finish, if they are and the chain was paused.
     */
    private void checkComplete()
    {
        // One unfinished action defers finishing to a later onComplete or pause.
        for (final ActionBase action : actions)
        {
            if (!action.isDone())
            {
                return;
            }
        }
        // Finishing needs every action done and the chain paused; otherwise the callback waits.
        if (paused && !completed)
        {
            finish();
            completed = true;
        }
    }

    /**
     * Calls the "onFinished" callback.
     */
    private void finish()
    {
        callback.onFinished();
    }

    /**
     * Pauses the chain.
     * 
     * {@link ActionBase#onStop}
     */
    public final void pause()
    {
        // paused must be set before checkComplete, which only finishes a paused chain.
        paused = true;
        checkComplete();

        // Actions get onStop after a possible onFinished callback.
        for (final ActionBase action : actions)
        {
            action.onStop();
        }
    }

    /**
     * Cancels the complete chain and passes the result to all actions.
     * 
     * @param result
     *            the intended result
     */
    public final void cancel(boolean result)
    {
        // Clearing paused means a later onComplete can no longer finish the chain after a cancel.
        paused = false;
        for (final ActionBase action : actions)
        {
            action.onResult(result);
        }
    }

    /**
     * Resumes the execution of the action chain.
     * 
     * {@link ActionBase#onResume}
     */
    public final void resume()
    {
        for (final ActionBase action : actions)
        {
            action.onResume();
        }
    }

    @Override
    public final void onComplete()
    {
        // Called by any action's notifyComplete. It re-checks every action, not just the caller.
        checkComplete();
    }

    /**
     * Calls {@link ActionBase#onPause} for every action.
     */
    public final void stop()
    {
        for (final ActionBase action : actions)
        {
            action.onPause();
        }
    }

    /**
     * Returns whether the chain is paused.
     * 
     * @return whether the chain is currently paused
     */
    public final boolean isPaused()
    {
        return paused;
    }

    @Override
    public final void onResult(boolean result)
    {
        // Set before forwarding, so the loop in start stops after the current action.
        resultReceived = true;
        callback.onResult(result);
    }
}
