/*
 * Shows the dashboard screen: the tickets valid now, an entry for expired tickets, a favourites
 * entry, a credit panel and a product list, with pull-to-refresh. onCreate starts a ticket sync
 * and a manifest sync. When the product sync finishes, a ProductLoadTask fills the product list,
 * and onProductsLoaded then starts a CategoryTreeLoader whose node list drives the credit panel in
 * onCategoriesLoaded. Purchase, sync and download callbacks update the in-memory tickets list and
 * redraw it through refreshViews. The two flags loadingProducts and syncing together decide, in
 * updateProgress, whether the progress bar and spinner show. Library listeners live from onAttach
 * to onDetach, and the session listener and refresh timer from onStart to onStop.
 */
package de.rendavia.mticket.fragment.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.timetable.R;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.MessageNotifier;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibraryProductSyncEventListener;
import de.rendavia.mticket.TickeosLibraryPurchaseEventListener;
import de.rendavia.mticket.TickeosLibraryTicketDownloadEventListener;
import de.rendavia.mticket.TickeosLibraryTicketSyncEventListener2;
import de.rendavia.mticket.TicketDownloadListener;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.buyticket.product.ProductLauncher;
import de.rendavia.mticket.buyticket.productlist.FavoriteListFragment;
import de.rendavia.mticket.buyticket.productlist.ProductLoadListener;
import de.rendavia.mticket.buyticket.productlist.ProductLoadTask;
import de.rendavia.mticket.buyticket.productvoucher.ProductVoucherFragment;
import de.rendavia.mticket.cache.CacheCleaner;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.common.TimeChangeListener;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.fragment.ticketlist.TicketListTabId;
import de.rendavia.mticket.fragment.ticketlist.TicketRowHelper;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.model.credit.CreditEntry;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.category.CategoryNode;
import de.rendavia.mticket.model.category.CategoryNode2;
import de.rendavia.mticket.model.category.CategoryTreeLoader;
import de.rendavia.mticket.model.category.CategoryTreeUtils;
import de.rendavia.mticket.model.category.ProductDataListener;
import de.rendavia.mticket.model.category.ProductNode;
import de.rendavia.mticket.model.category.core.Category;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.sharedprefs.OnSessionChangedListener;
import de.rendavia.mticket.credit.CreditPeer;
import de.rendavia.mticket.product.TicketProductDao;
import de.rendavia.mticket.ticket.storage.TicketMetaTable;
import de.rendavia.mticket.tracking.TrackerRegistry;
import de.rendavia.mticket.util.LocaleUtil;
import de.rendavia.mticket.util.StringUtils;
import de.rendavia.mticket.view.ThemeButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DashboardFragment extends BaseCartFragment implements
        SwipeRefreshLayout.OnRefreshListener, TickeosLibraryProductSyncEventListener,
        TickeosLibraryPurchaseEventListener, TickeosLibraryTicketDownloadEventListener,
        TickeosLibraryTicketSyncEventListener2,
        ProductLoadListener, TimeChangeListener, ProductDataListener, MessageNotifier,
        TicketDownloadListener, OnSessionChangedListener {

    /**
     * Fragment argument key read in onCreateView; the class name prefix keeps it apart from other
     * argument keys.
     */
    public static final String PURCHASE_INTERRUPTED_KEY = DashboardFragment.class.getName() + "key_purchase_interrupted";
    private static final String LOG_TAG = "DashboardFragment";

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.GERMANY);

    /**
     * In-memory copy of the tickets valid now, refilled in place by reloadTickets; download
     * callbacks change flags on its entries, and nextRefreshDate reads it.
     */
    private List<BaseTicketMeta> tickets = new ArrayList<>();
    private TicketMetaTable ticketTable;

    private FrameLayout ticketListPanel;
    private FrameLayout ticketListPanelBg;
    private ThemeButton showTicketListButton;
    private Button voucherButton;
    private Button journeyPlannerButton;
    private FrameLayout favouritesPanel;
    /**
     * Hidden until onCategoriesLoaded has built at least one credit row.
     */
    FrameLayout creditsPanel;
    private FrameLayout topSellerPanel;
    private FrameLayout allProductsPanel;
    private FrameLayout webviewProductsPanel;
    private FrameLayout oldProductsPanel;
    private View emptyProductListView;
    /**
     * At most one pending refresh timer; scheduleNextRefresh replaces it and onStop cancels it.
     */
    private Timer refreshTimer;
    /**
     * Set from the fragment arguments or by onPurchaseInterrupted; it forces a sync in onStart and
     * makes a failed sync show a dialog. A finished sync or the dialog's button clears it.
     */
    boolean purchaseInterrupted;
    /**
     * Purchase confirmation dialog, kept so onAllTicketDownloadsFinished and onDestroy can dismiss
     * it.
     */
    private AlertDialog dialog;
    /**
     * Both flags are read only by updateProgress: either one shows the progress bar, but only
     * loadingProducts starts the swipe spinner.
     */
    private boolean loadingProducts = false;
    private boolean syncing = false;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * When true, onResume starts a sync; a finished ticket sync clears it.
     */
    private boolean pendingSync;
    /**
     * Kept across view re-creation so the layout is inflated only once per fragment instance.
     */
    private View rootView;
    /**
     * Latest product load task; cancelled before a new one starts and when the view or fragment is
     * destroyed.
     */
    private AsyncTask<?, ?, ?> loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DatabaseProvider databaseProvider = DatabaseProvider.getInstance(getActivity());

        // Must exist before syncAndLoad, which asks the table for anonymous tickets.
        ticketTable = new TicketMetaTable(getActivity(), databaseProvider);
        // Set before the sync so the progress update inside syncAndLoad already counts products as
        // loading; loadManifest then stores the real result.
        loadingProducts = true;
        // If neither anonymous tickets nor a login exist, syncAndLoad returns the unchanged field,
        // which is still false at this point.
        syncing = syncAndLoad(true, false);
        loadingProducts = loadManifest();
        setHasOptionsMenu(true);
    }

    @Override
    protected void upDateMessagesView() {
        // The panel is assigned only in onCreateView, so calls that arrive before the view exists
        // are skipped.
        if (mInlineMessagePanel == null) {
            return;
        }
        super.upDateMessagesView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Only the first call inflates and binds views; later calls reuse rootView with its
        // children and state, while the argument read below runs every time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

            // Each found view gets a newly generated id, so the layout's R.id values no longer
            // find it; every later access goes through the fields set here.
            rootView.setId(ViewCompat.generateViewId());

            mInlineMessagePanel = (LinearLayout) rootView.findViewById(R.id.messages_panel);
            mInlineMessagePanel.setId(ViewCompat.generateViewId());

            ticketListPanel = (FrameLayout) rootView.findViewById(R.id.ticket_list_panel);
            ticketListPanel.setId(ViewCompat.generateViewId());

            ticketListPanelBg = (FrameLayout) rootView.findViewById(R.id.ticket_list_panel_bg);
            ticketListPanelBg.setId(ViewCompat.generateViewId());

            showTicketListButton = (ThemeButton) rootView.findViewById(R.id.tickeos_show_ticketlist);
            showTicketListButton.setId(ViewCompat.generateViewId());
            // Starts hidden; refreshViews decides once tickets are known.
            showTicketListButton.setVisibility(View.GONE);

            creditsPanel = (FrameLayout) rootView.findViewById(R.id.credits_panel);
            creditsPanel.setId(ViewCompat.generateViewId());
            creditsPanel.setVisibility(View.GONE);

            topSellerPanel = (FrameLayout) rootView.findViewById(R.id.personal_top_seller_panel);
            topSellerPanel.setId(ViewCompat.generateViewId());
            topSellerPanel.setVisibility(View.GONE);

            allProductsPanel = (FrameLayout) rootView.findViewById(R.id.all_products_panel);
            allProductsPanel.setId(ViewCompat.generateViewId());
            allProductsPanel.setVisibility(View.GONE);

            emptyProductListView = rootView.findViewById(R.id.empty_product_list);
            emptyProductListView.setId(ViewCompat.generateViewId());
            emptyProductListView.setVisibility(View.GONE);

            webviewProductsPanel = (FrameLayout) rootView.findViewById(R.id.webview_products_panel);
            webviewProductsPanel.setId(ViewCompat.generateViewId());
            webviewProductsPanel.setVisibility(View.GONE);

            favouritesPanel = (FrameLayout) rootView.findViewById(R.id.favourites_panel);
            favouritesPanel.setId(ViewCompat.generateViewId());
            favouritesPanel.setVisibility(View.GONE);

            oldProductsPanel = (FrameLayout) rootView.findViewById(R.id.old_products_panel);
            oldProductsPanel.setId(ViewCompat.generateViewId());

            voucherButton = (Button) rootView.findViewById(R.id.tickeos_dashboard_voucher_button);
            voucherButton.setId(ViewCompat.generateViewId());
            voucherButton.setVisibility(View.GONE);

            journeyPlannerButton = (Button) rootView.findViewById(R.id.tickeos_dashboard_journey_planner_button);
            journeyPlannerButton.setId(ViewCompat.generateViewId());
            journeyPlannerButton.setVisibility(View.GONE);

            mProgressbarHorizontal = (RelativeLayout) rootView.findViewById(R.id.progressbar_horizontal);
            mProgressbarHorizontal.setId(ViewCompat.generateViewId());

            mProgressbarText = (TextView) rootView.findViewById(R.id.progressbar_text);

            swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(
                    R.id.dashboard_pull_to_refresh_layout);
            swipeRefresh.setOnRefreshListener(this);

            // Apply tint to SwipeRefreshLayout
            if (getContext() != null) {
                // Resolves the theme attribute following references, so typedValue.data holds the
                // final colour value for the spinner.
                TypedValue typedValue = new TypedValue();
                getContext().getTheme().resolveAttribute(
                        R.attr.tickeos_primary_color, typedValue, true);
                int primaryColor = typedValue.data;
                swipeRefresh.setColorSchemeColors(primaryColor);
            }
        }

        if (getArguments() != null) {
            // Defaults to false when the key is absent, but an absent Bundle leaves the current
            // value, which onPurchaseInterrupted may already have set.
            purchaseInterrupted = getArguments().getBoolean(PURCHASE_INTERRUPTED_KEY, false);
        }

        return rootView;
    }

    /**
     * Launches a copy of the given intent with the backend key added, so the caller's intent is
     * left as it was. It returns false when the intent is null or no activity can handle it, and
     * true once startActivity returns.
     */
    private boolean startIntentWithBackend(Intent voucherIntent) {
        if (voucherIntent == null) {
            return false;
        }

        Intent i = new Intent(voucherIntent);
        i.putExtra("de.rendavia.mticket.TickeosLibrary.BACKEND", BackendManager.getInstance().getKey());

        try {
            startActivity(i);
            return true;
        } catch (ActivityNotFoundException e) {
            LogCat.stackTrace(LOG_TAG, e);
        }
        return false;
    }

    final void reloadTickets() {
        // Clearing and refilling in place keeps the same list object that the callbacks and
        // nextRefreshDate iterate.
        tickets.clear();
        tickets.addAll(ticketTable.getCurrentTicket());
    }

    /**
     * Rebuilds the ticket section, the ticket list button and the expired entry from the current
     * tickets list. It does not reload from the table, so callers that need fresh data call
     * reloadTickets first. It returns at once when the fragment has no context.
     */
    final void refreshViews() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);

        // No current tickets shows the placeholder background instead of the list panel.
        if (tickets.isEmpty()) {
            ticketListPanel.setVisibility(View.GONE);
            ticketListPanelBg.setVisibility(View.VISIBLE);
        } else {
            ticketListPanelBg.setVisibility(View.GONE);
            ticketListPanel.setVisibility(View.VISIBLE);

            ViewGroup sectionViewGroup;

            // Emptying the panel first means addSection finds no existing block and inflates a new
            // one, so rows are not doubled on each refresh.
            ticketListPanel.removeAllViews();
            sectionViewGroup = addSection(ticketListPanel, getString(R.string.tickeos_dashboard_headline_valid_tickets), false);

            sectionViewGroup.setId(ViewCompat.generateViewId());

            for (BaseTicketMeta ticketMeta : tickets) {

                LogCat.v(LOG_TAG, "updateTicketViews ticketMeta=" + ticketMeta);

                View v = inflater.inflate(R.layout.fragment_ticketlist_row, sectionViewGroup, false);
                sectionViewGroup.addView(v);

                // TicketRowHelper fills each row from the ticket's state, so loading, template and
                // error flags set by the download callbacks show up here.
                TicketRowHelper.bindTicketRow(this, TicketRowHelper.createViewHolder(v), ticketMeta, getString(R.string.tickeos_tracking_dashboard_listitem_ticket));
            }
        }

        // Counts every ticket in the table, not just the current ones; with one stored ticket the
        // button stays hidden, and with two it appears.
        if (ticketTable.getAllTickets().size() <= 1) {
            showTicketListButton.setVisibility(View.GONE);
        } else {
            showTicketListButton.setVisibility(View.VISIBLE);
            showTicketListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    TrackerRegistry.getInstance().trackButtonEvent(getString(R.string.tickeos_tracking_dashboard_button_valid));
                    TickeosLibrary.showTicketListScreen(getActivity(), TicketListTabId.VALID);
                }
            });
        }

        ViewGroup sectionViewGroup;

        // The expired tickets entry is rebuilt on every call, with its divider hidden.
        oldProductsPanel.removeAllViews();
        sectionViewGroup = addSection(oldProductsPanel, null, true);
        sectionViewGroup.setId(ViewCompat.generateViewId());

        final LinearLayout entryView = (LinearLayout) inflater.inflate(R.layout.fragment_productlist_category_row_button, sectionViewGroup, false);
        entryView.setId(ViewCompat.generateViewId());
        sectionViewGroup.addView(entryView);
        TextView entryTextView = (TextView) entryView.findViewById(R.id.tickeos_product_list_entry_name);
        entryTextView.setText(getString(R.string.tickoes_dashboard_show_expired_tickets));

        entryView.findViewById(R.id.tickeos_divider).setVisibility(View.GONE);

        entryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TrackerRegistry.getInstance().trackButtonEvent(getString(R.string.tickeos_tracking_dashboard_button_expired));
                TickeosLibrary.showTicketListScreen(getActivity(), TicketListTabId.EXPIRED);
            }
        });

        // The credit panel reload is skipped while the ticket sync service runs; onProductsLoaded
        // also triggers it.
        if (!TicketSyncService.isRunning(getActivity().getApplicationContext())) {
            loadCategories();
        }

        BackendManager.getInstance();
    }

    /**
     * Fills the all products section with one row per node: a CategoryNode opens a product list
     * screen for that category, and a ProductNode opens the product. Nodes of any other type add
     * no row. An empty list still shows the section with its headline only.
     */
    private void buildProductList(List<CategoryNode2> nodes) {
        BackendManager.getInstance();
        getContext();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup sectionViewGroup;
        BackendManager.getInstance();

        allProductsPanel.setVisibility(View.VISIBLE);
        // The section is shown and the empty view hidden for any list passed in, including an
        // empty one.
        emptyProductListView.setVisibility(View.GONE);

        allProductsPanel.removeAllViews();
        sectionViewGroup = addSection(allProductsPanel, getString(R.string.tickeos_dashboard_headline_all_products), true);
        sectionViewGroup.setId(ViewCompat.generateViewId());

        for (final CategoryNode2 item : nodes) {
            if (item instanceof CategoryNode) {
                final Category category = ((CategoryNode) item).getCategory();

                final LinearLayout entryView;
                TextView entryName;
                entryView = (LinearLayout) inflater.inflate(R.layout.fragment_productlist_category_row_button, sectionViewGroup, false);
                entryView.setId(ViewCompat.generateViewId());
                sectionViewGroup.addView(entryView);
                entryName = (TextView) entryView.findViewById(R.id.tickeos_product_list_entry_name);
                TextView categoryDescription = (TextView) entryView.findViewById(R.id.tickeos_category_discription_text);
                // The description row is shown only for a non-empty text; otherwise it keeps the
                // layout's own visibility.
                if (category.getDescription() != null && !category.getDescription().equals("")) {
                    categoryDescription.setVisibility(View.VISIBLE);
                    categoryDescription.setText(category.getDescription());
                }
                entryName.setText(category.getName());
                entryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        TrackerRegistry.getInstance().trackListItemEvent(getString(R.string.tickeos_tracking_dashboard_listitem_category), null);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("de.rendavia.mticket.TickeosLibrary.ACTION", TickeosLibrary.LibraryAction.SHOW_PRODCUT_LIST_SCREEN);
                        // The category travels to the product list action as a JSON string built
                        // by the shared Gson instance.
                        bundle.putString("de.rendavia.mticket.TickeosLibrary.PRODUCT_CATEGORY", GsonProvider.getGson().toJson(category));
                        TickeosLibraryManager.dispatchAction((TickeosActivity) getActivity(), bundle, false);

                    }
                });
            } else if (item instanceof ProductNode) {
                final ProductNode productNode = (ProductNode) item;
                final Product product = productNode.getBaseProduct();

                final LinearLayout entryView2;
                TextView entryName;
                TextView entryDescription;
                TextView entryPrice;
                entryView2 = (LinearLayout) inflater.inflate(R.layout.fragment_productlist_row, sectionViewGroup, false);
                entryView2.setId(ViewCompat.generateViewId());
                sectionViewGroup.addView(entryView2);
                entryName = (TextView) entryView2.findViewById(R.id.tickeos_product_list_entry_name);
                entryDescription = (TextView) entryView2.findViewById(R.id.tickeos_product_list_entry_description);
                entryPrice = (TextView) entryView2.findViewById(R.id.tickeos_product_list_entry_price);
                entryName.setText(product.getTicketName());

                // HTML description wins over plain text; with neither, the description row is
                // hidden.
                if (product.getTicketDescriptionHtml() != null && !product.getTicketDescriptionHtml().isEmpty()) {
                    entryDescription.setText(Html.fromHtml(product.getTicketDescriptionHtml()));
                } else if (product.getTicketDescription() != null && !product.getTicketDescription().isEmpty()) {
                    entryDescription.setText(product.getTicketDescription());
                } else {
                    entryDescription.setVisibility(View.GONE);
                }

                BackendManager.getInstance();
                // Every product row gets an empty, hidden price.
                entryPrice.setText("");
                entryPrice.setVisibility(View.GONE);

                entryView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        final TickeosActivity midtService = (TickeosActivity) getActivity();

                        // Null once the fragment is detached, so a late click does nothing.
                        if (midtService == null) {
                            return;
                        }

                        ProductLauncher.openProduct(productNode, midtService, getString(R.string.tickeos_tracking_dashboard_listitem_product));
                    }
                });
            }
        }
    }

    /**
     * Starts a category tree load with this fragment as its listener.
     */
    private void loadCategories() {
        CategoryTreeLoader categoryTreeLoader = new CategoryTreeLoader(this, getContext());
        categoryTreeLoader.execute();
    }

    @Override
    public final void onCategoriesLoaded(final List<CategoryNode2> nodes) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (!BackendManager.getInstance().isCreditEnabled()) {
            // Credit turned off leaves the panel as it was, hidden by default.
            return;
        }

        if (!(MobileShopSession.isAuthenticated(getContext()) && MobileShopSession.isLoggedIn(getContext()))) {
            creditsPanel.setVisibility(View.GONE);
            return;
        }

        final CreditPeer creditPeer = new CreditPeer(getActivity(), DatabaseProvider.getInstance(getActivity()), BackendManager.getInstance().getKey());
        ArrayList<CreditEntry> creditList = new ArrayList<>(creditPeer.queryAll(null, true, null));

        if (!creditList.isEmpty()) {
            creditsPanel.removeAllViews();
            ViewGroup root = addSection(creditsPanel, getString(R.string.tickeos_option_customer_credit), true);
            root.setId(ViewCompat.generateViewId());

            TicketProductDao ticketProductDao = new TicketProductDao(getContext(), DatabaseProvider.getInstance(getContext()));

            for (final CreditEntry entry : creditList) {
                final Product product = ticketProductDao.findProduct(entry.getProductIdentifier());

                LinearLayout v = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.fragment_productlist_row, root, false);
                v.setId(ViewCompat.generateViewId());
                root.addView(v);

                TextView name = (TextView) v.findViewById(R.id.tickeos_product_list_entry_name);
                TextView price = (TextView) v.findViewById(R.id.tickeos_product_list_entry_price);
                TextView description = (TextView) v.findViewById(R.id.tickeos_product_list_entry_description);

                name.setText(entry.getName());
                price.setText(entry.getCreditText());

                CharSequence sequence = entry.getDescription();
                // Unbuyable entries get an info hint instead of their own description; the text
                // chosen depends on whether the product can be bought via the timetable.
                if (product == null || !CategoryTreeUtils.containsProductIdentifier(nodes, product.getProductIdentifier())) {
                    CharSequence suffix = (product != null && product.isPurchasableViaTimetable())
                            ? getContext().getText(R.string.tickeos_credit_notpurchasable_timetable_hint)
                            : getContext().getText(R.string.tickeos_credit_notpurchasable_hint);
                    // The first three characters, "(i)", are covered by the info icon span below;
                    // the following space separates the icon from the hint.
                    SpannableString sp = new SpannableString("(i) " + suffix);
                    Drawable ic = ContextCompat.getDrawable(getContext(), R.drawable.tickeos_ic_badge_info);
                    int size = getContext().getResources().getDimensionPixelSize(R.dimen.tickeos_text_badge_size);
                    // An ImageSpan draws its drawable at the bounds set on it, so the icon is made
                    // a square of the badge text size.
                    ic.setBounds(0, 0, size, size);
                    sp.setSpan(new ImageSpan(ic), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sequence = sp;
                }

                // Rows with no text hide the description view instead of leaving an empty line.
                if (StringUtils.hasText(sequence)) {
                    description.setText(sequence);
                    description.setVisibility(View.VISIBLE);
                } else {
                    description.setText("");
                    description.setVisibility(View.GONE);
                }

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Repeats the buyable check made when the row was built, using the same
                        // nodes captured by the click listener.
                        if (product == null || !CategoryTreeUtils.containsProductIdentifier(nodes, product.getProductIdentifier())) {
                            int errorMsg =
                                    (product != null
                                            && product.isPurchasableViaTimetable())
                                            ? R.string.tickeos_credit_notpurchasable_timetable_msg
                                            : R.string.tickeos_credit_notpurchasable_msg;

                            // With a timetable-buyable product and a journey planner intent, the
                            // planner opens instead of a message; -1 marks that no dialog is
                            // needed, whether or not the launch succeeded.
                            if (product != null && product.isPurchasableViaTimetable() && TickeosLibraryManager.getJourneyPlannerIntent() != null) {
                                startIntentWithBackend(TickeosLibraryManager.getJourneyPlannerIntent());
                                errorMsg = -1;
                            }

                            if (errorMsg == -1) {
                                return;
                            }
                            new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                    .setMessage(errorMsg)
                                    .setNeutralButton(
                                            R.string.dialog_set,
                                            null).show();
                            TrackerRegistry.getInstance().trackErrorEvent("global", getString(errorMsg));
                        } else {
                            // product is non-null here, because this branch is reached only when
                            // it was found and contained in the nodes.
                            ProductFragment fragment = new ProductFragment(product.getProductIdentifier(), null);
                            fragment.initArguments().putString("origin", "credit");
                            mActivity.getEosFragmentManager().showFragment(fragment, "ProductFragment");
                        }
                    }
                });
            }

            // Made visible on a later pass of the UI message queue, after all rows have been
            // added.
            creditsPanel.post(new Runnable() {
                @Override
                public final void run() {
                    creditsPanel.setVisibility(View.VISIBLE);
                }
            });
        } else {
            creditsPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the row container of a section block in parent, with an optional headline.
     * favouriteRow picks the product layout name, otherwise the ticket layout name; if that layout
     * resource is not found (id 0), the default block layout is used. Callers call setId on the
     * result, so the chosen layout must contain the inflation area view.
     */
    private ViewGroup addSection(ViewGroup parent, CharSequence key, boolean favouriteRow) {
        final ViewGroup layoutBlock;

        String layoutName = favouriteRow ? BackendManager.getInstance().getProductLayoutName() : BackendManager.getInstance().getTicketLayoutName();

        int layoutBlockId;
        layoutBlockId = LocaleUtil.getResourceId(getResources(), layoutName, "layout");
        if (layoutBlockId == 0) {
            layoutBlockId = LocaleUtil.getResourceId(getResources(),
                    "tickeos_layoutblock_default", "layout");
        }

        // Searches parent for a view whose id equals the layout resource id; only when none is
        // found is a new block inflated and appended.
        layoutBlock = (ViewGroup) parent.findViewById(layoutBlockId);
        final ViewGroup sectionViewGroup;

        if (layoutBlock != null) {
            sectionViewGroup = layoutBlock;
        } else {
            // Inflating with a null root means the block's own layout_* attributes are not
            // applied; parent.addView gives it default layout params.
            sectionViewGroup = (ViewGroup) LayoutInflater.from(getContext())
                    .inflate(layoutBlockId, null, false);
            parent.addView(sectionViewGroup);
        }

        final ViewGroup sectionContainer = (ViewGroup) sectionViewGroup
                .findViewById(R.id.tickeos_layoutblock_inflation_area);
        final ViewGroup headline = (ViewGroup) sectionViewGroup
                .findViewById(R.id.tickeos_layoutblock_headLine);

        // A null key leaves the headline area untouched, as used for the expired tickets,
        // favourites and credit rows' parents without a title.
        if (key != null) {
            setSectionHeadline(headline, key);
        }
        return sectionContainer;
    }

    /**
     * Looks up a layout named after the product layout name plus "_headline", so a name "X" gives
     * "X_headline", falling back to the default headline layout. This applies to ticket sections
     * too. An existing title view with that id is reused, otherwise a new one is inflated and
     * inserted first in the headline.
     */
    private void setSectionHeadline(ViewGroup headline, CharSequence key) {
        String headLineName = BackendManager.getInstance().getProductLayoutName();
        int hdId = LocaleUtil.getResourceId(getResources(), headLineName + "_headline", "layout");

        if (hdId == 0) {
            hdId = LocaleUtil.getResourceId(getResources(), "tickeos_layoutblock_default_headline", "layout");
        }

        AppCompatTextView title = (AppCompatTextView) headline.findViewById(hdId);

        if (title == null) {
            title = (AppCompatTextView) LayoutInflater.from(getContext()).inflate(hdId, null, false);
            headline.addView(title, 0);
        }
        title.setText(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
        getContext();
        // Matched by removeSessionListener in onStop.
        MobileShopSession.addSessionListener(this);

        // Nothing is synced or scheduled when there are no anonymous tickets and no login.
        if (ticketTable.hasAnonymousTickets() || MobileShopSession.isLoggedIn(getContext())) {
            boolean isSyncServiceRunning = TicketSyncService.isRunning(getActivity().getApplicationContext());

            // Parsed as (not interrupted and no sync needed) or service running: downloads are
            // tried in those cases, for example after a plain return to the screen, while an
            // interrupted purchase with no running service leads to a full sync with scheduling.
            if (!purchaseInterrupted && !ServerTime.isTicketSyncNeeded(getActivity().getApplicationContext()) || isSyncServiceRunning) {
                startDownloadIfIdle();
            } else {
                syncAndLoad(true, true);
            }

            getNavigationController().hideDivider();
            scheduleNextRefresh();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        getContext();
        // Mirrors the listener registration in onStart, and the refresh that onStart schedules.
        MobileShopSession.removeSessionListener(this);
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        // Each resume re-reads tickets and messages, redraws, and rebuilds the buttons and
        // favourites entry; the voucher and journey planner buttons are only ever made visible
        // here, never hidden again.
        super.onResume();

        voucherButton.setText(getContext().getString(R.string.button_product_voucher_button));

        if (pendingSync) {
            syncAndLoad(true, true);
        }
        reloadTickets();
        upDateMessagesView();
        refreshViews();

        // The click listener is attached only when vouchers are enabled; otherwise the button
        // stays hidden from onCreateView.
        if (BackendManager.getInstance().isVoucherEnabled()) {
            voucherButton.setVisibility(View.VISIBLE);

            voucherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {

                    ProductVoucherFragment fragment = new ProductVoucherFragment();
                    fragment.initArguments().putString("origin", "direct");
                    mActivity.getEosFragmentManager().showFragment(fragment, "ProductVoucherFragment");

                }
            });
        }

        final Intent journeyIntent = TickeosLibraryManager.getJourneyPlannerIntent();
        // Both the backend setting and a journey planner intent are needed; the click re-reads the
        // intent at click time.
        if (BackendManager.getInstance().isJourneyPlannerEnabled() && journeyIntent != null) {
            journeyPlannerButton.setVisibility(View.VISIBLE);

            journeyPlannerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    startIntentWithBackend(TickeosLibraryManager.getJourneyPlannerIntent());
                }
            });
        }

        BackendManager.getInstance();
        {
            // The favourites panel is shown and rebuilt on every resume, independent of backend
            // settings.
            favouritesPanel.setVisibility(View.VISIBLE);
            favouritesPanel.removeAllViews();

            Context context = getContext();

            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup sectionViewGroup;

            {
                sectionViewGroup = addSection(favouritesPanel, null, true);
                sectionViewGroup.setId(ViewCompat.generateViewId());

                final LinearLayout entryView = (LinearLayout) inflater.inflate(R.layout.fragment_productlist_category_row_button, sectionViewGroup, false);
                entryView.setId(ViewCompat.generateViewId());
                sectionViewGroup.addView(entryView);
                TextView entryTextView = (TextView) entryView.findViewById(R.id.tickeos_product_list_entry_name);
                entryTextView.setText(getString(R.string.tickoes_dashboard_favourites));

                entryView.findViewById(R.id.tickeos_divider).setVisibility(View.GONE);

                entryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        TrackerRegistry.getInstance().trackButtonEvent(getString(R.string.tickeos_tracking_dashboard_button_favourites));
                        mActivity.getEosFragmentManager().showFragment(new FavoriteListFragment(), "FavoriteListFragment");
                    }
                });
            }
        }

        BackendManager.getInstance();
        getContext();

        // The context is cast to Activity for the page tracking call, so it must be an Activity
        // here.
        TrackerRegistry.getInstance().trackPageEvent((Activity) getContext(), getString(R.string.tickeos_tracking_view_dashboard));
    }

    @Override
    public void onAttach(Context context) {
        // Listeners are added on attach rather than on view creation, so callbacks can arrive
        // before the views exist; hence the null checks on views in some callbacks.
        super.onAttach(context);
        TickeosLibraryManager.addPurchaseListener(this);
        TickeosLibraryManager.addTicketSyncListener(this);
        TickeosLibraryManager.addTicketDownloadListener(this);
        TickeosLibraryManager.addProductSyncListener(this);
        TickeosLibraryManager.addMessageDownloadListener(this);
        ServerTime.addListener(this);
    }

    @Override
    public void onDetach() {
        // Removes exactly the listeners added in onAttach, before the base class detaches.
        TickeosLibraryManager.removePurchaseListener(this);
        TickeosLibraryManager.removeTicketSyncListener(this);
        TickeosLibraryManager.removeTicketDownloadListener(this);
        TickeosLibraryManager.removeProductSyncListener(this);
        TickeosLibraryManager.removeMessageDownloadListener(this);
        ServerTime.removeListener(this);
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Only the purchase confirmation dialog is tracked; the sync failure dialog is not stored
        // in a field.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.dashboard, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().setTitle(R.string.headline_dashboard);
        getNavigationController().addElevation();
        getNavigationController().showNavigation();
        getNavigationController().hideButton();
    }

    /**
     * Replaces any pending timer with a new one firing at nextRefreshDate. The task runs on the
     * timer's own thread, so it moves to the UI thread before touching views, then schedules the
     * next refresh itself. This chain goes on until onStop cancels the timer.
     */
    final void scheduleNextRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        Date refreshDate = nextRefreshDate();
        // Timer.schedule with a date in the past runs the task at once, so a ticket period that
        // has already begun triggers an immediate refresh.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public final void run() {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        reloadTickets();
                        refreshViews();
                        scheduleNextRefresh();
                    }
                });
            }
        }, refreshDate);
    }

    /**
     * Returns the earliest of one day from now and each current ticket's next period begin. With
     * no tickets the refresh is 24 hours away; a ticket whose next period begins in two hours
     * brings it down to two hours.
     */
    private Date nextRefreshDate() {
        Calendar now = Calendar.getInstance(Locale.getDefault());
        now.add(Calendar.DAY_OF_MONTH, 1);
        long nextRefresh = now.getTimeInMillis();
        for (BaseTicketMeta ticketMeta : tickets) {
            long ticketNextChange = ticketMeta.getNextPeriodBegin(getActivity(), 0, true);
            if (ticketNextChange < nextRefresh) {
                nextRefresh = ticketNextChange;
            }
        }

        return new Date(nextRefresh);
    }

    private boolean syncAndLoad(boolean includeAvailabilities, boolean scheduleSync) {
        MobileShopSession.getAuthType(getContext());

        // A sync is started only with anonymous tickets or an authenticated and logged-in session;
        // otherwise syncing and the progress display are left unchanged.
        if (ticketTable.hasAnonymousTickets() || (MobileShopSession.isAuthenticated(getContext()) && MobileShopSession.isLoggedIn(getContext()))) {
            // The returned value becomes syncing, which updateProgress reads just below.
            syncing = TickeosLibraryManager.syncTickets(getActivity(), includeAvailabilities, false, scheduleSync);
            updateProgress("");
        }
        return syncing;
    }

    /**
     * Starts downloading all tickets unless a ticket sync is running whose result is not ignored.
     *
     * @return false while such a sync is running, otherwise the result of starting the downloads.
     */
    private boolean startDownloadIfIdle() {
        if (TicketSyncService.isRunning(getActivity()) && !TicketSyncService.isResultIgnored()) {
            return false;
        }

        return TickeosLibraryManager.downloadAllTickets(getActivity());
    }

    private boolean loadManifest() {
        // The sync result becomes loadingProducts, so the progress bar follows whether a manifest
        // sync was started.
        loadingProducts = TickeosLibraryManager.syncManifest(getActivity(), false, true);
        updateProgress("");
        return loadingProducts;
    }

    /* *********************************************************
     * ********* TickeosLibraryProductSyncEventListener ********
     * ********************************************************* */
    @Override
    public void onProductSyncFinished() {
        if (emptyProductListView != null) {
            emptyProductListView.setVisibility(View.VISIBLE);
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (getContext() != null) {
            // AsyncTask.execute returns the task itself, so loadTask can later be cancelled.
            loadTask = new ProductLoadTask(this, getContext().getApplicationContext()).execute();
        }
    }

    /* *********************************************************
     * ********* TickeosLibraryTicketSyncEventListener2 ********
     * ********************************************************* */
    @Override
    public void onTicketSyncFinished(boolean successful) {
        // A finished sync, successful or not, ends any interrupted purchase state and any pending
        // sync.
        purchaseInterrupted = false;
        pendingSync = false;
        if (successful) {
            // Redraws from the list as it stands; reloadTickets is not called here.
            refreshViews();
        } else {
            BackendManager.getInstance();
        }
        syncing = false;
        updateProgress("");
        // May do nothing if the sync service still reports itself running with a result that is
        // not ignored.
        startDownloadIfIdle();
    }

    @Override
    public void onTicketSyncFailed(HttpResponseStatus status) {
        // A null status is only logged; handling goes on as for any failure.
        if (status == null) {
            LogCat.w(LOG_TAG, "onTicketSyncFailed status is null");
        }
        // The network error dialog appears only after an interrupted purchase; its button, the
        // only way out since it cannot be cancelled, clears the flag.
        if (purchaseInterrupted) {
            final String title = getActivity().getString(R.string.error_network_unreachable_title);
            final String message = getActivity().getString(R.string.error_network_sync_after_buy_tiemout_failed);

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder.setTitle(title);
            alertBuilder.setMessage(message);
            alertBuilder.setPositiveButton(R.string.dialog_set,
                    new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            purchaseInterrupted = false;
                            dialog.dismiss();
                        }
                    });
            alertBuilder.setCancelable(false);
            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();

            TrackerRegistry.getInstance().trackErrorEvent("global", getString(R.string.error_network_sync_after_buy_tiemout_failed));
        }

        // Redraws and clears syncing whether or not the dialog was shown.
        refreshViews();
        syncing = false;
        updateProgress("");
    }

    /* *********************************************************
     * ******** TickeosLibraryTicketDownloadEventListener ******
     * ********************************************************* */

    @Override
    public void onTicketMetaDownloadStarted(int metaType) {
    }

    @Override
    public void onTicketMetaDownloadFinished(List<String> purchaseIDs) {
        // Redraws from the in-memory list without reloading it from the table.
        refreshViews();
    }

    @Override
    public void onTicketMetaDownloadFailed(HttpResponseStatus errorMsg, List<String> purchaseIDs) {
    }

    @Override
    public void onTicketMetaDownloadStopped() {
        // Reloads from the table first, so tickets stored before the stop appear.
        reloadTickets();
        refreshViews();
    }

    /* *********************************************************
     * ********** TickeosLibraryPurchaseEventListener **********
     * ********************************************************* */

    @Override
    public void onPurchaseFinished() {
        Context context = getContext();
        if (context != null) {
            syncing = true;
            updateProgress(getString(R.string.dialog_purchase_Confirmation_message));
            BackendManager.getInstance();
            getContext();
            reloadTickets();
            refreshViews();
            BackendManager.getInstance();


            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(
                    R.string.dialog_purchase_Confirmation_title));
            builder.setMessage(
                    getResources().getString(
                            R.string.dialog_purchase_Confirmation_message));
            builder.setIcon(R.drawable.tickeos_ic_badge_check_mask);
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Stored in the field so onAllTicketDownloadsFinished can close it once downloads end,
            // or onDestroy when the fragment goes away.
            dialog = builder.create();
            dialog.show();

            startDownloadIfIdle();
        }
    }

    @Override
    public void onPurchaseInterrupted() {
        // Read in onStart to force a sync and in onTicketSyncFailed to show the error dialog.
        purchaseInterrupted = true;
    }

    @Override
    public void onTicketDownloadStarted(String purchaseID) {
        // Only the first list entry with a matching purchase id is updated; a download for a
        // ticket not in the list changes nothing and causes no redraw.
        for (BaseTicketMeta ticketMeta : tickets) {
            if (ticketMeta.getPurchaseId().equals(purchaseID)) {
                // unset previous error state
                ticketMeta.setTemplate(false);
                // Loading on and template off marks the row as downloading.
                ticketMeta.setLoading(true);
                ticketMeta.setDownloadError(false);

                refreshViews();
                break;
            }
        }
    }

    @Override
    public void onTicketDownloadFinished(String purchaseID) {
        for (BaseTicketMeta ticketMeta : tickets) {
            if (ticketMeta.getPurchaseId().equals(purchaseID)) {
                // reacquire parameters from database to get ticket's new state
                TicketMetaTable ticketDatabase = new TicketMetaTable(getActivity(), DatabaseProvider.getInstance(getActivity()));
                // Parameters are copied from the fresh row only when present, so the in-memory
                // entry keeps its old ones otherwise.
                BaseTicketMeta updatedTicket = ticketDatabase.getTicketMeta(purchaseID);
                if (updatedTicket.getParameters() != null) {
                    ticketMeta.setParameters(updatedTicket.getParameters());
                }
                // Template on with loading and error off marks the download as complete.
                ticketMeta.setTemplate(true);
                ticketMeta.setLoading(false);
                ticketMeta.setDownloadError(false);

                BackendManager.getInstance();
                refreshViews();
                break;
            }
        }

        getContext();
        // Runs after each finished download, whether or not the ticket was in the list.
        CacheCleaner.clean();
    }

    @Override
    public void onTicketDownloadFailed(String purchaseID, int errorCode) {
        // Same first-match rule as the start callback; the error flag lets the row show the
        // failure.
        for (BaseTicketMeta ticketMeta : tickets) {
            if (ticketMeta.getPurchaseId().equals(purchaseID)) {
                ticketMeta.setTemplate(false);
                ticketMeta.setLoading(false);
                ticketMeta.setDownloadError(true);

                refreshViews();
                break;
            }
        }
    }

    @Override
    public void onAllTicketDownloadsFinished() {
        // Ends the purchase or download progress state and closes the confirmation dialog if still
        // open.
        syncing = false;
        updateProgress("");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Reschedules from the current tickets list, since downloads may change the tickets' next
        // period begins.
        scheduleNextRefresh();
        BackendManager.getInstance();
    }

    @Override
    public void onProductSyncFailed(int errorCode) {
        if (emptyProductListView != null) {
            emptyProductListView.setVisibility(View.VISIBLE);
        }
        buildProductList(new ArrayList<>());
        loadingProducts = false;
        updateProgress("");
    }

    @Override
    public final void onTimeChanged() {
        // Only while resumed; a paused fragment gets the same reload and redraw from onResume.
        if (isResumed()) {
            reloadTickets();
            upDateMessagesView();
            refreshViews();
        }
    }

    @Override
    public final void onProductsLoaded(List<CategoryNode2> nodes) {
        // The product list is built first, then categories load so the credit panel checks entries
        // against the new nodes.
        buildProductList(nodes);
        loadingProducts = false;
        loadCategories();
        updateProgress("");
    }

    @Override
    public final void onProductLoadStarted() {
        // Marks products as loading so updateProgress shows the bar and spinner.
        loadingProducts = true;
        updateProgress("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending product load, since the panels it would fill belong to the destroyed
        // view.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh syncs tickets without availabilities but with scheduling, then syncs the
        // manifest.
        syncAndLoad(false, true);
        loadManifest();
    }

    /**
     * Shows the bar while either flag is set and hides it only when both are clear. The spinner
     * starts only for product loading: with syncing true and loadingProducts false, the bar shows
     * and the spinner is left as it was. When both are clear, the spinner stops.
     */
    private void updateProgress(String text) {
        if (loadingProducts || syncing) {
            updateProgressBar(true, text);
            if (swipeRefresh != null && loadingProducts) {
                swipeRefresh.setRefreshing(true);
            }
        } else {
            updateProgressBar(false, text);
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreate's progress updates ran before swipeRefresh existed, so the current state is
        // applied once the view is built.
        updateProgress("");
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public void onUserLoggedIn() {
        // Tickets reload on the calling thread; only the redraw moves to the UI thread, and
        // runOnUiThread runs it at once when already there.
        if (getActivity() != null) {
            reloadTickets();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    refreshViews();
                }
            });
        }
    }

    @Override
    public void onUserLoggedOut() {
        if (getActivity() != null) {
            // Same as on login, so tickets tied to the session disappear from the list after
            // logout.
            reloadTickets();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    refreshViews();
                }
            });
        }
    }
}
