package de.rendavia.mticket;

import app.timetable.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.log.invocation.EventEntry;
import de.rendavia.mticket.log.invocation.EventRecorder;
import de.rendavia.mticket.log.event.EventResultEntry;
import de.rendavia.mticket.ticket.storage.TicketMetaTable;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.exception.AuthException;
import de.rendavia.mticket.exception.TicketNotFoundException;
import de.rendavia.mticket.fragment.debug.invocation.InvocationInfo;
import de.rendavia.mticket.fragment.ticketlist.TicketListTabId;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.model.accesstoken.TokenParams;
import de.rendavia.mticket.model.product.ExternalProductIdentifier;
import de.rendavia.mticket.model.category.CategoryNode;
import de.rendavia.mticket.model.category.CategoryNode2;
import de.rendavia.mticket.model.category.CategoryTreeUtils;
import de.rendavia.mticket.model.category.core.Category;
import de.rendavia.mticket.model.category.core.CategoryIdentifier;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.request.accesstoken.TokenFetchRequest;
import de.rendavia.mticket.request.categories.CategoriesResponse;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.cache.CacheCleaner;
import de.rendavia.mticket.ticket.TickeosTicketActivity;
import de.rendavia.mticket.tracking.Tracker;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Static-only entry point for host apps. Most calls run TickeosLibraryManager.init first. The
 * wrapped calls record the invocation, its parameters, its result and any RuntimeException through
 * the event recorder when one exists.
 */
public abstract class TickeosLibrary {

    /**
     * Every key below starts with this prefix but spells it out as a literal, so editing this
     * constant changes none of them.
     */
    private static final String EXTRA_BASE = "de.rendavia.mticket.TickeosLibrary";

    private static final String TAG = "TickeosLibrary";


    /**
     * Extra key to retrieve the LibraryAction enum value
     * from the intent extras data bundle.
     * The value is of type @see LibraryAction.
     */
    public static final String DATA_ACTION = "de.rendavia.mticket.TickeosLibrary.ACTION";


    /**
     * The bundle holds the literal string ending in TAB_ENTER_ACTION, not the constant's name, and
     * readers must use that same string.
     */
    public static final String DATA_TAB_INIT_ACTION = "de.rendavia.mticket.TickeosLibrary.TAB_ENTER_ACTION";


    public static final String DATA_TICKETLIST_TAB = "de.rendavia.mticket.TickeosLibrary.TICKETLIST_TAB";


    /**
     * The extra key for the @see TICKeosMobileShopSimpleProductData.
     */
    public static final String DATA_SIMLPE_PRODUCT = "de.rendavia.mticket.TickeosLibrary.SIMPLE_PRODUCT";

    /**
     * The extra key for the @see TICKeosMobileShopProductData.
     */
    public static final String DATA_PRODUCT = "de.rendavia.mticket.TickeosLibrary.PRODUCT";


    /**
     * The extra key for the @see TICKeosMobileShopRelationData.
     */
    public static final String DATA_RELATION_PRODUCT = "de.rendavia.mticket.TickeosLibrary.RELATION_PRODUCT";


    /**
     * The extra key for the @see TICKeosMobileShopRelationProduct
     */
    public static final String DATA_RELATION_PRODUCT_PRODUCT = "de.rendavia.mticket.TickeosLibrary.RELATION_PRODUCT_PRODUCT";


    /**
     * The extra key for the product category
     */
    public static final String DATA_PRODUCT_CATEGORY = "de.rendavia.mticket.TickeosLibrary.PRODUCT_CATEGORY";


    /**
     * The extra key for the data of the launched Tickeos activity
     */
    public static final String EXTRA_DATA = "de.rendavia.mticket.TickeosLibrary.DATA";

    /**
     * Extra key for the location result, see {@link #setLocationResult(Activity, TICKeosMobileShopLocation)}
     */
    public static final String EXTRA_LOCATION = "de.rendavia.mticket.TickeosLibrary.LOCATION";

    /**
     * Optional Extra with the backend to use
     */
    public static final String EXTRA_BACKEND = "de.rendavia.mticket.TickeosLibrary.BACKEND";


    /**
     * Base key for the setting for the product list
     */
    public static final String SETTING_BASE_PRODUCTLIST = "de.rendavia.mticket.TickeosLibrary.PRODUCTLIST.";

    /**
     * Base key for the setting for the ticket list
     */
    public static final String SETTING_BASE_TICKETLIST = "de.rendavia.mticket.TickeosLibrary.TICKETLIST.";

    /**
     * Base key for the setting for the location picker
     */
    public static final String SETTING_BASE_LOCATIONPICKER = "de.rendavia.mticket.TickeosLibrary.LOCATIONPICKER.";

    /**
     * Base key for the setting for the journey planner
     */
    public static final String SETTING_BASE_JOURNEYPLANNER = "de.rendavia.mticket.TickeosLibrary.JOURNEYPLANNER.";




    /**
     * Request code used when library activities are started for result.
     */
    public static final int LIBRARY_REQUEST_CODE = 8425;


    /**
     * These handlers are process-wide and unsynchronized. The last value set wins, and both stay
     * null until a setter is called.
     */
    private static TickeosLibraryTabBarHandler sTabBarHandler;
    private static TickeosLibraryNavigationDrawerHandler sNavigationDrawerHandler;



    /**
     * With only a private constructor, the abstract class can be neither instantiated nor
     * subclassed outside this class.
     */
    private TickeosLibrary() {
        /* no instance */
    }


    /**
     * Register a listener via {@link de.rendavia.mticket.TickeosLibraryLoginEventListener}.
     */
    @Deprecated
    public static boolean addLibraryEventListener(TickeosLibraryLoginEventListener listener) {
        // The deprecated overloads only forward to the type-specific add and remove methods and
        // return their result unchanged.
        return addLoginEventListener(listener);
    }

    /**
     * Register a listener via {@link de.rendavia.mticket.TickeosLibraryProductSyncEventListener}.
     */
    @Deprecated
    public static boolean addLibraryEventListener(TickeosLibraryProductSyncEventListener listener) {
        return addProductSyncEventListener(listener);
    }


    /**
     * Register a listener via {@link de.rendavia.mticket.TickeosLibraryPurchaseEventListener}.
     */
    @Deprecated
    public static boolean addLibraryEventListener(TickeosLibraryPurchaseEventListener listener) {
        return addPurchaseEventListener(listener);
    }


    @Deprecated
    public static boolean addLibraryEventListener(TickeosLibraryTicketDownloadEventListener listener) {
        return addTicketDownloadEventListener(listener);
    }


    @Deprecated
    public static boolean addLibraryEventListener(TickeosLibraryTicketSyncEventListener2 listener) {
        return addTicketSyncEventListener(listener);
    }


    /**
     * Remove an earlier added listener.
     */
    @Deprecated
    public static boolean removeLibraryEventListener(TickeosLibraryLoginEventListener listener) {
        return removeLoginEventListener(listener);
    }


    /**
     * Remove an earlier added listener.
     */
    @Deprecated
    public static boolean removeLibraryEventListener(TickeosLibraryProductSyncEventListener listener) {
        return removeProductSyncEventListener(listener);
    }


    /**
     * Remove an earlier added listener.
     */
    @Deprecated
    public static boolean removeLibraryEventListener(TickeosLibraryPurchaseEventListener listener) {
        return removePurchaseEventListener(listener);
    }


    @Deprecated
    public static boolean removeLibraryEventListener(TickeosLibraryTicketDownloadEventListener listener) {
        return removeTicketDownloadEventListener(listener);
    }


    @Deprecated
    public static boolean removeLibraryEventListener(TickeosLibraryTicketSyncEventListener2 listener) {
        return removeTicketSyncEventListener(listener);
    }

    /**
     * Add a listener to get notified about login events.
     *
     * @param listener The listener which is added.
     * @return true if the listener is registered, false otherwise.
     */
    public static boolean addLoginEventListener(TickeosLibraryLoginEventListener listener) {
        return TickeosLibraryManager.addLoginListener(listener);
    }


    /**
     * Remove an earlier registered TickeosLibraryLoginEventListener that was
     * registered via #addLoginEventListener(TickeosLibraryLoginEventListener)
     *
     * @param listener The listener to remove.
     */
    public static boolean removeLoginEventListener(TickeosLibraryLoginEventListener listener) {
        return TickeosLibraryManager.removeLoginListener(listener);
    }


    /**
     * Add a TickeosLibraryProductSyncEventListener to get notified about
     * synchronizations of the products.
     *
     * @param listener The listener which is added.
     * @return true if the listener is registered, false otherwise.
     */
    public static boolean addProductSyncEventListener(TickeosLibraryProductSyncEventListener listener) {
        return TickeosLibraryManager.addProductSyncListener(listener);
    }


    /**
     * Remove an earlier registered TickeosLibraryProductSyncEventListener that was
     * registered via #addProductSyncEventListener(TickeosLibraryProductSyncEventListener)
     *
     * @param listener The listener to remove.
     */
    public static boolean removeProductSyncEventListener(TickeosLibraryProductSyncEventListener listener) {
        return TickeosLibraryManager.removeProductSyncListener(listener);
    }


    /**
     * Add a TickeosLibraryPurchaseEventListener to get notified about purchases.
     *
     * @param listener The listener which is added.
     * @return true if the listener is registered, false otherwise.
     */
    public static boolean addPurchaseEventListener(TickeosLibraryPurchaseEventListener listener) {
        return TickeosLibraryManager.addPurchaseListener(listener);
    }


    /**
     * Remove an earlier registered TickeosLibraryPurchaseEventListener that was
     * registered via #addPurchaseEventListener(TickeosLibraryPurchaseEventListener)
     *
     * @param listener The listener to remove.
     */
    public static boolean removePurchaseEventListener(TickeosLibraryPurchaseEventListener listener) {
        return TickeosLibraryManager.removePurchaseListener(listener);
    }


    public static boolean addTicketDownloadEventListener(TickeosLibraryTicketDownloadEventListener listener) {
        return TickeosLibraryManager.addTicketDownloadListener(listener);
    }


    public static boolean removeTicketDownloadEventListener(TickeosLibraryTicketDownloadEventListener listener) {
        return TickeosLibraryManager.removeTicketDownloadListener(listener);
    }


    public static boolean addTicketSyncEventListener(TickeosLibraryTicketSyncEventListener2 listener) {
        return TickeosLibraryManager.addTicketSyncListener(listener);
    }


    public static boolean removeTicketSyncEventListener(TickeosLibraryTicketSyncEventListener2 listener) {
        return TickeosLibraryManager.removeTicketSyncListener(listener);
    }



    /**
     * Starts the synchronization of the product data.
     *
     * The invocation is recorded, if an event recorder is available.
     *
     * @param ctx A Context from which an application Context object can
     *            be obtained by calling getApplicationContext().
     */
    public static boolean syncProducts(Context ctx, boolean force) {
        // result stays false unless syncManifest returns normally, so a thrown sync is recorded as
        // false.
        boolean result = false;
        RuntimeException re = null;
        try {
            result = TickeosLibraryManager.syncManifest(ctx, force, false);
            return result;
        } catch (RuntimeException e) {
            // The exception is kept for the record written in finally, then rethrown unchanged, so
            // the caller sees the same exception.
            throw re = e;
        } finally {
            // Recording is optional. With no recorder nothing is logged, and the return value or
            // the thrown exception is unaffected.
            EventRecorder recorder = TickeosLibraryManager.getCacheManager();
            if (recorder != null) {
                JsonObject parameters = InvocationInfo.contextInfo(ctx);
                // The force flag is recorded under the key "silent", and completeRefresh mirrors
                // the false passed to syncManifest.
                parameters.addProperty("silent", force);
                parameters.addProperty("completeRefresh", false);
                
                JsonObject resultObject = InvocationInfo.booleanInfo(result);
                
                recorder.insert(new EventEntry(3,
                        "syncProducts",
                        re,
                        parameters,
                        resultObject));
                // Each call flushes its own entry straight away instead of batching.
                recorder.flush();
            }
        }
    }

    /**
     * Refresh the widget.
     */
    public static void updateOverviewList(Context ctx) {
        RuntimeException re = null;
        try {
            TickeosLibraryManager.updateProductsWidget(ctx);
        } catch (RuntimeException e) {
            throw re = e;
        } finally {
            EventRecorder recorder = TickeosLibraryManager.getCacheManager();
            if (recorder != null) {
                JsonObject parameters = InvocationInfo.contextInfo(ctx);

                // The result is always recorded as true; a thrown exception is recorded alongside
                // it.
                JsonObject resultObject = InvocationInfo.booleanInfo(true);
                recorder.insert(new EventEntry(3,
                        "updateOverviewList",
                        re,
                        parameters,
                        resultObject));
                recorder.flush();
            }
        }
    }


    /**
     * Returns true if the product synchronization is complete.
     *
     * @return true if the products are synced, false otherwise.
     */
    public static boolean hasSyncedProducts() {
        return TickeosLibraryManager.isProductSyncCompleted();
    }


    /**
     * Checks if the sync of the products needs to be started. You can start the sync
     * via a call to {@link TickeosLibrary#syncProducts(Context, boolean)}.
     *
     * @param context The application context
     * @return true if a synchronization of the products is necessary, otherwise false
     */
    public static boolean isFirstProductSync(Context context) {
        return ServerTime.isManifestSyncNeeded(context);
    }


    /**
     * Get the last date when the products have been synchronized.
     *
     * @param context The application context
     * @return The last products sync date in milliseconds
     */
    public static long getLastProductSyncDate(Context context) {
        // The stored sync time is shifted by the current offset between wall clock and uptime.
        // Example: stored 5,000, uptime now 20,000 and wall clock 1,700,000,000,000 give
        // 1,699,999,985,000, which is 15 seconds before now.
        return ServerTime.getLastManifestSync(context) + System.currentTimeMillis() - SystemClock.uptimeMillis();
    }


    /**
     * Show the product list screen.
     *
     * @param launcher The activity which start the UI.
     * @param standalone If true the product list screen is set as the root action.
     * @return {@link #LIBRARY_REQUEST_CODE}, the request code the activity was started with.
     */
    public static int showProductListScreen(Activity launcher, boolean standalone) {
        // If anything fails before the activity starts, 0 is recorded. LIBRARY_REQUEST_CODE is set
        // only after startActivityForResult returns.
        int result = 0;
        RuntimeException re = null;
        try {
            TickeosLibraryManager.init(launcher);
            BackendManager.getInstance();
            TickeosIntentBuilder intentBuilder = new TickeosIntentBuilder();
            if (standalone) {
                intentBuilder.rootAction(LibraryAction.SHOW_PRODCUT_LIST_SCREEN);
            }
            Intent launchIntent = intentBuilder.showProductList().create(launcher);
            launcher.startActivityForResult(launchIntent, LIBRARY_REQUEST_CODE);
            result = LIBRARY_REQUEST_CODE;
        } catch (RuntimeException e) {
            throw re = e;
        } finally {
            EventRecorder recorder = TickeosLibraryManager.getCacheManager();
            if (recorder != null) {
                JsonObject parameters = InvocationInfo.contextInfo(launcher);
                parameters.addProperty("standaloneScreen", standalone);
                recorder.insert(new EventEntry(2,
                                                "showProductListScreen",
                                                re,
                                                parameters,
                                                InvocationInfo.intInfo(result)));
                recorder.flush();
            }
        }
        return result;
    }


    /**
     * Unlike the overload above, this starts through TickeosLibraryManager.startTickeos with only
     * DATA_ACTION set. It returns whatever request code that call reports.
     */
    public static int showProductListScreen(Activity launcher) {
        int result = 0;
        RuntimeException re = null;
        try {
            TickeosLibraryManager.init(launcher);

            Bundle startupData = new Bundle();
            startupData.putSerializable(DATA_ACTION, LibraryAction.SHOW_PRODCUT_LIST_SCREEN);
            result = TickeosLibraryManager.startTickeos(launcher, startupData);
        } catch (RuntimeException e) {
            throw re = e;
        } finally {
            EventRecorder recorder = TickeosLibraryManager.getCacheManager();
            if (recorder != null) {
                JsonObject parameters = InvocationInfo.contextInfo(launcher);
                recorder.insert(new EventEntry(2,
                                                "showProductListScreen",
                                                re,
                                                parameters,
                                                InvocationInfo.intInfo(result)));
                recorder.flush();
            }
        }
        return result;
    }


    /**
     * Searches the stored categories for a category with the given identifier.
     *
     * If the category is found, the product list is opened at this category.
     * Otherwise the product list screen is shown.
     *
     * @param launcher The activity for which the product list is shown.
     * @param standalone If true the product list screen is set as the root action.
     * @param categoryIdentifier The identifier with the type and value that identify a category.
     * @return The request code the activity was started with.
     */
    public static int showProductListScreenByCategoryId(Activity launcher,
                                                        boolean standalone,
                                                        TICKeosCategoryIdentifier categoryIdentifier) {

        TickeosLibraryManager.init(launcher);
        // A null categoryIdentifier throws a NullPointerException here, after init. Nothing in
        // this method is recorded.
        CategoryIdentifier catIdent = new CategoryIdentifier(categoryIdentifier.getIdentifier(), categoryIdentifier.getType());

        BackendManager.getInstance();
        Category selectedCategory = null;

        // Categories come from the encrypted preference cache, not the network. With nothing
        // stored, the parsed response is null and the plain product list is shown.
        String storedCategories = MobileShopPrefs.getDecryptedString(launcher, MobileShopPrefKey.CATEGORIES_TREE, null);
        CategoriesResponse response = GsonProvider.getGson().fromJson(storedCategories, CategoriesResponse.class);
        // Searching for the category within our stored categories
        if (response != null) {
            // Only top-level CategoryNode entries are examined; other node types are skipped.
            for (CategoryNode2 item : response.getCategories()) {
                if (!(item instanceof CategoryNode)) {
                    continue;
                }

                CategoryNode category = (CategoryNode) item;

                // The match is decided by CategoryIdentifier equality against the identifier built
                // above.
                if (category.getCategory().getIdentifier().equals(catIdent)) {
                    selectedCategory = category.getCategory();
                    break;
                } else if (CategoryTreeUtils.containsCategory(category.getItems(), catIdent)) {
                    for (Category sub : CategoryTreeUtils.flattenCategories(category.getItems())) {
                        if (sub.getIdentifier().equals(catIdent)) {
                            selectedCategory = sub;
                            break;
                        }
                    }
                    break;
                }
            }
        } else {
            return showProductListScreen(launcher, standalone);
        }

        // Without a selected category this falls back to the plain product list and still honours
        // standalone.
        if (selectedCategory != null) {
            // Category found, we start the activity for the product list
            // with the given category.
            TickeosIntentBuilder intentBuilder = new TickeosIntentBuilder();
            if (standalone) {
                intentBuilder.rootAction(LibraryAction.SHOW_PRODCUT_LIST_SCREEN);
            }
            Intent intent = intentBuilder.showProductCategory(selectedCategory).create(launcher);
            launcher.startActivityForResult(intent, LIBRARY_REQUEST_CODE);
            return LIBRARY_REQUEST_CODE;
        } else {
            //category not found
            return showProductListScreen(launcher, standalone);
        }
    }


    /**
     * Returns every category of the stored tree, flattened and mapped to its name. The map is
     * empty when nothing is stored, and keys that compare equal overwrite earlier entries.
     */
    public static Map<TICKeosCategoryIdentifier, String> getProductCategories(Context ctx) {
        TickeosLibraryManager.init(ctx);
        Map<TICKeosCategoryIdentifier, String> results = new HashMap<>();
        String storedCategories = MobileShopPrefs.getDecryptedString(ctx, MobileShopPrefKey.CATEGORIES_TREE, null);
        CategoriesResponse response = GsonProvider.getGson().fromJson(storedCategories, CategoriesResponse.class);
        if (response != null) {
            for (Category cat : CategoryTreeUtils.flattenCategories(response.getCategories())) {
                // CategoryIdentity takes the type first and the id second, the reverse of the
                // CategoryIdentifier constructor used above.
                results.put(new CategoryIdentity(cat.getIdentifier().getType(), cat.getIdentifier().getId()), cat.getName());
            }
        }
        return results;
    }


    /**
     * Init and the backend lookup run before the static time zone is read.
     */
    public static TimeZone getTimezone(Context ctx) {
        TickeosLibraryManager.init(ctx);
        BackendManager.getInstance();
        return Backend.getTimeZone();
    }


    public static boolean purchaseableProduct(Context context, TICKeosMobileShopProductData productData) {
        boolean result = false;
        RuntimeException re = null;
        // tlProduct stays null until its constructor succeeds, so the record includes it only when
        // it was built.
        TickeosLibraryProduct tlProduct = null;
        try {
            TickeosLibraryManager.init(context);
            tlProduct = new TickeosLibraryProduct(productData);
            BackendManager.getInstance();
            LocalProductLookup prodLookup = new LocalProductLookup(context.getApplicationContext(), tlProduct);
            result = prodLookup.isPurchaseable();
            return result;
        } catch (RuntimeException e) {
            throw re = e;
        } finally {
            EventRecorder recorder = TickeosLibraryManager.getCacheManager();
            if (recorder != null) {
                JsonObject parameters = InvocationInfo.contextInfo(context);
                if (tlProduct != null) {
                    parameters.add("libraryProduct", InvocationInfo.getGson().toJsonTree(tlProduct, TickeosLibraryProduct.class));
                }
                // productData is recorded even when it is null or wrapping it failed.
                parameters.add("productData", InvocationInfo.valueInfo(productData));
                
                JsonPrimitive resultElement = new JsonPrimitive(result);
                
                // EventResultEntry takes parameters, result and exception in that order, unlike
                // EventEntry, which takes the exception first.
                recorder.insert(new EventResultEntry(1, "purchaseableProduct", parameters, resultElement, re));
                recorder.flush();
            }
        }
    }


    public static boolean purchaseableProduct(Context context, TICKeosMobileShopSimpleProductData simpleProductData) {
        boolean result = false;
        RuntimeException re = null;
        // A null simpleProductData throws at getTMSIdentifier. ident then stays null and is left
        // out of the record.
        String ident = null;
        try {
            TickeosLibraryManager.init(context);
            ident = simpleProductData.getTMSIdentifier();
            SimpleProductLookup prodLookup = new SimpleProductLookup(context, ident);
            result = prodLookup.isPurchaseable();
        } catch (RuntimeException e) {
            throw re = e;
        } finally {
            EventRecorder recorder = TickeosLibraryManager.getCacheManager();
            if (recorder != null) {
                JsonObject parameters = InvocationInfo.contextInfo(context);
                if (ident != null) {
                    parameters.add("ident", InvocationInfo.getGson().toJsonTree(ident));
                }
                parameters.add("simpleProductData", InvocationInfo.valueInfo(simpleProductData));

                JsonPrimitive resultElement = new JsonPrimitive(result);

                recorder.insert(new EventResultEntry(1, "purchaseableProduct", parameters, resultElement, re));
                recorder.flush();
            }
        }
        return result;
    }


    @Deprecated
    public static int showProduct(Activity launcher,
                                  TICKeosMobileShopProductData productData) {
        return showProduct(launcher, productData, false);
    }


    public static int showProduct(Activity launcher,
                                  TICKeosMobileShopProductData productData,
                                  boolean standalone) {

        boolean canPurchase = false;
        TickeosLibraryProduct tlp = null;
        RuntimeException re = null;
        try {
            TickeosLibraryManager.init(launcher);

            tlp = new TickeosLibraryProduct(productData);

            // The lookup result is only recorded. The product screen opens whether or not the
            // product is purchasable.
            canPurchase = new LocalProductLookup(launcher.getApplicationContext(), tlp).isPurchaseable();

            TickeosIntentBuilder intentBuilder = new TickeosIntentBuilder();
            if (standalone) {
                intentBuilder.rootAction(LibraryAction.SHOW_PRODUCT_SCREEN);
            }
            intentBuilder.showProduct(tlp);
            Intent intent = intentBuilder.create(launcher);
            launcher.startActivityForResult(intent, LIBRARY_REQUEST_CODE);
            return LIBRARY_REQUEST_CODE;

        } catch (RuntimeException e) {
            throw re = e;
        } finally {
            EventRecorder recorder = TickeosLibraryManager.getCacheManager();
            if (recorder != null) {
                JsonObject parameters = InvocationInfo.contextInfo(launcher);
                if (tlp != null) {
                    parameters.add("libraryProduct", InvocationInfo.getGson().toJsonTree(tlp, TickeosLibraryProduct.class));
                }
                parameters.add("productData", InvocationInfo.valueInfo(productData));
                parameters.add("standaloneScreen", new JsonPrimitive(standalone));

                JsonObject resultElement = InvocationInfo.booleanInfo(canPurchase);
                resultElement.addProperty("result", 0);

                recorder.insert(new EventResultEntry(2, "showProduct", parameters, resultElement, re));
                recorder.flush();
            }
        }
    }


    @Deprecated
    public static int showProduct(Activity launcher,
                                  TICKeosMobileShopSimpleProductData simpleProductData) {
        return showProduct(launcher, simpleProductData, false);
    }


    public static int showProduct(Activity launcher,
                                  TICKeosMobileShopSimpleProductData simpleProductData,
                                  boolean standalone) {

        boolean canPurchase = false;
        RuntimeException re = null;
        TickeosLibrarySimpleProduct tlsp = null;
        try {
            TickeosLibraryManager.init(launcher);

            tlsp = new TickeosLibrarySimpleProduct(simpleProductData);

            // As above, purchasability is recorded but does not stop the launch.
            canPurchase = new SimpleProductLookup(launcher.getApplicationContext(), tlsp.getIdentifier()).isPurchaseable();

            TickeosIntentBuilder intentBuilder = new TickeosIntentBuilder();
            if (standalone) {
                intentBuilder.rootAction(LibraryAction.SHOW_PRODUCT_SCREEN);
            }
            Intent intent = intentBuilder.showProduct(tlsp).create(launcher);
            launcher.startActivityForResult(intent, LIBRARY_REQUEST_CODE);
            return LIBRARY_REQUEST_CODE;
        } catch (RuntimeException e) {
            throw re = e;
        } finally {
            EventRecorder recorder = TickeosLibraryManager.getCacheManager();
            if (recorder != null) {
                JsonObject parameters = InvocationInfo.contextInfo(launcher);
                if (tlsp != null) {
                    parameters.add("libProd", InvocationInfo.getGson().toJsonTree(tlsp, TickeosLibrarySimpleProduct.class));
                }
                parameters.add("simpleProductData", InvocationInfo.valueInfo(simpleProductData));
                parameters.add("standaloneScreen", new JsonPrimitive(standalone));

                JsonObject resultElement = InvocationInfo.booleanInfo(canPurchase);
                resultElement.addProperty("result", 0);

                recorder.insert(new EventResultEntry(2, "showProduct", parameters, resultElement, re));
                recorder.flush();
            }
        }
    }


    @Deprecated
    public static int showProduct(Activity launcher,
                                  TICKeosMobileShopRelationData relationData) {
        return showProduct(launcher, relationData, false);
    }


    public static int showProduct(Activity launcher,
                                  TICKeosMobileShopRelationData relationData,
                                  boolean standalone) {
        // prodIdent is recorded only when building it succeeded.
        ExternalProductIdentifier prodIdent = null;
        RuntimeException re = null;
        try {
            TickeosLibraryManager.init(launcher);



            // A null or empty TMS service falls back to the current backend's default service.
            String service = relationData.getTMSService();
            if (service == null || TextUtils.isEmpty(service)) {
                BackendManager.getInstance();
                service = Backend.getDefaultTmsService();
            }
            prodIdent = new ExternalProductIdentifier(relationData.getTMSReference(),
                    relationData.getTMSPath(),
                    service);


            TickeosIntentBuilder intentBuilder = new TickeosIntentBuilder();
            if (standalone) {
                intentBuilder.rootAction(LibraryAction.SHOW_PRODUCT_SCREEN);
            }
            Intent intent = intentBuilder.showProduct(prodIdent).create(launcher);
            launcher.startActivityForResult(intent, LIBRARY_REQUEST_CODE);
            return LIBRARY_REQUEST_CODE;
        } catch (RuntimeException e) {
            throw re = e;
        } finally {
            EventRecorder recorder = TickeosLibraryManager.getCacheManager();
            if (recorder != null) {
                JsonObject parameters = InvocationInfo.contextInfo(launcher);
                if (prodIdent != null) {
                    parameters.add("prodIdent", InvocationInfo.getGson().toJsonTree(prodIdent, ExternalProductIdentifier.class));
                }
                parameters.add("relationData", InvocationInfo.valueInfo(relationData));
                parameters.add("standaloneScreen", new JsonPrimitive(standalone));

                JsonObject resultElement = InvocationInfo.booleanInfo(true);
                resultElement.addProperty("result", 0);

                recorder.insert(new EventResultEntry(2, "showProduct", parameters, resultElement, re));
                recorder.flush();
            }
        }
    }


    @Deprecated
    public static int showProduct(Activity launcher, TICKeosMobileShopRelationProduct relationProduct) {
        return showProduct(launcher, relationProduct, false);
    }


    public static int showProduct(Activity launcher,
                                  TICKeosMobileShopRelationProduct relationProduct,
                                  boolean standalone) {
        RuntimeException re = null;
        try {
            // This check comes before init, so a null product fails early and is still recorded
            // with its IllegalArgumentException.
            if (relationProduct == null) {
                throw new IllegalArgumentException("relationProduct == null");
            }
            TickeosLibraryManager.init(launcher);
            TickeosIntentBuilder intentBuilder = new TickeosIntentBuilder();
            if (standalone) {
                intentBuilder.rootAction(LibraryAction.SHOW_PRODUCT_SCREEN);
            }
            Intent intent = intentBuilder.showProduct(relationProduct).create(launcher);
            launcher.startActivityForResult(intent, LIBRARY_REQUEST_CODE);
            return LIBRARY_REQUEST_CODE;
        } catch (RuntimeException e) {
            throw re = e;
        } finally {
            EventRecorder recorder = TickeosLibraryManager.getCacheManager();
            if (recorder != null) {
                JsonObject parameters = InvocationInfo.contextInfo(launcher);
                // relationProduct is serialized even when null, because the record is also written
                // for the failure.
                parameters.add("relationProduct", InvocationInfo.getGson().toJsonTree(relationProduct, TICKeosMobileShopRelationProduct.class));
                parameters.add("standaloneScreen", new JsonPrimitive(standalone));


                JsonObject resultElement = InvocationInfo.booleanInfo(true);
                resultElement.addProperty("result", 0);

                recorder.insert(new EventResultEntry(2, "showProduct", parameters, resultElement, re));
                recorder.flush();
            }
        }
    }


    public static Cancelable loadRelationProduct(Context launcher,
                                                     TICKeosMobileShopRelationData relationData,
                                                     TickeosLibraryRelationProductRequestCallback callback) {
        RuntimeException re = null;
        Cancelable result = null;
        ExternalProductIdentifier prodIdent = null;
        try {
            // Both arguments are validated before init. A failure is recorded with its
            // IllegalArgumentException and rethrown.
            if (relationData == null) {
                throw new IllegalArgumentException("relationData == null");
            }

            if (callback == null) {
                throw new IllegalArgumentException("callback == null");
            }

            String service = relationData.getTMSService();
            if (service == null || TextUtils.isEmpty(service)) {
                BackendManager.getInstance();
                service = Backend.getDefaultTmsService();
            }

            prodIdent = new ExternalProductIdentifier(relationData.getTMSReference(), relationData.getTMSPath(), service);

            TickeosLibraryManager.init(launcher);
            result = TickeosLibraryManager.loadRelationProduct(launcher, prodIdent, relationData, callback);

            return result;
        } catch (RuntimeException e) {
            throw re = e;
        } finally {
            EventRecorder recorder = TickeosLibraryManager.getCacheManager();
            if (recorder != null) {
                JsonObject parameters = InvocationInfo.contextInfo(launcher);
                if (prodIdent != null) {
                    parameters.add("relIdent", InvocationInfo.getGson().toJsonTree(prodIdent, ExternalProductIdentifier.class));
                }
                parameters.add("relationData", InvocationInfo.valueInfo(relationData));

                // Success is recorded as "no exception was thrown". The Cancelable itself is
                // recorded only as the text "null" or "Cancelable".
                JsonObject resultObject = InvocationInfo.booleanInfo(re == null);
                resultObject.addProperty("result", result == null ? "null" : "Cancelable");

                recorder.insert(new EventResultEntry(3, "loadRelationProduct", parameters, resultObject, re));
                recorder.flush();
            }
        }
    }


    /**
     * This method will issue a ticket sync
     *
     * @param ctx as a context
     */
    public static boolean syncTickets(Context ctx, boolean force) {
        // The two-argument form downloads images.
        return syncTickets(ctx, force, true);
    }


    /**
     * This method will issue a ticket sync
     *
     * @param ctx             as a context
     */
    public static boolean syncTickets(Context ctx, boolean force, boolean downloadImages) {
        return TickeosLibraryManager.syncTickets(ctx, force, downloadImages, false);
    }


    /**
     * Builds a dialog that offers to download the given ticket again.
     */
    public static AlertDialog.Builder buildDownloadFailedTicketDialog(Context context, BaseTicketMeta ticket) {

        // A null ticket throws here, before any dialog is built.
        final String purchaseId = ticket.getPurchaseId();

        // The builder is returned unshown, so the caller must call show. The positive button
        // retries the download for this purchaseId. The negative button has no listener and only
        // dismisses.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
        .setTitle(R.string.error_ticket_downlaod_failed_title)
        .setMessage(R.string.error_ticket_downlaod_failed)
        .setPositiveButton(R.string.error_ticket_downlaod_failed_button_download, new TickeosLibraryDownloadRetryListener(context, purchaseId))
        .setNegativeButton(R.string.error_ticket_downlaod_failed_button_cancel, null);
        return dialogBuilder;

    }


    /**
     * Download the ticket templates of all tickets
     * @param ctx
     */
    public static boolean downloadTicketTemplates(Context ctx) {
        // Downloads templates for all tickets; the overload below limits this to the given
        // purchase ids.
        return TickeosLibraryManager.downloadAllTickets(ctx);
    }


    /**
     * Download the ticket templates of the given tickets
     * @param ctx
     */
    public static boolean downloadTicketTemplates(Context ctx, ArrayList<String> purchaseIds) {
        return TickeosLibraryManager.downloadTickets(ctx, purchaseIds);
    }


    /**
     * Returns true if the ticket sync is completed.
     */
    public static boolean hasSyncedTickets() {
        return TickeosLibraryManager.isTicketSyncCompleted();
    }


    /**
     * Returns true if an initial sync of the tickets is needed, false otherwise.
     */
    public static boolean isFirstTicketSync(Context ctx) {
        return ServerTime.isTicketSyncNeeded(ctx);
    }


    /**
     * Get the last date when the tickets have been synchronized.
     *
     * @param context The application context
     * @return The last tickets sync date in milliseconds
     */
    public static long getLastTicketSyncDate(Context context) {
        // Same clock conversion as getLastProductSyncDate: the stored value plus the offset
        // between wall clock and uptime.
        return ServerTime.getLastTicketSync(context) + System.currentTimeMillis() - SystemClock.uptimeMillis();
    }


    /**
     * Show the ticket list screen.
     *
     * @param launcher The activity for which the ticket list will be shown.
     * @return The result code to identify with which activity the ticket list was opened.
     */
    public static int showTicketListScreen(Activity launcher) {
        // Not recorded. Returns the code reported by startTickeos.
        TickeosLibraryManager.init(launcher);

        Bundle startupData = new Bundle();
        startupData.putSerializable(DATA_ACTION, LibraryAction.SHOW_TICKET_LIST_SCREEN);
        return TickeosLibraryManager.startTickeos(launcher, startupData);
    }


    /**
     * Show the ticket list screen with a given tab
     * @param launcher The activity for which the ticket list will be shown.
     * @param tab
     * @return The result code to identify with which activity the ticket list was opened.
     */
    public static int showTicketListScreen(Activity launcher, TicketListTabId tab) {
        TickeosLibraryManager.init(launcher);
        // The tab goes into the startup bundle built by TickeosIntentBuilder, not into a
        // DATA_ACTION entry.
        Bundle startupData = new TickeosIntentBuilder().showTicketsTab(tab).createData();
        return TickeosLibraryManager.startTickeos(launcher, startupData);
    }


    /**
     * Return a list of the currently stored tickets in the ticket database
     *
     * @param context A Context from which an application Context object can
     *                be obtained by calling getApplicationContext().
     */
    public static List<BaseTicketMeta> getTickets(Context context) {
        // Reads the tickets for the current backend from the local database; no sync is triggered.
        TickeosLibraryManager.init(context);
        TicketMetaTable table = new TicketMetaTable(context, DatabaseProvider.getInstance(context));
        return table.getTicketsForBackend();
    }


    /**
     * There is no init here. A TicketNotFoundException from startTicket reaches the caller.
     */
    public static void showTicket(Context context, String purchaseId) throws TicketNotFoundException {
        TickeosTicketActivity.startTicket(context, purchaseId);
    }


    public static int showInfoScreen(Activity launcher) {
        return showInfoScreen(launcher, false);
    }


    public static int showInfoScreen(Activity launcher, boolean standalone) {
        TickeosIntentBuilder intentBuilder = new TickeosIntentBuilder();
        if (standalone) {
            intentBuilder.rootAction(LibraryAction.SHOW_INFO_SCREEN);
        }
        Intent intent = intentBuilder.showInfo().create(launcher);
        launcher.startActivityForResult(intent, LIBRARY_REQUEST_CODE);
        return LIBRARY_REQUEST_CODE;
    }


    public static int showPersonalData(Activity launcher, boolean standalone) {
        TickeosLibraryManager.init(launcher);
        BackendManager.getInstance();
        throw new IllegalArgumentException("Feature CustomerData is missing");
    }


    /**
     * Show entry screen for MobileLogin credentials.
     *
     * @param launcher The activity for which the login credentials will be shown.
     * @return The result code to identify with which activity the login credential screen was opened.
     */
    public static int showLoginData(Activity launcher, boolean standalone) {
        TickeosLibraryManager.init(launcher);
        Backend backend = BackendManager.getInstance();
        // The feature check comes before the login check, so an unsupported backend throws
        // IllegalArgumentException even when no user is logged in.
        if (!backend.isCredentialsEnabled()) {
            throw new IllegalArgumentException("Feature ChangeCredentials is missing");
        }
        if (!isUserLoggedIn(launcher)) {
            throw new IllegalStateException("User not Logged in");
        }

        TickeosIntentBuilder newIntent = new TickeosIntentBuilder();
        if (standalone) {
            newIntent.rootAction(LibraryAction.SHOW_CHANGE_LOGIN_CREDENTIALS_SCREEN);
        }
        Intent intent = newIntent.showChangeLoginCredentials().create(launcher);
        launcher.startActivityForResult(intent, LIBRARY_REQUEST_CODE);
        return LIBRARY_REQUEST_CODE;
    }


    /**
     * Show the login screen. See also showLoginScreen(Activity, boolean)
     * and the method isUserLoggedIn(Context).
     *
     * This method will throw an IllegalStateException when
     * there is already a logged in user.
     *
     * @param launcher The activity for which the login screen will be shown.
     * @return The result code to identify with which activity the login screen was opened.
     */
    public static int showLoginScreen(Activity launcher) {
        return showLoginScreen(launcher, false);
    }


    /**
     * Show the login screen. See also showLoginScreen(Activity)
     * and the method isUserLoggedIn(Context)
     *
     * This method will throw an IllegalStateException when
     * there is already a logged in user.
     *
     * @param launcher   The activity for which the login screen will be shown.
     * @param standalone If true the login screen is set as the root action.
     * @return The result code to identify with which activity the login screen was opened.
     */
    public static int showLoginScreen(Activity launcher, boolean standalone) {
        // isUserLoggedIn also runs init, which this method does not call directly.
        if (isUserLoggedIn(launcher)) {
            throw new IllegalStateException("User is already logged in! Please call TickeosLibrary.logoutCurrentUser(Context) first");
        }
        TickeosIntentBuilder newIntent = new TickeosIntentBuilder();
        if (standalone) {
            newIntent.rootAction(LibraryAction.SHOW_LOGIN_SCREEN);
        }
        Intent intent = newIntent.showLogin().create(launcher);
        launcher.startActivityForResult(intent, LIBRARY_REQUEST_CODE);
        return LIBRARY_REQUEST_CODE;
    }


    public static int showDashboard(Activity launcher) {
        TickeosLibraryManager.init(launcher);
        Backend backend = BackendManager.getInstance();
        // Without a dashboard nothing is started, and -1 is returned instead of
        // LIBRARY_REQUEST_CODE.
        if (backend.hasDashboard()) {
            TickeosIntentBuilder intent = new TickeosIntentBuilder();
            // The dashboard is always set as the root action; there is no standalone choice.
            intent.rootAction(LibraryAction.SHOW_DASHBOARD);
            launcher.startActivityForResult(intent.showDashboard().create(launcher), LIBRARY_REQUEST_CODE);
            return LIBRARY_REQUEST_CODE;
        } else {
            //dashboard not available
            return -1;
        }
    }


    public static int showDefaultRootScreen(Activity launcher) {
        TickeosLibraryManager.init(launcher);
        TickeosIntentBuilder intent = new TickeosIntentBuilder();
        Backend backend = BackendManager.getInstance();
        // showDashboard is reached only when hasDashboard is true, so its -1 branch never applies
        // here.
        if (backend.hasDashboard()) {
            return showDashboard(launcher);
        } else {
            return showTicketListScreen(launcher);
        }
    }


    /**
     * Returns true if a user is currently logged in, otherwise false.
     * The method getCurrentUser(Context) returns the current logged in user.
     *
     * @return true if a user is logged in, false otherwise.
     */
    public static boolean isUserLoggedIn(Context context) {
        TickeosLibraryManager.init(context);
        // Both flags must hold. A session that is logged in but not authenticated counts as logged
        // out.
        return MobileShopSession.isLoggedIn(context) && MobileShopSession.isAuthenticated(context);
    }


    /**
     * Returns the username of the currently logged in user.
     *
     * @return The username or null if no user is logged in.
     */
    public static String getCurrentUser(Context context) {
        String result = null;
        try {
            // AuthException is the signal for "no user" and maps to null.
            result = MobileShopSession.getUsername(context);
        } catch (AuthException e) {
            // no user logged in.
        }
        return result;
    }


    /**
     * Logout the currently logged in user.
     *
     * @param context A Context from which an application Context object can
     *            be obtained by calling getApplicationContext().
     */
    public static void logoutCurrentUser(Context context) {
        // The remote logout goes through the session, and no init precedes it.
        MobileShopSession.logoutRemote(context);
    }


    public static void setNavigationDrawerHandler(final TickeosLibraryNavigationDrawerHandler navigationDrawerHandler) {
        sNavigationDrawerHandler = navigationDrawerHandler;
    }


    public static TickeosLibraryNavigationDrawerHandler getNavigationDrawerHandler() {
        return sNavigationDrawerHandler;
    }


    public static void setTabBarHandler(final TickeosLibraryTabBarHandler tabBarHandler) {
        sTabBarHandler = tabBarHandler;
    }


    public static TickeosLibraryTabBarHandler getTabBarHandler() {
        return sTabBarHandler;
    }


    /**
     * Returns a set of available backend keys.
     *
     * @param context the context
     * @return a set of available backend keys.
     */
    public static Set<String> getBackendKeys(Context context) {
        TickeosLibraryManager.init(context);
        return BackendManager.getBackendKeys();
    };


    /**
     * Returns a set of available backend keys.
     *
     * @return a set of available backend keys.
     */
    public static Set<String> getBackendKeys() {
        return BackendManager.getBackendKeys();
    };


    /**
     * Sets the backend with the given key as the active backend.
     *
     * <p>Backend keys may be discovered with {@link #getBackendKeys()}.
     *
     * @param backendKey
     * @throws IllegalArgumentException if the backend key is invalid
     */
    public static void setBackend(Context appContext, String backendKey) {
        // The key is validated first, so an unknown key throws before the active backend changes.
        if (!BackendManager.isValidBackendKey(backendKey)) {
            throw new IllegalArgumentException("Invalid backendKey "+backendKey);
        }
        // The application context is passed on, so callers may hand in any Context.
        BackendManager.setActiveBackend(
                appContext.getApplicationContext(),
                BackendManager.getBackend(backendKey));
    }


    /**
     * Sets server url and client key of the backend with the given key.
     *
     * <p>Backend keys may be discovered with {@link #getBackendKeys()}.
     *
     * @param backendKey
     * @param serverUrl
     * @param clientKey
     *
     * @return true
     * @throws IllegalArgumentException if there is no backend with the given key
     */
    public static boolean updateBackend(Context appContext, String backendKey, String serverUrl, String clientKey) {
        TickeosLibraryManager.init(appContext);
        // This changes the backend object in place; it does not make it the active backend.
        Backend backend = BackendManager.getBackend(backendKey);
        if (backend == null) {
            throw new IllegalArgumentException("no such backend: " + backendKey);
        }
        boolean modified = false;

        backend.setServerUrl(serverUrl);
        backend.setClientKey(clientKey);
        modified = true;

        return modified;
    }


    /**
     * @see TickeosLibrary#EXTRA_LOCATION
     * @param activity for which the data will be set
     * @param location as the new selected user location
     */
    public static void setLocationResult(Activity activity, TICKeosMobileShopLocation location) {
        // Sets RESULT_OK with the location wrapped in MobileShopLocation under EXTRA_LOCATION. The
        // activity still has to finish before the caller receives it.
        Intent intent = new Intent();
        MobileShopLocation tmpResult = new MobileShopLocation(location);
        intent.putExtra(TickeosLibrary.EXTRA_LOCATION, tmpResult);
        activity.setResult(Activity.RESULT_OK, intent);
    }


    /**
     * @param backendKey The key of the backend.
     * @param data Not used.
     */
    public static void setLocationPickerIntent(String backendKey, Intent data) {
        TickeosLibraryManager.checkBackendFeature(backendKey);
    }


    /**
     * Sets the journey planner intent for the given backend.
     *
     * @param backendKey The key of the backend.
     * @param data The intent of the journey planner.
     */
    public static boolean setJourneyPlannerIntent(String backendKey, Intent data) {
        // Returns whatever the manager reports for storing the intent.
        return TickeosLibraryManager.storeJourneyPlannerIntent(backendKey, data);
    }


    /**
     * @param backendKey The key of the backend.
     * @param data Not used.
     */
    public static void setProductListIntent(String backendKey, Intent data) {
        TickeosLibraryManager.checkProductListFeature(backendKey);
    }


    /**
     * Sets the ticket list intent for the given backend.
     *
     * @param backendKey The key of the backend.
     * @param data The intent of the ticket list.
     */
    public static void setTicketListIntent(String backendKey, Intent data) {
        TickeosLibraryManager.storeTicketListIntent(backendKey, data);
    }


    /**
     * @param tracker Not used.
     */
    public static void setExternalTrackerForBackend(Context context, String backendKey, Tracker tracker) {
        TickeosLibraryManager.checkFeatureAccess(context, backendKey);
    }


    /**
     * @param transferDrawerToggle true if the drawer toggle acts as back button, false if not.
     */
    public static void setDrawerToggleIsBackButton(boolean transferDrawerToggle) {
        TickeosLibraryManager.isReady = transferDrawerToggle;
    }


    /**
     * Requests an access token from the library.
     *
     * If no user is logged in, the callback is told the request failed with -2.
     *
     * @param rsaKeyModulus A RSA modulus key that is sent with the token request
     * @param callback      The callback to pass the results to.
     */
    public static void requestAccessToken(Context context, String rsaKeyModulus, TickeosLibraryAccessTokenCallback callback) {
        // we check if the user is logged in
        if (!isUserLoggedIn(context)) {
            // -2 means no user is logged in, and no request is sent. Other failure codes are 401
            // from the auth listener, the HTTP status from the error listener, and -1 for a
            // response without a token.
            callback.onAccessTokenRequestFailed(-2);
            return;
        }
        TokenParams params = new TokenParams(rsaKeyModulus);

        TokenFetchRequest request = new TokenFetchRequest(context, params);

        TickeosLibraryAuthFailureListener onAuthFailureListener = new TickeosLibraryAuthFailureListener(callback);
        TickeosLibraryErrorListener onErrorListener = new TickeosLibraryErrorListener(callback);

        // The same callback receives the token and every failure code, through the two listeners
        // and the task.
        TickeosLibraryTokenTask requestTask = new TickeosLibraryTokenTask(onAuthFailureListener, onErrorListener, callback);
        requestTask.execute(request);
    }






    /**
     * Use this method to disable all the app shortcuts.
     */
    public static void disableAllAppShortcuts(){
        // Each shortcut is switched independently; this turns both off.
        CacheCleaner.setProductListShortcutActive(false);
        CacheCleaner.setMyTicketShortcutActive(false);
    }




    /**
     * Use this method to enable or disable the 'my tickets' shortcut.
     */
    public static void setMyTicketAppShortcutActive(boolean active){
        CacheCleaner.setMyTicketShortcutActive(active);
    }


    /**
     * Use this method to enable or disable the product list shortcut.
     */
    public static void setProductListAppShortcutActive(boolean active){
        CacheCleaner.setProductListShortcutActive(active);
    }


    /**
     * The action which can be set in an intent.
     */
    public enum LibraryAction {

        /** Show the dashboard */
        SHOW_DASHBOARD,

        /** Show the product screen for an product */
        SHOW_PRODUCT_SCREEN,

        /** Show the info screen */
        SHOW_INFO_SCREEN,

        /** Show the personal data screen */
        SHOW_PERSONAL_DATA_SCREEN,

        /** Show the login credentials screen */
        SHOW_CHANGE_LOGIN_CREDENTIALS_SCREEN,

        /** Show the login screen */
        SHOW_LOGIN_SCREEN,

        /** Show the product list screen */
        SHOW_PRODCUT_LIST_SCREEN,

        /** Show the ticket list screen */
        SHOW_TICKET_LIST_SCREEN,

        /** Show the request receipt screen  */
        SHOW_REQUEST_RECEIPT,

        /**
         * Actions travel in bundles through putSerializable, which stores an enum by constant
         * name. Renaming a constant stops stored values from being read back.
         */
        ENTER_TAB,

    }

}
