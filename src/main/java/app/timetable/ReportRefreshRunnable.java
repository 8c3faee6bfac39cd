/*
 * Delayed step of ReportFolderAction. Unless an update is already running, it attaches the action
 * to the shared UpdateCache and starts a load.
 */
package app.timetable;

final class ReportRefreshRunnable implements Runnable
{
    private ReportFolderAction owner;

    ReportRefreshRunnable(ReportFolderAction owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        if(!UpdateCache.isUpdating())
        {
            // The field is set before addListener, so onUpdateLoaded finds it non-null.
            owner.reportFolder = UpdateCache.getInstance();
            owner.reportFolder.addListener(owner);
            owner.reportFolder.load();
        }
    }
}
