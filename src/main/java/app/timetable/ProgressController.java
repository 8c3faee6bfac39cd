package app.timetable;

import java.util.ArrayList;
import java.util.List;

/**
 * The controller keeps the progress state and forwards it to its listeners.
 */
public final class ProgressController
{
    /**
     * Listeners are kept without duplicates and notified in insertion order.
     */
    private List<ProgressListener> listeners     = new ArrayList<ProgressListener>();
    private boolean                indeterminate = true;
    private int                    max           = 0;
    private int                    progressValue = 0;
    /**
     * Before start, setters only store values, and listeners hear nothing until start or
     * addListener.
     */
    private boolean                started;

    private boolean                completed;

    public ProgressController()
    {
    }

    /**
     * Adds the given listener to the list of listeners.
     * 
     * @param listener
     *            the listener that should be added
     */
    public final void addListener(ProgressListener listener)
    {
        if (listener == null)
        {
            // Rejected here; a null listener would otherwise fail later during notification.
            throw new NullPointerException();
        }

        if (!listeners.contains(listener))
        {

            listeners.add(listener);

            // A listener added after start gets a full replay: indeterminate, progress, max,
            // onComplete if set, then onStart.
            if (started)
            {
                listener.onIndeterminate(indeterminate);
                listener.onProgress(progressValue);
                listener.onMax(max);
                // onComplete comes before onStart so the tracker renders the finished state at
                // once.
                if (completed)
                {
                    listener.onComplete();
                }
                listener.onStart();
            }
        }
    }

    /**
     * Removes a listener (if present) from the listener pool.
     * 
     * @param listener
     *            to remove
     */
    public final void removeListener(ProgressListener listener)
    {
        // onDismiss is sent only to listeners that were registered.
        if (listeners.remove(listener))
        {
            listener.onDismiss();
        }
    }

    /**
     * Starts the progress bar and informs all listeners about that.
     */
    public final void start()
    {
        // Only one start per controller.
        if (started)
        {
            throw new IllegalStateException("Progress already started");
        }
        started = true;

        for (ProgressListener listener : listeners)
        {
            // Values go first, then onStart, which the trackers use to render.
            listener.onIndeterminate(indeterminate);
            listener.onProgress(progressValue);
            listener.onMax(max);
            listener.onStart();
        }
    }

    /**
     * Dismisses all progress tracker from their duties.
     */
    public final void dismiss()
    {
        // Every listener is dismissed and dropped. started stays true, so listeners added later
        // still get a replay.
        for (ProgressListener listener : listeners)
        {
            listener.onDismiss();
        }
        listeners.clear();
    }

    /**
     * Marks the progress as complete and informs all listeners.
     */
    public final void complete()
    {
        // Called repeatedly, it has no further effect. If it happens before start, start never
        // sends onComplete; only listeners added later receive it.
        if (!completed)
        {

            completed = true;
            if (started)
            {
                for (ProgressListener listener : listeners)
                {
                    listener.onComplete();
                }
            }
        }
    }

    /**
     * Sets the internal indeterminate state and informs all listeners.
     * 
     * @param isIndeterminate
     *            the new state of the progress bar
     * @see android.widget.ProgressBar#setIndeterminate(boolean)
     */
    public final void setIndeterminate(boolean isIndeterminate)
    {
        // Only a change is forwarded.
        if (indeterminate != isIndeterminate)
        {
            indeterminate = isIndeterminate;
            if (started)
            {
                for (ProgressListener listener : listeners)
                {
                    listener.onIndeterminate(indeterminate);
                }
            }
        }
    }

    /**
     * Sets the new progress of the progress bar and informs all listeners.
     * 
     * @param progress
     *            the new progress of the progress bar
     * @see android.widget.ProgressBar#setProgress(int)
     */
    public final void setProgress(int progress)
    {
        // Forwarded even when unchanged.
        progressValue = progress;
        if (started)
        {
            for (ProgressListener listener : listeners)
            {
                listener.onProgress(progressValue);
            }
        }
    }

    /**
     * Sets the new maximal value of the progress bar and informs all listeners about the change.
     * 
     * @param maxValue
     *            the new maximal value the progress bar should display
     * @see android.widget.ProgressBar#setMax(int)
     */
    public final void setMax(int maxValue)
    {
        max = maxValue;
        if (started)
        {
            for (ProgressListener listener : listeners)
            {
                listener.onMax(max);
            }
        }
    }

    /**
     * Refreshes all listeners with the current state and informs them about a new start.
     */
    public final void refresh()
    {
        // Setters do not redraw; callers use refresh so listeners render via onStart.
        if (started)
        {
            for (ProgressListener listener : listeners)
            {
                listener.onStart();
            }
        }
    }

}
