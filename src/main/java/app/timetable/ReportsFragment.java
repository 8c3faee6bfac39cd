package app.timetable;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.allavan.uptrade.android.fahrinfo.activity.tabs.BaseTabFragment;

/**
 * The reports tab: its first fragment lists the reports.
 */
public final class ReportsFragment extends BaseTabFragment
{
    public ReportsFragment() {
    }

    /**
     * Shows the report handed under {@link ReportKeys#REPORT}.
     */
    @Override
    public final void handleArguments(Bundle args) {
        UpdateStats report = args.getParcelable(ReportKeys.REPORT);
        // A tab opened just now has its start fragment still in a pending transaction.
        getChildFragmentManager().executePendingTransactions();
        Fragment start = findStartFragment();
        if (report != null && start instanceof ReportListFragment) {
            ((ReportListFragment) start).showReport(report);
        }
    }

    @Override
    protected final Fragment createStartFragment() {
        return new ReportListFragment();
    }
}
