/*
 * Shows the user's credit entries in a list tab and reacts to a tap by opening the product page or
 * explaining why the credit cannot be bought there. Loading runs through a CategoryTreeLoader,
 * whose onCategoriesLoaded callback refills three lists shared by reference with the adapter: the
 * category filters, the credit entries and, at matching indices, their products. Reloads are
 * requested on resume, on refreshData and on login or logout, but only run while the fragment is
 * resumed. Login and ticket-sync listeners stay registered from attach to detach, and sync results
 * only refresh the last-updated footer.
 */
package de.rendavia.mticket.fragment.ticketlist;

import app.timetable.R;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import de.rendavia.mticket.TickeosLibraryLoginEventListener;
import de.rendavia.mticket.TickeosLibraryTicketSyncEventListener2;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.credit.CreditPeer;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.model.category.CategoryNode2;
import de.rendavia.mticket.model.category.CategoryTreeLoader;
import de.rendavia.mticket.model.category.CategoryTreeUtils;
import de.rendavia.mticket.model.category.ProductDataListener;
import de.rendavia.mticket.model.credit.CreditEntry;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.product.TicketProductDao;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.sharedprefs.MobileShopSession;


import java.util.ArrayList;
import java.util.List;

public final class CreditListFragment extends TicketListBaseFragment implements AdapterView.OnItemClickListener, TickeosLibraryLoginEventListener, TickeosLibraryTicketSyncEventListener2, ProductDataListener {

    private CreditListAdapter adapter;
    /**
     * These lists are created once and handed to the adapter, so they are cleared and refilled in
     * place; replacing them would leave the adapter showing the old instances.
     */
    private ArrayList<CreditEntry> items = new ArrayList<CreditEntry>();
    private ArrayList<Product> metas = new ArrayList<Product>();
    private List<CategoryNode2> filters = new ArrayList<CategoryNode2>();

    public CreditListFragment() {
    }

    public CreditListFragment(final TicketListTabId page) {
        super(page);
    }


    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.tickeos_ticketlist_listview);
        adapter = new CreditListAdapter(getActivity(), R.layout.tickeos_row_credit, items, metas, filters);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        loadCredits();
    }

    @Override
    public final void onDestroyView() {
        // Cleared so that a category load finishing after the view is gone skips notifying a
        // discarded adapter.
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        TickeosLibraryManager.addLoginListener(this);
        TickeosLibraryManager.addTicketSyncListener(this);
    }

    @Override
    public final void onDetach() {
        TickeosLibraryManager.removeLoginListener(this);
        TickeosLibraryManager.removeTicketSyncListener(this);
        super.onDetach();
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final CreditEntry item = adapter.getItem(position);
        // metas is index-aligned with the adapter's items because both are filled in the same loop
        // in onCategoriesLoaded.
        Product product = metas.get(position);

        // Same purchasability test as the adapter uses, so a row with a plain description opens
        // the product page and a row showing a hint shows a message instead.
        if (product != null && CategoryTreeUtils.containsProductIdentifier(filters, product.getProductIdentifier())) {
            ProductFragment productFragment = new ProductFragment(item.getProductIdentifier(), null);
            productFragment.initArguments().putString("origin", "credit");
            ((TicketListPagerFragment) getParentFragment()).startFragment(productFragment, null);
        } else {
            // Products sold through the timetable get their own message; every other case,
            // including a null product, gets the generic one.
            int msgId;
            if (product != null && product.isPurchasableViaTimetable()) {
                msgId = R.string.tickeos_credit_notpurchasable_timetable_msg;
            } else {
                msgId = R.string.tickeos_credit_notpurchasable_msg;
            }

            // For a timetable product with a configured journey planner intent, the app jumps
            // there and msgId -1 suppresses the dialog.
            if (product != null && product.isPurchasableViaTimetable()) {
                if (TickeosLibraryManager.getJourneyPlannerIntent() != null) {
                    startBackendIntent(TickeosLibraryManager.getJourneyPlannerIntent());
                    msgId = -1;
                }
            }

            if (msgId != -1) {
                new AlertDialog.Builder(getContext()).setMessage(msgId).setNeutralButton(R.string.dialog_set, null).show();
            }
        }
    }

    /**
     * Copies the intent before adding the current backend key as an extra, so the caller's intent
     * is not changed. Returns false for a null intent, or when no activity handles it, in which
     * case the exception is logged.
     */
    private boolean startBackendIntent(final Intent intent) {
        if (intent == null) {
            return false;
        }
        final Intent i = new Intent(intent);
        i.putExtra("de.rendavia.mticket.TickeosLibrary.BACKEND", BackendManager.getInstance().getKey());
        try {
            startActivity(i);
            return true;
        } catch (ActivityNotFoundException e) {
            LogCat.stackTrace("CreditListFragment", e);
            return false;
        }
    }

    @Override
    protected final CharSequence createEmptyText() {
        // The empty-state title and hint are appended back to back; any spacing between them must
        // come from the string resources.
        final CharSequence text = getText(R.string.ticketlist_empty_credit);
        final CharSequence hint = getText(R.string.ticketlist_empty_hint_credit);
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);
        builder.append(hint);
        return builder;
    }

    @Override
    public final void refreshData() {
        loadCredits();
    }

    @Override
    public final long getStableId() {
        // Constant -1 for this tab, whatever its data.
        return -1;
    }

    /**
     * Sync results only refresh the last-updated footer; the credit list itself is reloaded on
     * resume, refresh or login changes.
     */
    @Override
    public final void onTicketSyncFinished(boolean added) {
        updateFooter();
    }

    @Override
    public final void onTicketSyncFailed(HttpResponseStatus status) {
        updateFooter();
    }

    @Override
    public final void onTicketMetaDownloadStarted(int count) {
    }

    @Override
    public final void onTicketMetaDownloadStopped() {
    }

    @Override
    public final void onTicketMetaDownloadFailed(HttpResponseStatus status, List<String> warnings) {
    }

    @Override
    public final void onTicketMetaDownloadFinished(List<String> result) {
    }

    @Override
    public final void onUserLoggedIn() {
        loadCredits();
    }

    @Override
    public final void onUserLoggedOut() {
        loadCredits();
    }

    /**
     * Requests made while not resumed, such as a login event while the tab is in the background,
     * are dropped; onResume triggers a load anyway.
     */
    private void loadCredits() {
        if (isResumed()) {
            new CategoryTreeLoader(this, getContext()).execute();
        }
    }

    @Override
    public final void onCategoriesLoaded(List<CategoryNode2> categories) {
        // filters is the same list object the adapter holds, so refilling it updates the adapter's
        // purchasability checks.
        filters.clear();
        filters.addAll(categories);

        items.clear();
        metas.clear();
        // When the user is not authenticated both lists stay empty, so the list shows its empty
        // view.
        if (MobileShopSession.isAuthenticated(getContext())) {
            final CreditPeer creditPeer = new CreditPeer(getActivity(), DatabaseProvider.getInstance(getActivity()), BackendManager.getInstance().getKey());
            items.addAll(creditPeer.queryAll(null, true, null));

            TicketProductDao dao = new TicketProductDao(getContext(), DatabaseProvider.getInstance(getContext()));
            // One lookup per entry, appended in entry order, keeps metas aligned with items; each
            // result is added as returned, including null, so indices never shift.
            for (CreditEntry entry : items) {
                Product product = dao.findProduct(entry.getProductIdentifier());
                metas.add(product);
            }
        }
        // Without an adapter the lists are still refilled, so a view created later shows the
        // current data.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateFooter();
        }
    }

}
