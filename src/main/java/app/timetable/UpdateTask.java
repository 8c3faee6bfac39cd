/*
 * Runs an update fetch in the background and reports the result to the update cache's listeners on
 * the main thread. Failures are wrapped in a Result, so onPostExecute receives either stats or the
 * error. A successful update records its timestamp under reports.last_update before the listeners
 * hear of it.
 */
package app.timetable;

import android.content.SharedPreferences;
import android.os.AsyncTask;

final class UpdateTask extends AsyncTask
{
    private UpdateCache cache;
    private boolean forceRefresh;

    UpdateTask(UpdateCache cache2) {
        this.cache = cache2;
        // Set to false here and not changed in this class, so every fetch sends the store's
        // filter.
        this.forceRefresh = false;
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] params) {
        return this.fetchUpdate();
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object result) {
        Result<Throwable,UpdateStats> result2 = (Result)result;
        // Results of a cancelled or superseded task are dropped. updateTask is cleared before the
        // callbacks, so listeners already see no update running.
        if(!this.isCancelled() && this.cache.updateTask == this) {
            this.cache.updateTask = null;
            // Listeners are copied to an array so that callbacks which add or remove listeners do
            // not disturb the loops.
            UpdateListener[] listeners = this.cache.listeners.toArray(
                    new UpdateListener[this.cache.listeners.size()]
            );
            if(result2.isFailure()) {
                this.cache.failure = result2.getError();
                for(UpdateListener listener: listeners) {
                    listener.onUpdateFailed();
                }

                Logger.error(UpdateCache.TAG, result2.getError());
            }
            else {
                UpdateStats update = result2.getValue();

                SharedPreferences prefs = AppSettings.getInstance().getPreferences();
                prefs.edit().putLong("reports.last_update", update.timestamp).commit();

                for(UpdateListener listener: listeners) {
                    listener.onUpdateLoaded(update);
                }
            }
        }
    }

    private Result<Throwable, UpdateStats> fetchUpdate() {
        UpdateFetcher fetcher = new UpdateFetcher();

        try {
            return Result.success(fetcher.fetch(this.forceRefresh));
        }
        catch(RequestException exception) {

            // Only RequestException becomes a failure Result; other exceptions propagate out of
            // doInBackground. The finally block closes the fetcher, and through it the store, on
            // both paths.
            return Result.failure(exception);
        }
        finally {
            fetcher.close();
        }

    }

}
