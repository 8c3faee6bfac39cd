/*
 * Loads one page of the update cache off the main thread. Back on the main thread it stores the
 * page and tells the cache's listeners, unless the task was cancelled or the cache has since
 * started another page load.
 */
package app.timetable;

import android.os.AsyncTask;

import java.util.List;

final class PageLoadTask extends AsyncTask
{
    private UpdateCache cache;
    private int pageIndex;

    PageLoadTask(UpdateCache cache2, int pageIndex2) {
        this.cache = cache2;
        this.pageIndex = pageIndex2;
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] params) {
        return this.cache.loadPage(this.pageIndex);
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object result) {
        List list = (List)result;
        if (!this.isCancelled()) {
            // Comparing with pendingPageTask drops the result of a task that has been replaced.
            // The pending slot is cleared and the cache saved before listeners run.
            if (this.cache.pendingPageTask == this) {
                this.cache.storePage(this.pageIndex, list);
                this.cache.pendingPageTask = null;
                this.cache.saveCache();

                for(UpdateListener listener: this.cache.listeners) {
                    listener.onPageLoaded(this.pageIndex);
                }

            }
        }
    }




}
