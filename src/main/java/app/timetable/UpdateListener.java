/*
 * Callbacks that UpdateTask and PageLoadTask invoke from onPostExecute, on the main thread.
 */
package app.timetable;

public interface UpdateListener
{
    void onUpdateLoaded(UpdateStats stats);

    void onPageLoaded(int pageIndex);

    void onUpdateFailed();
}
