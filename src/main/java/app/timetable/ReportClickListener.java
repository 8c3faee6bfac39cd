/*
 * Positive button of the report-update dialog. It packs the loaded UpdateStats into a Bundle under
 * ReportKeys.REPORT and asks the owner's TabManager to open the "reports" tab with it. A
 * TabException is logged instead of being propagated.
 */
package app.timetable;

import android.content.DialogInterface;
import android.os.Bundle;

final class ReportClickListener implements DialogInterface.OnClickListener
{
    private UpdateStats report;
    private ReportFolderAction owner;

    ReportClickListener(ReportFolderAction owner, UpdateStats report)
    {
        this.owner = owner;
        this.report = report;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {

        Bundle parameters = new Bundle();
        parameters.putParcelable(ReportKeys.REPORT, report);

        try
        {
            owner.connector.open("reports", parameters);
        }
        catch (TabException e)
        {
            Logger.error(ReportFolderAction.TAG, e);
        }
    }
}
