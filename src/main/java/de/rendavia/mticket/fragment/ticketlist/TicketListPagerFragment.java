/*
 * Hosts the ticket list tabs in a ViewPager, or a login panel instead when the store holds no
 * anonymous tickets and the session is anonymous or logged out. Between attach and detach it
 * listens to purchase, ticket sync and ticket download events from TickeosLibraryManager and to
 * ServerTime changes; these events update the progress bar, refresh the child lists through
 * notifyListeners and start further syncs or downloads. Child fragments join the refresh list
 * through addListener and report their next refresh time, and a Timer chain started in onStart and
 * cancelled in onStop refreshes them at the earliest of those times, at most one day ahead. The
 * selected tab is saved in preferences and restored on the next start unless the arguments name a
 * tab.
 */
package de.rendavia.mticket.fragment.ticketlist;

import app.timetable.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosBaseFragment;
import de.rendavia.mticket.TickeosLibraryPurchaseEventListener;
import de.rendavia.mticket.TickeosLibraryTicketDownloadEventListener;
import de.rendavia.mticket.TickeosLibraryTicketSyncEventListener2;
import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.buyticket.productlist.ProductListPagerFragment;
import de.rendavia.mticket.buyticket.productvoucher.ProductVoucherFragment;
import de.rendavia.mticket.buyticket.summary.SummaryFragment;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.common.TimeChangeListener;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.fragment.context.CartContextStorage;
import de.rendavia.mticket.fragment.login.LoginFragment;
import de.rendavia.mticket.util.BackendChangeTask;
import de.rendavia.mticket.helper.TicketDownloadFeedback;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.model.cart.CartPriceRequestBody;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.ticket.storage.TicketMetaTable;
import de.rendavia.mticket.tracking.TrackerRegistry;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This Fragment hosts the TicketListBaseFragments in a TabBar.
 */
public class TicketListPagerFragment extends TickeosBaseFragment implements View.OnClickListener, OnPageChangeListener, TickeosLibraryPurchaseEventListener, TickeosLibraryTicketDownloadEventListener, TickeosLibraryTicketSyncEventListener2, TimeChangeListener {

    /**
     * Argument key for a boolean copied into purchaseInterrupted in onCreateView; when true,
     * onStart forces a full sync even if ServerTime reports none is due.
     */
    public static final String PURCHASE_INTERRUPTED_KEY = TicketListPagerFragment.class.getName() + "key_purchase_interrupted";
    private static final String DID_SELECT_TAB_KEY = TicketListPagerFragment.class.getName() + ".DID_SELECT_TAB";

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.GERMANY);
    /**
     * Created in onCreateView, so setupNavigation and onStart, which both query it, rely on the
     * view having been created first.
     */
    private TicketMetaTable ticketStore;
    private ViewPager ticketPager;
    private TicketListPagerAdapter pagerAdapter;
    /**
     * Decides whether onPrepareOptionsMenu shows the refresh item; onStart sets it to false while
     * the login panel is shown.
     */
    private boolean refreshVisible;

    /**
     * Holds the purchase confirmation dialog so onDestroy and onAllTicketDownloadsFinished can
     * dismiss it if it is still showing.
     */
    private AlertDialog dialog;


    /**
     * Non-null while a refresh is pending; scheduleRefresh replaces it and onStop cancels it and
     * sets it to null.
     */
    private Timer refreshTimer;

    private ViewGroup loginContainer;
    private Button registerButton;
    private Button changeBackendButton;

    private Button voucherButton;

    /**
     * Set by onResume and cleared by the first onAllTicketDownloadsFinished that follows, which
     * then shows no download feedback.
     */
    private boolean resumed;

    /**
     * Set from the arguments or by onPurchaseInterrupted; cleared when a sync finishes or when the
     * user confirms the sync failure dialog.
     */
    boolean purchaseInterrupted = false;

    /**
     * The currently displayed tabs id
     */
    private TicketListTabId currentTab;

    /**
     * list of fragments shown within the pager
     */
    private final ArrayList<TicketListBaseFragment> listeners = new ArrayList<>();

    /**
     * Public no-argument constructor, which the Android fragment framework needs to re-create the
     * fragment from saved state.
     */
    public TicketListPagerFragment() {
    }

    /**
     * The parameter is not read; this overload only stores an explicit false for the purchase
     * interrupted flag in the arguments.
     */
    public TicketListPagerFragment(byte ignored) {
        Bundle args = new Bundle();
        args.putBoolean(TicketListPagerFragment.PURCHASE_INTERRUPTED_KEY, false);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists; findProgressBar then finds no pager and leaves the progress
        // bar references as they were.
        startSync(true, false);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ticketStore = new TicketMetaTable(getActivity(), DatabaseProvider.getInstance(getActivity()));

        ViewGroup mainContainer = (ViewGroup) inflater.inflate(R.layout.fragment_ticketlist_pager, container, false);

        ticketPager = mainContainer.findViewById(R.id.tickeos_ticketlist_pager);

        pagerAdapter = new TicketListPagerAdapter(getActivity(), getChildFragmentManager());
        // Keeps up to two pages on each side of the current page instantiated instead of the
        // ViewPager default of one.
        ticketPager.setOffscreenPageLimit(2);
        ticketPager.setAdapter(pagerAdapter);
        ticketPager.addOnPageChangeListener(this);

        if (getArguments() != null) {
            purchaseInterrupted = getArguments().getBoolean(PURCHASE_INTERRUPTED_KEY, false);
        }

        this.loginContainer = mainContainer.findViewById(R.id.tickeos_ticketlist_login);
        this.registerButton = loginContainer.findViewById(R.id.tickeos_ticketlist_login_register);
        this.registerButton.setOnClickListener(this);
        this.changeBackendButton = loginContainer.findViewById(R.id.tickeos_ticketlist_login_change_backend);

        voucherButton = loginContainer.findViewById(R.id.tickeos_ticketlist_voucher_button);
        // The voucher entry is shown only for backends that enable vouchers; otherwise it is gone
        // and gets no click listener.
        if (BackendManager.getInstance().isVoucherEnabled()) {
            voucherButton.setVisibility(View.VISIBLE);
            voucherButton.setOnClickListener(this);
        } else {
            voucherButton.setVisibility(View.GONE);
        }

        registerButton.setOnClickListener(this);
        // The backend change button is hidden and gets no click listener here.
        changeBackendButton.setVisibility(View.GONE);
        return mainContainer;
    }

    @Override
    protected void setupNavigation() {
        // A read-only backend gets no buy button; otherwise the button opens the product list
        // marked with origin "direct".
        getNavigationController().setTitle(R.string.headline_purchases);
        if (BackendManager.getInstance().isReadOnly()) {
            getNavigationController().hideButton();
        } else {
            getContext();
            getNavigationController().showNavigation();
            getNavigationController().showButton(getString(R.string.button_buy_start), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackerRegistry.getInstance().trackButtonEvent(getString(R.string.tickeos_tracking_ticket_list_button_buy_ticket));
                    BackendManager.getInstance();
                    ProductListPagerFragment fragment = new ProductListPagerFragment();
                    fragment.initArguments().putString("origin", "direct");
                    getEosFragmentManager().showFragment(fragment, "ProductListPagerFragment");
                }
            });
            // Any ticket already in the store switches the label to the text for buying an
            // additional ticket.
            if (ticketStore.getAllTickets().size() > 0) {
                getNavigationController().setButtonText(getString(R.string.button_buy_start_additional));
            }
            getNavigationController().setButtonEnabled(true);
        }
        TickeosLibraryManager.getJourneyPlannerIntent();
        BackendManager.getInstance();
        // Both journey planner buttons are hidden in every case.
        getNavigationController().hideJourneyPlanner();
        getNavigationController().hideSecondaryJourneyPlanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();

        MobileShopAuthType authType = MobileShopSession.getAuthType(getContext());

        // Example: no anonymous tickets and auth type ANONYMOUS shows the login panel; a logged-in
        // user with any non-anonymous auth type gets the pager even with an empty store. The early
        // return skips tab restore, syncing and refresh scheduling.
        if (!ticketStore.hasAnonymousTickets()
                && (authType == MobileShopAuthType.ANONYMOUS || !MobileShopSession.isLoggedIn(getContext()))) {
            // No anonymous tickets in store
            this.refreshVisible = false;
            loginContainer.setVisibility(View.VISIBLE);
            this.ticketPager.setVisibility(View.GONE);
            getNavigationController().showDivider();
            getNavigationController().addElevation();
            return;
        } else {
            // All other cases
            this.refreshVisible = true;
            this.loginContainer.setVisibility(View.GONE);
            this.ticketPager.setVisibility(View.VISIBLE);
        }

        // VALID is the default when nothing was saved; a stored value that fromInt cannot map
        // yields null and falls back to VALID below.
        TicketListTabId lastActiveTab = TicketListTabId.fromInt(MobileShopPrefs.getInt(getActivity(), MobileShopPrefKey.LAST_ACTIVE_TAB, TicketListTabId.VALID.toInt()));

        if (lastActiveTab == null) {
            lastActiveTab = TicketListTabId.VALID;
        }

        // if activity was called with arguments --> set tab to --> open tab given in extras
        if (getArguments() != null) {
            // A tab id in the arguments overrides the saved tab; -1 means the key is absent.
            int tabId = getArguments().getInt("de.rendavia.mticket.TickeosLibrary.TICKETLIST_TAB", -1);

            if (tabId != -1) {
                lastActiveTab = TicketListTabId.fromInt(tabId);
            }
        }

        TicketListPagerAdapter adapter = (TicketListPagerAdapter) this.ticketPager.getAdapter();
        int position = adapter.getTabPosition(lastActiveTab);

        // A tab the adapter cannot place returns a negative position, which falls back to the
        // first page.
        if (position < 0) {
            position = 0;
        }


        // Mark active tab for tracking purposes (initial tab was selected)
        currentTab = lastActiveTab;
        // currentTab is set before the page is selected, so onPageSelected sees no change and
        // neither tracks nor saves this initial selection.
        this.ticketPager.setCurrentItem(position);

        // A full sync that also updates anonymous tickets starts only when a purchase was
        // interrupted or ServerTime reports a sync is due, and no sync is already running;
        // otherwise only ticket downloads are started if needed.
        boolean syncRunning = TicketSyncService.isRunning(getActivity().getApplicationContext());
        if ((purchaseInterrupted || ServerTime.isTicketSyncNeeded(getActivity().getApplicationContext()))
                && !syncRunning) {
            startSync(true, true);
        } else {
            startSyncIfNeeded();
        }

        // Undoes the divider and elevation that the login branch adds, since the pager is visible
        // now.
        getNavigationController().hideDivider();
        getNavigationController().removeElevation();
        scheduleRefresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Also runs after the login panel was shown; the pager then still has its adapter, so the
        // tab at its current position is saved.
        int position = this.ticketPager.getCurrentItem();
        TicketListPagerAdapter adapter = (TicketListPagerAdapter) this.ticketPager.getAdapter();
        TicketListTabId tabId = adapter.getTabAt(position);
        MobileShopPrefs.putInt(getActivity(), MobileShopPrefKey.LAST_ACTIVE_TAB, tabId.toInt());
        // The refresh chain is started again by onStart.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read-only backends get no purchase events; sync, download and time events are registered
        // in every case.
        if (!BackendManager.getInstance().isReadOnly()) {
            TickeosLibraryManager.addPurchaseListener(this);
        }
        TickeosLibraryManager.addTicketSyncListener(this);
        TickeosLibraryManager.addTicketDownloadListener(this);
        ServerTime.addListener(this);
    }

    @Override
    public void onDetach() {
        // The purchase listener is removed even when onAttach did not add it.
        TickeosLibraryManager.removeTicketSyncListener(this);
        TickeosLibraryManager.removePurchaseListener(this);
        TickeosLibraryManager.removeTicketDownloadListener(this);
        ServerTime.removeListener(this);
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // The dialog belongs to the activity window, so it is closed before the fragment goes
        // away.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @SuppressLint("ResourceType")
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_refresh);
        if (item != null) {
            item.setVisible(this.refreshVisible);
        }

        final MenuItem cartBtn = menu.findItem(R.id.action_cart);
        if (null != cartBtn) {
            CartPriceRequestBody cartPriceRequestBody = CartContextStorage.getInstance(getContext()).getCartContext().getCartPriceRequestBody();

            // The cart icon needs cart support, a logged-in session, a stored price request and
            // either products or pending changes. Example: an empty cart with changes shows the
            // icon but leaves the quantity badge untouched.
            if (BackendManager.getInstance().isCartEnabled() && MobileShopSession.isLoggedIn(getActivity()) && cartPriceRequestBody != null && (cartPriceRequestBody.getCart().getCartProducts().size() > 0 || cartPriceRequestBody.getCart().hasChanges())) {

                View quantityView = cartBtn.getActionView();
                TextView tv = quantityView.findViewById(R.id.tickeos_menu_item_cart_quantity);
                if (null != tv && cartPriceRequestBody.getCart().getCartProducts().size() > 0) {
                    tv.setText(String.valueOf(cartPriceRequestBody.getCart().getCartProducts().size()));
                    quantityView.setContentDescription(getContext().getResources().getQuantityString(R.plurals.tickeos_talkback_cart_menu, cartPriceRequestBody.getCart().getCartProducts().size(), cartPriceRequestBody.getCart().getCartProducts().size()));
                }
                // A menu item with a custom action view does not receive the normal item click, so
                // the view's click is forwarded to onOptionsItemSelected.
                quantityView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOptionsItemSelected(cartBtn);
                    }
                });

                cartBtn.setVisible(true);
            } else {
                cartBtn.setVisible(false);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ticketlist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // A manual refresh syncs with onStartup false but still updates anonymous tickets.
            startSync(false, true);
            return true;
        } else if (item.getItemId() == R.id.action_cart) {
            // When this list was opened from the summary, going back returns to it instead of
            // stacking a second summary.
            if (getTargetFragment() instanceof SummaryFragment) {
                getEosFragmentManager().popBackStack();
            } else {
                startFragment(new SummaryFragment(), "SummaryFragment");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Schedules the next refresh of the child fragments at the earliest
     * refresh date and reschedules itself afterwards.
     */
    final void scheduleRefresh() {
        // Cancelling first keeps one timer alive at a time, so repeated calls from onStart and the
        // event callbacks do not pile up refreshes.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        final Date date = computeNextRefreshDate();
        // java.util.Timer runs the task at once when the date already lies in the past.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer thread; a detached fragment has no activity, which
                // ends the chain, and otherwise the work moves to the UI thread because the
                // children update views.
                Activity activity = TicketListPagerFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyListeners();
                        // Rescheduling after each refresh keeps the chain going until onStop
                        // cancels the timer.
                        scheduleRefresh();
                    }
                });
            }
        }, date);
    }   //scheduleRefresh

    /**
     * Sends a notification to all attached listeners (i.e. the child fragments
     * in the pager).
     */
    protected final void notifyListeners() {
        // Runs on the UI thread in every shown caller: the timer task posts to it, and the other
        // callers are lifecycle or event callbacks.
        for (TicketListBaseFragment fragment : listeners) {
            fragment.refreshData();
        }
    }

    /**
     * Each child's stable id is read as epoch milliseconds; -1 means the child has no refresh
     * time. Example: now 10:00 and one child reports 12:30 today gives 12:30; if every child
     * reports -1, the result is 10:00 tomorrow.
     */
    private Date computeNextRefreshDate() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        long earliest = calendar.getTimeInMillis();

        // Collect the lowest interval among all tickets (i.e. interval end is earlier than the current one)
        // at this point.
        for (TicketListBaseFragment listener : listeners) {
            long stableId = listener.getStableId();
            if (stableId == -1) {
                continue;
            } else if (stableId < earliest) {
                earliest = stableId;
            }
        }
        return new Date(earliest);
    } //computeNextRefreshDate

    /**
     * Starts Syncing Tickets.
     *
     * @return True, if a synchronisation task has been triggered.
     */
    private boolean startSync(boolean onStartup, boolean updateAnonymous) {
        // The third argument is always false here; the progress bar is shown only when the library
        // reports that a sync actually started.
        boolean syncing = TickeosLibraryManager.syncTickets(getActivity(), onStartup, false, updateAnonymous);

        if (syncing) {
            findProgressBar();
            updateProgressBar(true, "");
        }

        return syncing;
    } //startSync

    /**
     * A running sync whose result will be used blocks the download; a running sync whose result is
     * ignored does not. The result tells whether downloads were started.
     */
    private boolean startSyncIfNeeded() {
        if (TicketSyncService.isRunning(getActivity()) && !TicketSyncService.isResultIgnored()) {
            return false;
        }
        return TickeosLibraryManager.downloadAllTickets(getActivity());
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Opens the login screen from the panel shown when the store holds no anonymous tickets
        // and the session is anonymous or logged out.
        if (viewId == R.id.tickeos_ticketlist_login_register) {
            TrackerRegistry.getInstance().trackButtonEvent(getString(R.string.tickeos_tracking_ticket_list_button_login));
            LoginFragment fragment = new LoginFragment();
            getEosFragmentManager().showFragment(fragment, "LoginFragment");
        } else if (viewId == R.id.tickeos_ticketlist_login_change_backend) {
            if (!(getActivity() instanceof TickeosActivity)) {
                // The backend change task needs a TickeosActivity, so any other host activity
                // fails fast here.
                throw new IllegalStateException("Activity must be a intsance of TickeosActivity");
            }
            final TickeosActivity activity = (TickeosActivity) getActivity();
            BackendManager.showBackendChoice(activity, activity.getString(R.string.dialog_backend_choice), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, int selectedBackendIdx) {
                    // The chosen index is used directly as an index into the backend list;
                    // choosing the current backend just closes the chooser.
                    final Backend backend = BackendManager.getBackends().get(selectedBackendIdx);
                    if (!backend.equals(BackendManager.getInstance())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.backend);
                        builder.setMessage(R.string.dialog_backend_change_confirm);
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.dialog_set, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The progress text is shown before the task starts so the backend
                                // change is visible while it runs.
                                findProgressBar();
                                updateProgressBar(true, getString(R.string.progress_backend_change));
                                new BackendChangeTask(activity).execute(backend);
                                dialogInterface.dismiss();
                            }

                        });
                        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.create().show();
                    }
                    // Closes the chooser in both cases; the confirm dialog, when created, stays
                    // open on its own.
                    dialogInterface.dismiss();
                }
            }).show();
        } else if (viewId == R.id.tickeos_ticketlist_voucher_button) {
            ProductVoucherFragment fragment = new ProductVoucherFragment();
            fragment.initArguments().putString("origin", "direct");
            // Opens the voucher screen marked with origin "direct", as the buy button does for the
            // product list.
            mActivity.getEosFragmentManager().showFragment(fragment, "ProductFragment");
        }

    }

    /**
     * Looks for the progress bar views in the currently active tab.
     */
    final void findProgressBar() {
        if (this.ticketPager != null) {
            int position = this.ticketPager.getCurrentItem();
            int count = this.ticketPager.getChildCount();
            TicketListPagerAdapter adapter = (TicketListPagerAdapter) this.ticketPager.getAdapter();
            // The progress views come from the adapter's current page; when it has none, the
            // references found earlier stay in place.
            View holderView = adapter.getCurrentView();
            if (holderView != null) {
                mProgressbarText = holderView.findViewById(R.id.progressbar_text);
                mProgressbarHorizontal = holderView.findViewById(R.id.progressbar_horizontal);
            }
        }
    } //findProgressBar

    @Override
    public boolean isAuthenticationRequired() {
        // No login is required, so anonymous and logged-out users reach this screen and see the
        // login panel.
        return false;
    }

    // --- TickeosLibraryTicketSyncEventListener implementation ------------------------------------------------------

    @Override
    public void onTicketSyncFinished(boolean success) {
        // Hides the progress bar, clears the interrupted flag, refreshes the children and then
        // starts ticket downloads if no blocking sync is running.
        findProgressBar();
        updateProgressBar(false, "");
        purchaseInterrupted = false;
        notifyListeners();
        startSyncIfNeeded();
    }

    @Override
    public void onTicketSyncFailed(final HttpResponseStatus responseStatus) {

        // A null status is only logged; the progress bar is still hidden and the purchase check
        // below still runs.
        if (responseStatus == null) {
            LogCat.w("TicketListPagerFragment", "onTicketSyncFailed status is null");
        }

        findProgressBar();
        updateProgressBar(false, "");

        // Only a sync after an interrupted purchase reports its failure to the user; the flag
        // stays set until the non-cancelable dialog is confirmed, so an onStart before that forces
        // another sync.
        if (purchaseInterrupted) {
            final String title = getActivity().getString(R.string.error_network_unreachable_title);
            final String message = getActivity().getString(R.string.error_network_sync_after_buy_tiemout_failed);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.dialog_set, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    purchaseInterrupted = false;
                    dialog.dismiss();
                }

            });
            builder.setCancelable(false);
            builder.create().show();
            TrackerRegistry.getInstance().trackErrorEvent("global",
                    getString(R.string.error_network_sync_after_buy_tiemout_failed));
        }

    }

    // --- TickeosLibraryTicketDownloadEventListener implementation --------------------------------------------------

    @Override
    public void onTicketDownloadStarted(final String partnerId) {
    }

    @Override
    public void onTicketDownloadFinished(final String partnerId) {
    }

    @Override
    public void onTicketDownloadFailed(final String partnerId, final int errorCode) {
        // Download failures are reported through the shared feedback helper on this fragment's
        // view.
        TicketDownloadFeedback.show(getView());
    }

    @Override
    public void onTicketMetaDownloadStarted(final int numTicketMetas) {
        // Metadata downloads show the same progress bar as a sync.
        findProgressBar();
        updateProgressBar(true, "");
    }

    @Override
    public void onTicketMetaDownloadFinished(final List<String> listTicketIds) {
        // New ticket metadata is pushed to the children at once instead of waiting for the timer.
        notifyListeners();
    }

    @Override
    public void onTicketMetaDownloadFailed(final HttpResponseStatus status, final List<String> listTicketIds) {
    }

    @Override
    public void onTicketMetaDownloadStopped() {
        findProgressBar();
        updateProgressBar(false, "");

        // Recomputes the timer from the children's refresh times now that the metadata download
        // has ended.
        scheduleRefresh();
    }

    @Override
    public void onAllTicketDownloadsFinished() {
        // The first completion after onResume shows no feedback; later completions while resumed
        // show it.
        if (resumed) {
            resumed = false;
        } else {
            TicketDownloadFeedback.show(getView());
        }

        // A purchase confirmation still open when all downloads finish is closed here.
        if (dialog != null
                && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    // --- Purchase finished listener ------------------------------------------------------

    @Override
    public void onPurchaseFinished() {
        // Does nothing while the fragment has no context, which avoids building a dialog without
        // an activity.
        if (getContext() != null) {
            notifyListeners();

            scheduleRefresh();

            BackendManager.getInstance();
            getContext();
            BackendManager.getInstance();

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.dialog_purchase_Confirmation_title));
            builder.setMessage(getResources().getString(R.string.dialog_purchase_Confirmation_message));

            builder.setIcon(R.drawable.tickeos_ic_badge_check_mask);
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            // Kept in the field so onDestroy and onAllTicketDownloadsFinished can close it.
            dialog = builder.create();
            dialog.show();
            // Starts ticket downloads after a purchase unless a sync whose result is used is
            // already running.
            startSyncIfNeeded();
        }

    }

    @Override
    public void onPurchaseInterrupted() {
        // Read by onStart, which then forces a full sync, and by onTicketSyncFailed, which then
        // shows the failure dialog.
        this.purchaseInterrupted = true;
    }

    // ---------------------------------------------------------------------------------------------------

    public final void addListener(TicketListBaseFragment listener) {
        // Duplicates are not checked; adding the same fragment twice makes it refresh twice per
        // notification.
        listeners.add(listener);
    }

    public final void removeListener(TicketListBaseFragment listener) {
        // Removes only the first matching entry.
        listeners.remove(listener);
    }

    // --- Implementation for OnPageChangeListener ---------------------------------------------

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        TicketListTabId tabId = TicketListPagerFragment.this.pagerAdapter.getTabAt(position);

        // Repeat selections of the same tab are ignored, so each tab change is tracked and saved
        // once.
        if (tabId != currentTab) {
            currentTab = tabId;

            String trackString = "";
            switch (tabId) {
                case VALID:
                    trackString = getString(R.string.tickeos_tracking_ticket_list_button_valid);
                    break;
                case CREDIT:
                    trackString = getString(R.string.tickeos_tracking_ticket_list_button_credit);
                    break;
                case EXPIRED:
                    trackString = getString(R.string.tickeos_tracking_ticket_list_button_history);
                    break;
                default:
                    // A tab with no tracking string is neither tracked nor saved, although
                    // currentTab has already changed.
                    return;
            }
            TrackerRegistry.getInstance().trackButtonEvent(trackString);
            MobileShopPrefs.putInt(getActivity(), MobileShopPrefKey.LAST_ACTIVE_TAB, currentTab.toInt());
        }
    }

    @Override
    public final void onTimeChanged() {
        // Server time changes refresh the children only while the fragment is resumed; a stopped
        // fragment catches up on its next onStart.
        if (isResumed()) {
            notifyListeners();
        }
    }
}
