package app.timetable;

/**
 * Receives the chain's outcome. onResult can arrive while actions are still being started.
 */
public interface ChainCallback
{
    /**
     * Called if the chain should be terminated and return with the given result.
     * 
     * @param result
     *            the result to return
     */
    void onResult(boolean result);

    /**
     * Called when the chain completes.
     */
    void onFinished();
}
