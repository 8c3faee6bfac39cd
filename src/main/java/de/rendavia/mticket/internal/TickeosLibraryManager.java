/*
 * Static entry point of the ticket library. init wires up services, session events and resource
 * broadcast handling once; the other methods start activities, screens, syncs, downloads and
 * resource loads. Results come back through the package's result receivers and callbacks, which
 * read the static listener sets and set the completion flags kept here. Every listener set is
 * copy-on-write, so notifications iterate over a snapshot. The sync, download and widget entry
 * points call init first, and sharedArguments holds intents and arguments shared across screens,
 * keyed per backend.
 */
package de.rendavia.mticket.internal;

import app.timetable.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.rendavia.mticket.FragmentNavigator;
import de.rendavia.mticket.ImageCallback;
import de.rendavia.mticket.RequestTask;
import de.rendavia.mticket.TICKeosMobileShopRelationData;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibraryLoginEventListener;
import de.rendavia.mticket.TickeosLibraryProductSyncEventListener;
import de.rendavia.mticket.TickeosLibraryPurchaseEventListener;
import de.rendavia.mticket.TickeosLibraryRelationProductRequestCallback;
import de.rendavia.mticket.TickeosLibraryTicketDownloadEventListener;
import de.rendavia.mticket.TickeosLibraryTicketSyncEventListener2;
import de.rendavia.mticket.TicketDownloadListener;
import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.buyticket.productlist.ProductListPagerFragment;
import de.rendavia.mticket.cache.CacheCleaner;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.fragment.customerdata.CustomerDataFragment;
import de.rendavia.mticket.fragment.dashboard.DashboardFragment;
import de.rendavia.mticket.fragment.login.LoginFragment;
import de.rendavia.mticket.fragment.password.CustomerLoginCredentialsFragment;
import de.rendavia.mticket.fragment.receipt.ReceiptFragment;
import de.rendavia.mticket.fragment.ticketlist.TicketListPagerFragment;
import de.rendavia.mticket.util.LocaleUtil;
import de.rendavia.mticket.model.product.ExternalProductIdentifier;
import de.rendavia.mticket.model.product.ProductHolder;
import de.rendavia.mticket.model.product.RelationProductRequest;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.TicketMetaQuery;
import de.rendavia.mticket.options.InfoOptionFragment;
import de.rendavia.mticket.request.product.ProductRequest;
import de.rendavia.mticket.request.ticketmeta.TicketMetaRequest;
import de.rendavia.mticket.services.BaseResultReceiver;
import de.rendavia.mticket.services.resources.ResourceService;
import de.rendavia.mticket.services.sync.manifest.ManifestSyncService;
import de.rendavia.mticket.services.sync.tickets.TicketDownloadService;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;
import de.rendavia.mticket.services.widget.BaseAppWidgetProvider;
import de.rendavia.mticket.services.widget.ProductsWidgetUpdateService;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.sharedprefs.OnSessionChangedListener;
import de.rendavia.mticket.startup.Bootstrap;
import de.rendavia.mticket.log.invocation.EventRecorder;
import de.rendavia.mticket.resourcedb.ResourceTable;
import de.rendavia.mticket.tracking.TrackerRegistry;


import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public final class TickeosLibraryManager {

    /**
     * Iterating a copy-on-write set works on a snapshot, so listeners may register or unregister
     * during a notification; adding a listener that is already present does nothing.
     */
    static CopyOnWriteArraySet<TickeosLibraryLoginEventListener> loginListeners = new CopyOnWriteArraySet();
    static CopyOnWriteArraySet<ImageCallback> resourceListeners = new CopyOnWriteArraySet();
    static CopyOnWriteArraySet<TickeosLibraryProductSyncEventListener> productSyncListeners = new CopyOnWriteArraySet();
    static CopyOnWriteArraySet<TicketDownloadListener> messageDownloadListeners = new CopyOnWriteArraySet();
    private static CopyOnWriteArraySet<TickeosLibraryPurchaseEventListener> purchaseListeners = new CopyOnWriteArraySet();
    static CopyOnWriteArraySet<TickeosLibraryTicketSyncEventListener2> ticketSyncListeners = new CopyOnWriteArraySet();
    static CopyOnWriteArraySet<TickeosLibraryTicketDownloadEventListener> ticketDownloadListeners = new CopyOnWriteArraySet();
    /**
     * Stream requests waiting while ResourceService is working. loadResourceStream fills it, and
     * ResourceBroadcastReceiver and cancelResourceRequests drain it, always walking from the end
     * when they remove entries.
     */
    static ArrayList<ResourceRequest> pendingResourceRequests = new ArrayList();
    private static EventRecorder cacheManager;
    public static boolean isReady = false;
    /**
     * ManifestSyncResultReceiver, TicketSyncResultReceiver and syncManifest set these to true, and
     * none of them assigns false.
     */
    static boolean productSyncCompleted = false;
    static boolean ticketSyncCompleted = false;
    static boolean messageDownloadCompleted = false;
    /**
     * Guards init; it is set only after the broadcast receiver and the cache manager exist.
     */
    private static boolean initialized = false;
    /**
     * Process-wide store for saved intents and merged arguments. getSharedArguments hands out this
     * same instance, so changes made by callers are seen by all readers.
     */
    private static final Bundle sharedArguments = new Bundle();

    private static OnSessionChangedListener sessionChangedListener = new SessionListener();

    /**
     * Runs the setup once. If any step before initialized is set throws, the next call repeats all
     * the earlier steps, including registering another broadcast receiver.
     */
    public static void init(Context context) {
        if (!initialized) {
            // Only the application context is passed on, so the services set up below get it
            // rather than the caller's Activity.
            Context applicationContext = context.getApplicationContext();

            ServerTime.initServerTimeOffset(applicationContext);

            // Loads the AsyncTask class early
            try {
                Class.forName("android.os.AsyncTask");
            } catch (ClassNotFoundException ignored) {
            }
            CookieSyncManager.createInstance(applicationContext);

            TrackerRegistry.init(applicationContext);

            MobileShopSession.addSessionListener(sessionChangedListener);

            BackendManager.init(applicationContext);

            Bootstrap.setup(applicationContext);

            LocalBroadcastManager bcManager = LocalBroadcastManager.getInstance(applicationContext);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ResourceService.ACTION_FINISHED);
            filter.addAction(ResourceService.ACTION_FILE_LOADED);
            // Resource results arrive as local broadcasts, and ResourceBroadcastReceiver routes
            // them to pending requests and resource listeners; no reference to the receiver is
            // kept, so it stays registered.
            bcManager.registerReceiver(new ResourceBroadcastReceiver(), filter);

            cacheManager = new EventRecorder(applicationContext, DatabaseProvider.getInstance(new WeakReference<>(applicationContext).get()));

            initialized = true;

            BaseAppWidgetProvider.init(applicationContext);

            // LogoutListener resets the purchase confirmation state on logout.
            addLoginListener(new LogoutListener(applicationContext));

            CacheCleaner.clean();
        }
    }

    /**
     * Adds "origin" to the caller's own bundle. If the Activity already is a TickeosActivity, the
     * action is dispatched in place and 0 is returned. Otherwise TickeosActivity is started for a
     * result with the bundle as an extra, and the returned request code lets the caller recognise
     * that result in onActivityResult.
     */
    public static int startTickeos(Activity activity, Bundle bundle) {
        bundle.putString("origin", "timetable");
        if ((activity instanceof TickeosActivity)) {
            dispatchAction((TickeosActivity) activity, bundle, false);
            return 0;
        }
        int requestCode = 8425;
        Intent intent = new Intent(activity, TickeosActivity.class);
        intent.putExtra("de.rendavia.mticket.TickeosLibrary.DATA", bundle);
        activity.startActivityForResult(intent, requestCode);
        return requestCode;
    }

    /**
     * Shows the screen for the ACTION argument, first showing the tab's entry screen when
     * spinnerTabEntered is true. A missing or ENTER_TAB tab action defaults to the dashboard when
     * the backend has one, else to the ticket list. Example: tab entered, no tab action, ACTION
     * SHOW_LOGIN_SCREEN and a backend with a dashboard give the dashboard, then the login screen;
     * with ACTION SHOW_DASHBOARD the dashboard is shown only once.
     */
    public static void dispatchAction(TickeosActivity act, Bundle arguments, boolean spinnerTabEntered) {
        TickeosLibrary.LibraryAction action = (TickeosLibrary.LibraryAction) arguments.getSerializable("de.rendavia.mticket.TickeosLibrary.ACTION");
        Backend backend = BackendManager.getInstance();
        if (spinnerTabEntered) {
            TickeosLibrary.LibraryAction tabAction = (TickeosLibrary.LibraryAction) arguments.getSerializable("de.rendavia.mticket.TickeosLibrary.TAB_ENTER_ACTION");
            if ((tabAction == null) || (tabAction == TickeosLibrary.LibraryAction.ENTER_TAB)) {
                if (backend.hasDashboard()) {
                    tabAction = TickeosLibrary.LibraryAction.SHOW_DASHBOARD;
                } else {
                    tabAction = TickeosLibrary.LibraryAction.SHOW_TICKET_LIST_SCREEN;
                }
            }
            if (tabAction != action) {
                showScreen(act, arguments, tabAction);
            }
        }
        // A null action shows nothing beyond the tab screen.
        if (action != null) {
            showScreen(act, arguments, action);
        }
    }

    /**
     * Each call clears the navigator's back stack and adds one fragment, tagged with its class
     * name. The action must be non-null, because switching on a null enum throws
     * NullPointerException.
     */
    private static void showScreen(TickeosActivity act, Bundle arguments, TickeosLibrary.LibraryAction action) {
        FragmentNavigator navigator = act.getEosFragmentManager();

        navigator.clearBackStack();

        switch (action) {
            case SHOW_INFO_SCREEN:
                navigator.addFragment(new InfoOptionFragment(), arguments, "InfoOptionFragment");
                break;
            case SHOW_LOGIN_SCREEN:
                navigator.addFragment(new LoginFragment(), arguments, "LoginFragment");
                break;
            case SHOW_PERSONAL_DATA_SCREEN:
                navigator.addFragment(new CustomerDataFragment(), arguments, "CustomerDataFragment");
                break;
            case SHOW_CHANGE_LOGIN_CREDENTIALS_SCREEN:
                navigator.addFragment(new CustomerLoginCredentialsFragment(), arguments, "CustomerLoginCredentialsFragment");
                break;
            case SHOW_PRODCUT_LIST_SCREEN:
                BackendManager.getInstance();
                BackendManager.getInstance();
                navigator.addFragment(new ProductListPagerFragment(), arguments, "ProductListPagerFragment");
                break;
            case SHOW_TICKET_LIST_SCREEN:
                navigator.addFragment(new TicketListPagerFragment(), arguments, "TicketListPagerFragment");
                break;
            case SHOW_REQUEST_RECEIPT:
                navigator.addFragment(new ReceiptFragment(), arguments, "ReceiptFragment");
                break;
            case SHOW_DASHBOARD:
                navigator.addFragment(new DashboardFragment(), arguments, "DashboardFragment");
                break;
            case SHOW_PRODUCT_SCREEN:
                arguments.getParcelable("de.rendavia.mticket.TickeosLibrary.PRODUCT");
                BackendManager.getInstance();
                navigator.addFragment(new ProductFragment(), arguments, "ProductFragment");
                break;
            // Actions without a case are logged and fall back to the ticket list.
            default:
                LogCat.e("TickeosLibraryInternal", "forwardToFragment: unknown action: " + action);
                navigator.addFragment(new TicketListPagerFragment(), arguments, "TicketListPagerFragment");
        }
    }

    public static EventRecorder getCacheManager() {
        return cacheManager;
    }

    /**
     * True once ManifestSyncResultReceiver got the finished code and notified the product sync
     * listeners.
     */
    public static boolean isProductSyncCompleted() {
        return productSyncCompleted;
    }

    /**
     * True once TicketSyncResultReceiver got RESULT_FINISHED and notified its listeners.
     */
    public static boolean isTicketSyncCompleted() {
        return ticketSyncCompleted;
    }

    /**
     * True after a message result, or after syncManifest could not start the service.
     */
    public static boolean isMessageDownloadCompleted() {
        return messageDownloadCompleted;
    }

    /**
     * Makes sure the library is initialised before the widget update service starts.
     */
    public static void updateProductsWidget(Context context) {
        init(context);
        ProductsWidgetUpdateService.start(context);
    }

    /**
     * The receiver gets a Handler created on the calling thread, so that thread needs a Looper.
     * Returns whether the service started.
     */
    public static boolean syncManifest(Context context, boolean silent, boolean forceDownload) {
        init(context);
        BaseResultReceiver resultReceiver = new ManifestSyncResultReceiver(new Handler(), context, silent);
        // The locale's string form is sent as the language code.
        String languageCode = LocaleUtil.getLocale(context.getResources()).toString();
        boolean started = ManifestSyncService.start(context, resultReceiver, forceDownload, languageCode);

        // When the service does not start, the message download is treated as done with no
        // changes: the flag is set and each message listener gets onMessageDownloadNoChanges.
        if (!started) {
            messageDownloadCompleted = true;

            for (TicketDownloadListener listener : messageDownloadListeners) {
                listener.onMessageDownloadNoChanges();
            }
        }

        return started;
    }

    /**
     * Returns true only for a non-null listener that is not yet registered; adding the same
     * listener a second time returns false and changes nothing.
     */
    public static boolean addTicketSyncListener(TickeosLibraryTicketSyncEventListener2 tickeosLibraryTicketSyncEventlistener2) {
        if ((tickeosLibraryTicketSyncEventlistener2 != null) && (
                ticketSyncListeners.add(tickeosLibraryTicketSyncEventlistener2))) {
            return true;
        }
        return false;
    }

    public static boolean removeTicketSyncListener(TickeosLibraryTicketSyncEventListener2 tickeosLibraryTicketSyncEventlistener2) {
        return ticketSyncListeners.remove(tickeosLibraryTicketSyncEventlistener2);
    }

    public static boolean addTicketDownloadListener(TickeosLibraryTicketDownloadEventListener tickeosLibraryTicketDownloadEventlistener2) {
        if ((tickeosLibraryTicketDownloadEventlistener2 != null) && (
                ticketDownloadListeners.add(tickeosLibraryTicketDownloadEventlistener2))) {
            return true;
        }
        return false;
    }

    public static boolean removeTicketDownloadListener(TickeosLibraryTicketDownloadEventListener tickeosLibraryTicketDownloadEventlistener) {
        return ticketDownloadListeners.remove(tickeosLibraryTicketDownloadEventlistener);
    }

    public static boolean addLoginListener(TickeosLibraryLoginEventListener loginEventListener) {
        if ((loginEventListener != null) && (
                loginListeners.add(loginEventListener))) {
            return true;
        }
        return false;
    }

    public static boolean removeLoginListener(TickeosLibraryLoginEventListener loginEventListener) {
        return loginListeners.remove(loginEventListener);
    }

    public static boolean addProductSyncListener(TickeosLibraryProductSyncEventListener tickeosLibraryProductSyncEventlistener) {
        if ((tickeosLibraryProductSyncEventlistener != null) && (
                productSyncListeners.add(tickeosLibraryProductSyncEventlistener))) {
            return true;
        }
        return false;
    }

    public static boolean removeProductSyncListener(TickeosLibraryProductSyncEventListener tickeosLibraryProductSyncEventlistener) {
        return productSyncListeners.remove(tickeosLibraryProductSyncEventlistener);
    }

    /**
     * Returns false when the listener is already registered.
     */
    public static boolean addMessageDownloadListener(TicketDownloadListener downloadListener) {
        if (messageDownloadListeners.add(downloadListener)) {
            return true;
        }
        return false;
    }

    public static boolean removeMessageDownloadListener(TicketDownloadListener downloadListener) {
        return messageDownloadListeners.remove(downloadListener);
    }

    public static boolean addPurchaseListener(TickeosLibraryPurchaseEventListener tickeosLibraryPurchaseEventlistener) {
        if ((tickeosLibraryPurchaseEventlistener != null) && (
                purchaseListeners.add(tickeosLibraryPurchaseEventlistener))) {
            return true;
        }
        return false;
    }

    public static boolean removePurchaseListener(TickeosLibraryPurchaseEventListener tickeosLibraryPurchaseEventlistener) {
        return purchaseListeners.remove(tickeosLibraryPurchaseEventlistener);
    }

    public static boolean addResourceListener(ImageCallback resourceListener) {
        if (resourceListeners.add(resourceListener)) {
            return true;
        }
        return false;
    }

    public static boolean removeResourceListener(ImageCallback resourceListener) {
        return resourceListeners.remove(resourceListener);
    }

    /**
     * purchaseListeners is private, so this method and notifyPurchaseInterrupted are its only
     * readers.
     */
    public static void notifyPurchaseFinished() {
        Iterator iterator = purchaseListeners.iterator();
        while (iterator.hasNext()) {
            TickeosLibraryPurchaseEventListener purchaseEventListener = (TickeosLibraryPurchaseEventListener) iterator.next();
            purchaseEventListener.onPurchaseFinished();
        }
    }

    public static void notifyPurchaseInterrupted() {
        Iterator iterator = purchaseListeners.iterator();
        while (iterator.hasNext()) {
            TickeosLibraryPurchaseEventListener purchaseEventListener = (TickeosLibraryPurchaseEventListener) iterator.next();
            purchaseEventListener.onPurchaseInterrupted();
        }
    }

    /**
     * downloadAllTickets becomes the receiver's downloadOnStop flag: when the service reports
     * RESULT_META_STOPPED, a full ticket download starts before the sync listeners hear of the
     * stop. reDownloadMetas is passed to the service.
     */
    public static boolean syncTickets(Context context, boolean silent, boolean downloadAllTickets, boolean reDownloadMetas) {
        init(context);
        BaseResultReceiver resultReceiver = new TicketSyncResultReceiver(new Handler(), context, silent, downloadAllTickets);
        return TicketSyncService.start(context, resultReceiver, reDownloadMetas);
    }

    /**
     * Results reach the ticket download listeners through a TicketDownloadResultReceiver.
     */
    public static boolean downloadAllTickets(Context context) {
        init(context);
        BaseResultReceiver resultReceiver = new TicketDownloadResultReceiver(new Handler());
        return TicketDownloadService.start(context, resultReceiver);
    }

    /**
     * Same as downloadAllTickets, but limited to the given ticket ids.
     */
    public static boolean downloadTickets(Context context, ArrayList<String> ticketList) {
        init(context);
        BaseResultReceiver resultReceiver = new TicketDownloadResultReceiver(new Handler());
        return TicketDownloadService.start(context, resultReceiver, ticketList);
    }

    /**
     * The context must be an Activity whose layout contains the horizontal progress bar views;
     * otherwise the cast or the view lookups fail. The progress is shown with the transfer message
     * and a meta query for the ticket's purchase id is sent. Request errors go to ErrorCallback
     * and results to TicketMetaDownloadCallback, and both hide the progress again while the
     * Activity runs.
     */
    public static void transferTicket(Context context, BaseTicketMeta meta) {
        Activity activity = (Activity) context;
        RelativeLayout progressbar_layout = (RelativeLayout) activity.findViewById(R.id.progressbar_horizontal);
        TextView progressbar_textview = (TextView) activity.findViewById(R.id.progressbar_text);
        progressbar_textview.setText(R.string.tickeos_dialog_transfer_ticket_running_message);
        progressbar_layout.setVisibility(View.VISIBLE);

        TicketMetaQuery ticketMetaQuery = new TicketMetaQuery();
        ticketMetaQuery.setPurchaseId(meta.getPurchaseId());

        TicketMetaRequest ticketMetaRequest = TicketMetaRequest.create(context, ticketMetaQuery);

        ErrorCallback errorCallback = new ErrorCallback(context, progressbar_layout);
        new TicketMetaDownloadCallback(errorCallback, context, meta, progressbar_layout).execute(ticketMetaRequest);
    }

    /**
     * When ResourceService is busy, the request is queued and answered later by
     * ResourceBroadcastReceiver, which closes the stream after the callback. Otherwise the stream
     * is opened and handed over at once, and closing it is left to the callback.
     */
    public static void loadResourceStream(Context context, Object tag, @NonNull String key, @NonNull ResourceStreamCallback callback) {
        // The explicit check rejects a null key before it is queued, where
        // ResourceLoadRequest.matchesResource would otherwise fail on key.equals much later.
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        if (ResourceService.isWorking()) {
            pendingResourceRequests.add(new ResourceLoadRequest(key, tag, callback));
        } else {
            InputStream is = openResourceStream(context, key);
            callback.onStreamReady(is);
        }
    }

    /**
     * Reads from the resource table of the currently selected backend, so the same key may give a
     * different resource for each backend.
     */
    public static InputStream openResourceStream(Context context, String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        ResourceTable resourceTable = new ResourceTable(context, DatabaseProvider.getInstance(context), BackendManager.getInstance().getKey());
        return resourceTable.openResource(key);
    }

    /**
     * Removes every queued request whose tag equals the given one, walking backwards so removals
     * do not skip entries; tag must be non-null, because equals is called on it.
     */
    public static void cancelResourceRequests(Object tag) {
        int i = pendingResourceRequests.size() - 1;

        while (i >= 0) {
            ResourceRequest request = pendingResourceRequests.get(i);
            if (tag.equals(request.getTag())) {
                pendingResourceRequests.remove(i);
            }
            i--;
        }
    }

    // The feature is always disabled; only the backend key is validated
    public static void checkBackendFeature(String backendKey) {
        // Null and unknown keys give IllegalArgumentException instead of the SecurityException.
        if (backendKey == null) {
            throw new IllegalArgumentException("backendKey == null");
        }
        if (BackendManager.getBackend(backendKey) == null) {
            throw new IllegalArgumentException("Backend " + backendKey + " does not exist");
        }
        BackendManager.getBackend(backendKey);
        throw new SecurityException("Feature is disabled");
    }

    /**
     * Stores the intent only when the backend allows the journey planner, under a key ending in
     * the backend key, and returns whether it was stored. Null or unknown keys throw
     * IllegalArgumentException.
     */
    public static boolean storeJourneyPlannerIntent(String backendKey, Intent intent) {
        if (backendKey == null) {
            throw new IllegalArgumentException("backendKey == null");
        }
        if (BackendManager.getBackend(backendKey) == null) {
            throw new IllegalArgumentException("Backend " + backendKey + " does not exist");
        }
        BackendManager.getBackend(backendKey);
        if (BackendManager.getBackend(backendKey).isJourneyPlannerEnabled()) {
            String key = "de.rendavia.mticket.TickeosLibrary.JOURNEYPLANNER." + backendKey;
            sharedArguments.putParcelable(key, intent);
            return true;
        }
        return false;
    }

    /**
     * Looks the intent up under the current backend's key, so an intent stored for another backend
     * yields null: one stored for "a" while "b" is selected gives null.
     */
    public static Intent getJourneyPlannerIntent() {
        String backendKey = BackendManager.getInstance().getKey();
        String key = "de.rendavia.mticket.TickeosLibrary.JOURNEYPLANNER." + backendKey;
        return getStoredIntent(key);
    }

    /**
     * Validates the key as checkBackendFeature does, then throws SecurityException in every case.
     */
    public static void checkProductListFeature(String backendKey) {
        if (backendKey == null) {
            throw new IllegalArgumentException("backendKey == null");
        }
        if (BackendManager.getBackend(backendKey) == null) {
            throw new IllegalArgumentException("Backend " + backendKey + " does not exist");
        }
        BackendManager.getBackend(backendKey);
        throw new SecurityException("Product List Feature is enabled");
    }

    /**
     * Reads under the current backend's product list key; the result is null when nothing is
     * stored there.
     */
    public static Intent getProductListIntent() {
        String backendKey = BackendManager.getInstance().getKey();
        String key = "de.rendavia.mticket.TickeosLibrary.PRODUCTLIST." + backendKey;
        return getStoredIntent(key);
    }

    /**
     * Unlike storeJourneyPlannerIntent, this stores the intent regardless of any backend setting,
     * as long as the key names an existing backend.
     */
    public static void storeTicketListIntent(String backendKey, Intent intent) {
        if (backendKey == null) {
            throw new IllegalArgumentException("backendKey == null");
        }
        if (BackendManager.getBackend(backendKey) == null) {
            throw new IllegalArgumentException("Backend " + backendKey + " does not exist");
        } else {
            String key = "de.rendavia.mticket.TickeosLibrary.TICKETLIST." + backendKey;
            sharedArguments.putParcelable(key, intent);
        }
    }

    /**
     * The request identifier copies ref and path but leaves service empty, while the callback
     * keeps the full identifier for the product it reports. Returns the task that execute gives
     * back.
     */
    public static RequestTask<ProductHolder> loadRelationProduct(Context context, ExternalProductIdentifier externalProductIdentifier, TICKeosMobileShopRelationData data, TickeosLibraryRelationProductRequestCallback relationProductRequestCallback) {
        RelationProductRequest request = new RelationProductRequest();
        request.setIdentifier(new ExternalProductIdentifier(externalProductIdentifier.getRef(), externalProductIdentifier.getPath(), ""));

        ProductRequest relationProductLoader = new ProductRequest(context, request);

        RelationProductCallback relationProductCallback = new RelationProductCallback(context, externalProductIdentifier, data, relationProductRequestCallback);
        return relationProductCallback.execute(relationProductLoader);
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static Intent getStoredIntent(String key) {
        return sharedArguments.getParcelable(key);
    }

    public static Bundle getSharedArguments() {
        return sharedArguments;
    }

    /**
     * Copies only the keys missing from sharedArguments, so existing entries win: with A in the
     * shared bundle and A and B in arguments, only B is added. Values are read through
     * getParcelable.
     */
    public static void mergeArguments(Bundle arguments) {
        for (String key : arguments.keySet()) {
            if (!sharedArguments.containsKey(key)) {
                sharedArguments.putParcelable(key, arguments.getParcelable(key));
            }
        }
    }

    /**
     * Every path throws: IllegalArgumentException for a null context, a null key or an unknown
     * backend, and SecurityException otherwise. The tracker is initialised before the backend
     * check.
     */
    public static void checkFeatureAccess(Context context, String backendKey) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        } else if (backendKey == null) {
            throw new IllegalArgumentException("backendKey == null");
        } else {
            TrackerRegistry.init(context.getApplicationContext());
            if (BackendManager.getBackend(backendKey) == null) {
                throw new IllegalArgumentException("backend " + backendKey + " not found");
            }
            throw new SecurityException("Feature is disabled");
        }
    }
}
