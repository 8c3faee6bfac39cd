/*
 * Runs background housekeeping once the manifest is available offline. It purges the report and
 * history stores, runs the application cleanup, and drops entries older than 60 days. On the UI
 * thread it then moves the owning ManifestDownloadAction to FINISHED.
 */
package app.timetable;

import android.os.AsyncTask;

import de.allavan.uptrade.android.core.EosApplication;

final class ManifestCleanupTask extends AsyncTask<Void, Void, Void>
{
    private ManifestDownloadAction owner;
    private ReportStore reportStore;
    private HistoryStore historyStore;

    ManifestCleanupTask(ManifestDownloadAction owner, ReportStore reportStore, HistoryStore historyStore)
    {
        this.owner = owner;
        this.reportStore = reportStore;
        this.historyStore = historyStore;
    }

    @Override
    protected final Void doInBackground(Void... params)
    {
        try
        {
            reportStore.purge();
            historyStore.purge();

            EosApplication.cleanup();

            // the maximum age to keep (60 days)
            long oldestAllowed = System.currentTimeMillis() - 60l * 24l * 60l * 60l * 1000l;

            // 60 days is 60·24·60·60·1000 = 5,184,000,000 ms. The l suffixes keep the product in
            // long arithmetic, because it is larger than the int maximum of about 2.1 billion.
            HistoryStore.getInstance().removeOlderThan(oldestAllowed);
            ReportStore.getInstance().removeOlderThan(oldestAllowed);
        }
        catch (Exception e)
        {
            // Failures are only logged, so onPostExecute still runs and the action still reaches
            // FINISHED.
            Logger.error(ManifestDownloadAction.TAG, new RuntimeException(e));
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void result)
    {
        // AsyncTask does not call onPostExecute for a cancelled task, so a cancel through the
        // owner's cancelTask also prevents this move to FINISHED.
        owner.setState(ManifestDownloadAction.FINISHED);
    }
}
