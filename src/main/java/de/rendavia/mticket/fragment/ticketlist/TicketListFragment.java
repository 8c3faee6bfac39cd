/*
 * Shows one tab's ticket list, either the currently valid or the expired tickets, read from the
 * ticket metadata table. When the shop session has no authentication or anonymous authentication,
 * only anonymous tickets are kept. loadTickets fills a single tickets list that is shared with the
 * row adapter, so reloads and per-ticket state changes only need notifyDataSetChanged. Download
 * callbacks update the loading, error and template flags on the matching entry and toggle the
 * progress bar, sync results refresh the footer, and a logout reloads the list. A
 * self-rescheduling runnable posted on the root view redraws the rows whenever the delay computed
 * from the tickets elapses.
 */
package de.rendavia.mticket.fragment.ticketlist;

import app.timetable.R;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.rendavia.mticket.TickeosLibraryTicketDownloadEventListener;
import de.rendavia.mticket.TickeosLibraryTicketSyncEventListener2;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.cache.CacheCleaner;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.sharedprefs.OnSessionChangedListener;
import de.rendavia.mticket.ticket.storage.TicketMetaTable;


import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TicketListFragment extends TicketListBaseFragment implements
        TickeosLibraryTicketDownloadEventListener, TickeosLibraryTicketSyncEventListener2,
        OnSessionChangedListener {
    /**
     * Null before onCreateView and after onDestroyView, which is why every callback checks it
     * before notifying or scheduling.
     */
    TicketMetaAdapter adapter;
    private TicketMetaTable ticketDataSource;
    /**
     * This is the same instance the adapter displays; loadTickets clears and refills it in place
     * instead of replacing it, so the adapter always sees the current contents.
     */
    private final List<BaseTicketMeta> tickets = new ArrayList<>();
    private View rootView;
    private RelativeLayout progressBar;
    private TextView progressText;
    /**
     * Redraws the rows and posts itself again through scheduleRefresh, forming a loop that stops
     * once the computed delay is -1 or onDestroyView drops the adapter.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                scheduleRefresh();
            }
        }
    };
    /**
     * Decides in onCreateView whether the root view starts VISIBLE or GONE.
     */
    private boolean visible = true;

    public TicketListFragment() {
    }

    /**
     * The tab id decides which query loadTickets runs and which tab name the empty text uses.
     */
    public TicketListFragment(TicketListTabId id) {
        super(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // open datasource
        ticketDataSource = new TicketMetaTable(getActivity(),
                DatabaseProvider.getInstance(getActivity()));
        // Registered for the whole fragment lifetime and removed in onDestroy, so a logout reload
        // can arrive even while no view exists. Tickets are then loaded before any view exists:
        // loadTickets skips notifying because the adapter is still null, and onCreateView later
        // hands the already filled list to the new adapter.
        MobileShopSession.addSessionListener(TicketListFragment.this);
        // load tickets into list
        loadTickets();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        progressBar = rootView.findViewById(R.id.progressbar_horizontal);
        progressText = rootView.findViewById(R.id.progressbar_text);

        // set adapter
        TicketListPagerFragment tlpf = (TicketListPagerFragment) getParentFragment();
        // Assumes the parent fragment is a TicketListPagerFragment; the adapter wraps the shared
        // tickets list rather than a copy.
        adapter = new TicketMetaAdapter(tlpf, R.layout.fragment_ticketlist_row,
                tickets, getString(R.string.tickeos_tracking_ticket_list_listitem_purchase));
        getListView().setAdapter(adapter);
        getListView().setDivider(null);
        getListView().setDividerHeight(0);

        if (visible) {
            rootView.setVisibility(View.VISIBLE);
        }
        else {
            rootView.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the refresh loop on each resume; scheduleRefresh removes any pending post first,
        // so repeated resumes do not stack runnables.
        scheduleRefresh();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // These listeners stay registered from attach to detach, which outlasts the view, so
        // callbacks can arrive after onDestroyView, when the adapter is null.
        TickeosLibraryManager.addTicketDownloadListener(this);
        TickeosLibraryManager.addTicketSyncListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TickeosLibraryManager.removeTicketDownloadListener(this);
        TickeosLibraryManager.removeTicketSyncListener(this);

    }

    @Override
    public void onDestroyView() {
        if (getView() != null) {
            // Removing the pending runnable stops the refresh loop with the view; the adapter is
            // nulled as well, so a run that still slips through does nothing.
            getView().removeCallbacks(refreshTask);
        }
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        MobileShopSession.removeSessionListener(this);
        super.onDestroy();
    }

    @Override
    public void onTicketDownloadStarted(String purchaseId) {
        // Animated layout transitions are only requested from KitKat on; older devices just switch
        // visibility.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition((ViewGroup) progressBar.getParent());
        }

        progressText.setText(R.string.dialog_purchase_Confirmation_message);
        progressText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // Only the first entry whose purchase id matches is updated, then the loop breaks.
        for (BaseTicketMeta mi : tickets) {
            if (!mi.getPurchaseId().equals(purchaseId)) {
                continue;
            }
            mi.setTemplate(false);
            // A started download marks the row as loading, not a template, and without error.
            mi.setLoading(true);
            mi.setDownloadError(false);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                scheduleRefresh();
            }
            break;
        }
    }

    @Override
    public void onTicketDownloadFinished(String purchaseId) {
        for (BaseTicketMeta mi : tickets) {
            if (mi.getPurchaseId().equals(purchaseId)) {
                // reload this ticket from the database
                TicketMetaTable table = new TicketMetaTable(getActivity(),
                        DatabaseProvider.getInstance(getActivity()));
                // The ticket is re-read from the database so that its freshly downloaded
                // parameters are copied onto the displayed entry; when they are null, the old
                // parameters are kept.
                BaseTicketMeta newMi = table.getTicketMeta(purchaseId);
                if (newMi.getParameters() != null) {
                    mi.setParameters(newMi.getParameters());
                }
                mi.setTemplate(true);
                mi.setLoading(false);
                mi.setDownloadError(false);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    scheduleRefresh();
                }

                BackendManager.getInstance();
                break;
            }
        }
    }

    @Override
    public void onTicketDownloadFailed(String purchaseId, int errorCode) {
        for (BaseTicketMeta mi : tickets) {
            if (!mi.getPurchaseId().equals(purchaseId)) {
                continue;
            }
            // On failure the row stops loading and shows the error flag; the template flag is
            // cleared just as when a download starts.
            mi.setTemplate(false);
            mi.setLoading(false);
            mi.setDownloadError(true);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                scheduleRefresh();
            }
            break;
        }
    }

    @Override
    public void onAllTicketDownloadsFinished() {
        // The progress views exist only after onCreateView, so they are null-checked here.
        if (progressText != null) {
            progressText.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        CacheCleaner.clean();
    }

    /**
     * This method defines a stable id for the current ticketlist. It equals the date of the
     * next event a ticket within the list will become valid or invalid, whichever one comes
     * first, but at most one day from now.
     *
     * @return date of next important event
     */
    @Override
    public final long getStableId() {
        // Worked case: at 10:00 Monday the cap is 10:00 Tuesday; a ticket whose next period begins
        // at 15:00 Monday lowers the result to that time, and an empty list returns the cap.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.add(Calendar.DAY_OF_MONTH, 1);
        long minDate = cal.getTimeInMillis();
        for (BaseTicketMeta tm : tickets) {
            long date = tm.getNextPeriodBegin(getActivity(), 0, true);
            if (date < minDate) {
                minDate = date;
            }
        }
        return minDate;
    }

    @Override
    public final void refreshData() {
        loadTickets();
    }

    //region ---- TickeosLibraryTicketSyncEventListener2 ---- --------------------

    @Override
    public void onTicketSyncFinished(boolean hasUpdates) {
        // The footer is refreshed after both successful and failed syncs.
        updateFooter();
    }

    @Override
    public void onTicketSyncFailed(HttpResponseStatus status) {
        updateFooter();
    }

    @Override
    public void onTicketMetaDownloadStarted(int ticketCount) {
        // don't care
    }

    @Override
    public void onTicketMetaDownloadFinished(List<String> purchaseIds) {
        // don't care
    }

    @Override
    public void onTicketMetaDownloadStopped() {
        // don't care
    }

    @Override
    public void onTicketMetaDownloadFailed(HttpResponseStatus status, List<String> purchaseIds) {
        // don't care
    }

    //endregion --------------------

    @Override
    public void onUserLoggedIn() {
        // don't care
    }

    @Override
    public void onUserLoggedOut() {
        // The reload is run on the UI thread because it rewrites the list and notifies the
        // adapter; after logout the new auth type decides which tickets filterTickets keeps.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadTickets();
            }
        });
    }

    @Override
    protected final CharSequence createEmptyText() {
        CharSequence unformattedText = getText(R.string.ticketlist_empty);
        CharSequence tabName;
        TicketListTabId id = getTabId();
        // Only VALID and EXPIRED are handled; any other tab id throws, because the pager gives
        // CREDIT to a different fragment class.
        switch (id) {
            case VALID:
                tabName = getText(R.string.tab_name_current_plural);
                break;
            case EXPIRED:
                tabName = getText(R.string.tab_name_expired_plural);
                break;
            default:
                throw new IllegalStateException("tabId == " + id);
        }
        BackendManager.getInstance();

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(unformattedText);
        ssb.append("");

        //Format
        SpannableStringBuilder result = new SpannableStringBuilder(ssb);

        // put tab name instead of %type
        final String tab = "%type";
        // Only the first "%type" is replaced, and text without it is returned unchanged. Example:
        // "A %type B" has a start index of 2 and an end index of 7, so it becomes "A " plus the
        // tab name plus " B".
        int typeStartIndex = result.toString().indexOf(tab);
        int typeEndIndex = typeStartIndex + tab.length();
        if (typeStartIndex >= 0) {
            result.replace(typeStartIndex, typeEndIndex, tabName);
        }

        return result;
    }

    final void loadTickets() {
        // The list is cleared first, so each call replaces the contents with the filtered result
        // of a fresh query.
        tickets.clear();

        List<BaseTicketMeta> source;
        TicketListTabId id = getTabId();
        switch (id) {
            case VALID:
                source = ticketDataSource.getAllTickets();
                break;
            case EXPIRED:
                source = ticketDataSource.getExpiredTickets();
                break;
            default:
                throw new IllegalStateException("tabId == " + id);
        }
        tickets.addAll(filterTickets(source));

        // During onCreate the adapter does not exist yet, so only the list is filled.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            scheduleRefresh();
            updateFooter();
        }
    }

    final void scheduleRefresh() {
        if (getView() != null) {
            getView().removeCallbacks(refreshTask);
            // Removing the callback first keeps at most one refresh pending; a delay of -1 posts
            // nothing, which ends the loop.
            long delay = TicketRowHelper.getNextRefreshDelay(getContext(), tickets);
            if (delay != -1) {
                getView().postDelayed(refreshTask, delay);
            }
        }
    }

    private List<BaseTicketMeta> filterTickets(List<BaseTicketMeta> src) {
        // With auth type NONE or ANONYMOUS, only anonymous tickets pass: for example, three
        // tickets with one anonymous yield a list of one. For other auth types the source list is
        // returned as is.
        if (MobileShopSession.getAuthType(getActivity()) == MobileShopAuthType.NONE ||
                MobileShopSession.getAuthType(getActivity()) == MobileShopAuthType.ANONYMOUS) {
            final List<BaseTicketMeta> res = new ArrayList<>();
            for (BaseTicketMeta meta : src) {
                if (meta.isAnonymous()) {
                    res.add(meta);
                }
            }
            return res;
        }
        return src;
    }

}
