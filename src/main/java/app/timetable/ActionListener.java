package app.timetable;

/**
 * Listener for receiving notifications of a single action.
 */
interface ActionListener
{
    /**
     * Method is called when the listened action is completed or cannot make further progress.
     */
    void onComplete();

    /**
     * Method is called to interrupt the listened action and end the chain with the given result.
     * 
     * @param result
     *            the intended result
     */
    void onResult(boolean result);
}
