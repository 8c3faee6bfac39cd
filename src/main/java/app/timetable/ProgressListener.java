package app.timetable;

/**
 * Defines common functions to a progressbar. Currently indeterminate,
 * progress value and the maximum value.
 */
public interface ProgressListener
{
    /**
     * Sets the progress value of the progress bar.
     * 
     * @param value the new progress.
     */
    void onProgress(int value);

    /**
     * Sets the maximum progress value of the progress bar.
     * 
     * @param value the new maximum.
     */
    void onMax(int value);

    /**
     * Sets the indeterminate state of the progress bar.
     * 
     * @param inter new state
     */
    void onIndeterminate(boolean inter);

    /**
     * Tells the progress bar to start itself or resume
     */
    void onStart();

    /**
     * Marks the progress as complete.
     */
    void onComplete();
    
    /**
     * Completely get rid of the progress bar.
     */
    void onDismiss();
}
