package app.timetable;

import android.app.PendingIntent;
import android.content.Context;

/**
 * Base class for defining actions that can be incorporated into an ActionChain.
 */
public abstract class ActionBase
{
    private Context                            context;

    /**
     * Set by ActionChain.addAction. While it is null, notifyComplete and notifyResult do nothing.
     */
    private ActionListener                     listener;

    /**
     * Null until setPendingIntent is called. ActionChain.setPendingIntent only reaches actions
     * already added.
     */
    private PendingIntent                      pendingIntent;

    /**
     * Creates a new action with given context.
     *
     */
    public ActionBase(Context context)
    {
        this.context = context;
    }

    /**
     * Package-private, so only classes in this package, such as ActionChain, can attach a
     * listener.
     */
    final void setListener(ActionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Returns the context associated with this action. 
     * 
     * @return The context given on construction.
     */
    public Context getContext()
    {
        return context;
    }

    /**
     * Implementing realization can use this method to signal that they are finished or that they cannot continue.
     * 
     * 
     * @see ActionBase#isDone
     */
    protected final void notifyComplete()
    {
        // Without a listener the completion signal is dropped, not queued.
        if (listener != null)
        {
            listener.onComplete();
        }
    }

    /**
     * Implementing realization can use this method to signal that the chain should be stopped and the result to be
     * returned.
     */
    protected final void notifyResult(boolean result)
    {
        // Without a listener the result is dropped as well.
        if (listener != null)
        {
            listener.onResult(result);
        }
    }

    /**
     * Returns the pending intent used to get back to the application.
     * 
     * @return the pending intent given to the chain
     */
    protected final PendingIntent getPendingIntent()
    {
        return pendingIntent;
    }

    /**
     * Sets a new PendingIntent to use for this action
     * 
     * @param pendingIntent
     *            the new intent to use
     */
    public void setPendingIntent(PendingIntent pendingIntent)
    {
        // The lifecycle hooks below default to no-ops, so subclasses override only the ones they
        // need.
        this.pendingIntent = pendingIntent;
    }

    /**
     * Starts the defined action.
     * 
     */
    protected abstract void onStart();

    /**
     * Called when the chain is cancelled with the given result.
     * 
     * @param result
     *            the intended result
     */
    public void onResult(boolean result)
    {

    }

    /**
     * Returns whether this action is done.
     * 
     * @return true if this action is done and no longer has to wait.
     */
    protected abstract boolean isDone();

    /**
     * Called when the chain is stopped.
     */
    public void onPause()
    {

    }

    /**
     * Called when the chain is resumed.
     */
    public void onResume()
    {

    }

    /**
     * Called when the chain is paused.
     */
    public void onStop()
    {

    }
}
