/*
 * Hosts the overview list, keeps it current while the fragment is shown, and opens a ticket or
 * product when a row is tapped. onCreateView creates the adapter. onResume registers a local
 * broadcast receiver, reloads the rows and schedules a product widget update every 15 minutes;
 * onPause cancels those callbacks and unregisters. While tickets are shown, reloadList queues
 * another reload one minute later so validity texts and progress circles advance. Library
 * listeners, added in onAttach and removed in onDetach, trigger reloads after downloads, purchases
 * and login changes, and onDestroyView clears the view references that the update paths check.
 */
package de.rendavia.mticket.overview;

import app.timetable.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.rendavia.mticket.TickeosIntentBuilder;
import de.rendavia.mticket.TickeosLibraryLoginEventListener;
import de.rendavia.mticket.TickeosLibraryPurchaseEventListener;
import de.rendavia.mticket.TickeosLibraryTicketDownloadEventListener;
import de.rendavia.mticket.TickeosLibraryTicketSyncEventListener2;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.widget.WidgetItem;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.services.widget.ProductsAppWidgetProvider;
import de.rendavia.mticket.services.widget.ProductsWidgetUpdateService;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.product.FavoriteCache;
import de.rendavia.mticket.ticket.TickeosTicketActivity;


import java.util.List;

public class TICKeosOverviewListFragment extends Fragment
        implements AdapterView.OnItemClickListener,
        TickeosLibraryLoginEventListener,
        TickeosLibraryPurchaseEventListener,
        TickeosLibraryTicketDownloadEventListener,
        TickeosLibraryTicketSyncEventListener2 {

    private static final String TAG = "TICKeosOverviewListFragment";
    ListView listView;

    private OverviewListAdapter adapter;

    /**
     * Reloads the rows when the widget update service reports a state change, and asks the
     * products widget to refresh when favorites change.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ProductsWidgetUpdateService.ACTION_STATE_CHANGE.equals(action)) {
                TICKeosOverviewListFragment.this.reloadList();
            } else if (FavoriteCache.changeAction.equals(action)) {
                ProductsAppWidgetProvider.updateProducts(context);
            }
        }
    };

    /**
     * Runs updateList and reposts itself 15 minutes (900000 ms) later; removing pending copies
     * first keeps at most one queued. It stops once listView is null after onDestroyView, and
     * onPause removes it.
     */
    private Runnable periodicUpdate = new Runnable() {
        @Override // java.lang.Runnable
        public final void run() {
            if (TICKeosOverviewListFragment.this.listView != null) {
                TICKeosOverviewListFragment.this.updateList();
                TICKeosOverviewListFragment.this.listView.removeCallbacks(this);
                TICKeosOverviewListFragment.this.listView.postDelayed(this, 900000L);
            }
        }
    };
    /**
     * Posted by reloadList one minute after a reload that found tickets; it does not repost
     * itself, the reloadList it calls does.
     */
    private Runnable delayedReload = new Runnable() {
        @Override // java.lang.Runnable
        public final void run() {
            TICKeosOverviewListFragment.this.reloadList();
        }
    };

    @Override // androidx.fragment.app.Fragment
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.tickeos_fragment_overview_list, viewGroup, false);
        this.listView = (ListView) inflate.findViewById(R.id.listview);
        OverviewListAdapter overviewListAdapter = new OverviewListAdapter(getContext());
        this.adapter = overviewListAdapter;
        this.listView.setAdapter(overviewListAdapter);
        this.listView.setEmptyView(inflate.findViewById(R.id.empty));
        this.listView.setOnItemClickListener(this);
        return inflate;
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ProductsWidgetUpdateService.ACTION_STATE_CHANGE);
        intentFilter.addAction(FavoriteCache.changeAction);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.updateReceiver, intentFilter);
        // Reloads before scheduling so the list shows current rows as soon as the fragment
        // resumes.
        reloadList();
        long lastUpdateUptime = MobileShopPrefs.getLong(getContext(), MobileShopPrefKey.WIDGET_UPDATE_UPTIME, -1L);
        // The delay is the time left until 15 minutes after the last update's uptime stamp.
        // Example: an update 5 minutes ago gives 900000 - 300000 = 600000 ms, so the next update
        // is posted 10 minutes out.
        long delay = lastUpdateUptime - SystemClock.uptimeMillis() + 900000;
        // update right away if no update is known, the stamp is from an earlier boot, or the
        // next one is due within 45 seconds
        if (lastUpdateUptime < 0 || delay > 900000 || delay < 45000) {
            updateList();
            delay = 900000;
        }
        this.listView.postDelayed(this.periodicUpdate, delay);
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        // Cancels both pending callbacks and the receiver registered in onResume, so none of them
        // run while paused.
        this.listView.removeCallbacks(this.periodicUpdate);
        this.listView.removeCallbacks(this.delayedReload);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.updateReceiver);
        super.onPause();
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Context context) {
        super.onAttach(context);
        // These listeners stay registered from attach to detach, so callbacks can arrive after
        // onDestroyView; reloadList then returns early because adapter is null.
        TickeosLibraryManager.addTicketDownloadListener(this);
        TickeosLibraryManager.addTicketSyncListener(this);
        TickeosLibraryManager.addPurchaseListener(this);
        TickeosLibraryManager.addLoginListener(this);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDetach() {
        TickeosLibraryManager.removeTicketDownloadListener(this);
        TickeosLibraryManager.removeTicketSyncListener(this);
        TickeosLibraryManager.removePurchaseListener(this);
        TickeosLibraryManager.removeLoginListener(this);
        super.onDetach();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        // Cleared so runnables and listener callbacks that outlive the view see null and do
        // nothing.
        this.listView = null;
        this.adapter = null;
        super.onDestroyView();
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.adapter == null) {
            return;
        }
        Object item = this.adapter.getItem(position);
        if (item instanceof BaseTicketMeta) {
            BaseTicketMeta ticketMeta = (BaseTicketMeta) item;
            // Tickets open the ticket screen, keyed by purchase id under the "ticket" extra, only
            // when they have a template; other tickets ignore the tap.
            if (ticketMeta.hasTemplate()) {
                Intent intent = new Intent(getContext(), TickeosTicketActivity.class);
                intent.putExtra("ticket", ticketMeta.getPurchaseId());
                startActivity(intent);
            }
            return;
        }
        if (item instanceof WidgetItem) {
            WidgetItem widgetItem = (WidgetItem) item;
            TickeosIntentBuilder builder = new TickeosIntentBuilder();
            // 2: favorite, 3: personal top seller, anything else: plain product
            if (widgetItem.getType() == 2) {
                builder.privShowWidgetFavorite(widgetItem.getFavoriteId(), widgetItem.getExtraData());
            } else if (widgetItem.getType() == 3) {
                builder.privShowWidgetPersonalTopSeller(widgetItem.getTopSellerId(), widgetItem.getExtraData());
            } else {
                builder.privShowProduct(widgetItem.getProductIdentifier(), null, "widget_timetable");
            }
            builder.startActivity(getContext());
        }
    }

    /**
     * Shows or hides the whole fragment view according to the backend's overview flag, then asks
     * the library to update the products widget. It does not reload the adapter itself; that is
     * done by reloadList. Without a context, only an error is logged.
     */
    final void updateList() {
        if (getView() != null) {
            View view = getView();
            view.setVisibility(BackendManager.isOverviewEnabled() ? View.VISIBLE : View.GONE);
        }
        if (this.adapter == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            LogCat.e(TAG, "updateList: skipping update in background");
        } else {
            TickeosLibraryManager.updateProductsWidget(context);
        }
    }

    /**
     * Applies the same visibility rule, reloads the adapter and re-arms delayedReload. Any pending
     * run is removed first so at most one is queued, and a new one is posted only if the reload
     * found tickets.
     */
    final void reloadList() {
        if (getView() != null) {
            View view = getView();
            view.setVisibility(BackendManager.isOverviewEnabled() ? View.VISIBLE : View.GONE);
        }
        if (this.adapter == null) {
            return;
        }
        this.adapter.reload();
        this.listView.removeCallbacks(this.delayedReload);
        if (this.adapter.hasTickets()) {
            this.listView.postDelayed(this.delayedReload, 60000L);
        }
    }

    /**
     * Queues reloadList on the list view's message queue instead of running it inside the login
     * callback; nothing is queued when the view is gone.
     */
    private void scheduleRefresh() {
        ListView listView = this.listView;
        if (listView != null) {
            listView.post(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    TICKeosOverviewListFragment.this.reloadList();
                }
            });
        }
    }

    @Override
    public void onTicketDownloadFinished(String purchaseId) {
        reloadList();
    }

    /**
     * Only finished ticket and meta downloads, finished purchases and login changes refresh the
     * list; the remaining callbacks do nothing.
     */
    @Override
    public void onTicketDownloadFailed(String purchaseId, int errorCode) {
    }

    @Override
    public void onAllTicketDownloadsFinished() {
    }

    @Override
    public void onTicketDownloadStarted(String purchaseId) {
    }

    @Override
    public void onTicketSyncFinished(boolean changed) {
    }

    @Override
    public void onTicketSyncFailed(HttpResponseStatus httpResponseStatus) {
    }

    @Override
    public void onTicketMetaDownloadFinished(List<String> list) {
        reloadList();
    }

    @Override
    public void onTicketMetaDownloadFailed(HttpResponseStatus httpResponseStatus, List<String> list) {
    }

    @Override
    public void onTicketMetaDownloadStarted(int count) {
    }

    @Override
    public void onTicketMetaDownloadStopped() {
    }

    @Override
    public void onPurchaseFinished() {
        reloadList();
    }

    @Override
    public void onPurchaseInterrupted() {
    }

    @Override
    public void onUserLoggedIn() {
        scheduleRefresh();
    }

    @Override
    public void onUserLoggedOut() {
        scheduleRefresh();
    }
}
