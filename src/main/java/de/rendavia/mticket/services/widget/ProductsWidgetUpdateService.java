/*
 * Builds the products widget items and stores them for the widget list. start sets up the shared
 * database helpers and enqueues the job. The job posts to the main thread, where createItems turns
 * up to MAX_ITEMS favorites into items and, only when there are no favorites, starts an
 * asynchronous top-seller load. performProductsUpdate resolves products, drops items without one,
 * stores serialized field data, refreshes the widget and broadcasts a state change.
 * onTopSellerLoaded appends top sellers and runs the update again.
 */
package de.rendavia.mticket.services.widget;

import app.timetable.R;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ProductDescriptor;
import de.rendavia.mticket.model.cart.CartProduct;
import de.rendavia.mticket.model.product.FavoriteItem;
import de.rendavia.mticket.model.product.PersonalTopSeller;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.widget.WidgetItem;
import de.rendavia.mticket.product.FavoriteCache;
import de.rendavia.mticket.product.PersonalTopSellerCache;
import de.rendavia.mticket.product.TicketProductDao;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.view.BlockManager;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.FieldViewListener;
import de.rendavia.mticket.view.ProductFieldHandler;


import java.util.ArrayList;
import java.util.List;

/**
 * Builds the items of the products widget from the favorites and the top sellers
 * and stores them for the widget list.
 */
public class ProductsWidgetUpdateService extends JobIntentService implements TopSellerCallback {

    public static final int JOB_ID = 5555;

    private static final String TAG = ProductsWidgetUpdateService.class.getSimpleName();

    public static final String ACTION_STATE_CHANGE = ProductsWidgetUpdateService.class.getName() + ".STATE_CHANGE";
    public static final String EXTRA_WIDGET_TYPE = ProductsWidgetUpdateService.class.getName() + ".WIDGET_TYPE";
    private static final int MAX_ITEMS = 10;

    /**
     * Shared static helpers created once by init. onHandleWork and the methods it calls need init
     * to have run first, which start ensures.
     */
    private static FavoriteCache mFavoritePeer;
    private static PersonalTopSellerCache mPersonalTopSellerPeer;
    private static TicketProductDao mProductPeer;
    private static AppWidgetItemPeer mItemPeer;

    /**
     * Themed context used to build the views and field handlers; it is replaced on every init.
     */
    private static Context mViewContext;
    /**
     * mWidgetItems and mProducts share an index. Favorites occupy the first positions, so a
     * favorite item at index i maps to mFavorites.get(i), and top sellers follow.
     */
    private List<FavoriteItem> mFavorites = new ArrayList<>();
    private List<PersonalTopSeller> mPersonalTopSellers;
    private final List<WidgetItem> mWidgetItems = new ArrayList<>();

    private final List<Product> mProducts = new ArrayList<>();
    /**
     * Holds one handler per item that kept its product, so after the filtering loop its index
     * matches mWidgetItems.
     */
    private final List<FieldHandler> mFieldHandlers = new ArrayList<>();

    private BlockManager mBlockManager;

    /**
     * Next position to assign; it also counts the items built in the current run.
     */
    private int mPos = 0;

    public static void init(final Context context) {
        mViewContext = new ContextThemeWrapper(context, R.style.ThemeDefault);
        if (mItemPeer == null) {
            mItemPeer = new AppWidgetItemPeer(context);
        }
        if (mFavoritePeer == null) {
            mFavoritePeer = new FavoriteCache(context, DatabaseProvider.getInstance(context));
        }
        if (mPersonalTopSellerPeer == null) {
            mPersonalTopSellerPeer = new PersonalTopSellerCache(context, DatabaseProvider.getInstance(context));
        }
        if (mProductPeer == null) {
            mProductPeer = new TicketProductDao(context, DatabaseProvider.getInstance(context));
        }
    }

    // Static helper method to start the service
    public static void start(final Context context) {
        init(context);
        final Intent serviceIntent = new Intent(context, ProductsWidgetUpdateService.class);
        enqueueWork(context, ProductsWidgetUpdateService.class, JOB_ID, serviceIntent);
    }

    @Override
    protected void onHandleWork(@NonNull final Intent intent) {
        LogCat.v(TAG, "onHandleWork()");

        // The work is posted to the main thread and onHandleWork returns right after posting, so
        // the job counts as finished before the items are built.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MobileShopPrefs.putLong(
                        ProductsWidgetUpdateService.this,
                        MobileShopPrefKey.WIDGET_UPDATE_UPTIME,
                        SystemClock.uptimeMillis()
                );
                createItems();
                performProductsUpdate();
            }
        });
    }

    final boolean performProductsUpdate() {
        // With no items, all stored items are deleted and the widget is still refreshed, so its
        // list becomes empty.
        if (mWidgetItems.isEmpty()) {
            mItemPeer.deleteAll(null, true);
            updateList();
            return false;
        }

        final FrameLayout container = new FrameLayout(mViewContext);
        mBlockManager = new BlockManager(null, container , false);
        FieldHandler fieldHandler;
        // When the product is missing, the item is removed from the parallel lists and i is
        // decremented, so the item that moves into slot i is checked next. Example: for items A,
        // B, C with B unresolved, C moves to index 1 and is examined in the next pass.
        for (int i = 0; i < mWidgetItems.size(); i++) {
            final Product product = getProductByPos(i);
            if (product == null) {
                if (mWidgetItems.get(i).getType() == 2) {
                    mFavorites.remove(i);
                }
                mWidgetItems.remove(i);
                mProducts.remove(i);
                i--;
                continue;
            }

            // The handler is built from the product's blocks through the shared block manager,
            // which createFields resets for each product.
            fieldHandler = createFields(product);
            mFieldHandlers.add(fieldHandler);
        }
        mItemPeer.replaceList(mWidgetItems);
        // updateItem returns true in each case, so every remaining item is processed.
        for (int i = 0; i < mWidgetItems.size(); i++) {
            if (!updateItem(i, mWidgetItems.get(i))) {
                break;
            }
        }
        updateList();
        return false;
    }

    private void updateList() {
        ProductsAppWidgetProvider.refreshProductsList(this);
        // Listeners registered through LocalBroadcastManager for ACTION_STATE_CHANGE are told that
        // the widget items changed.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_STATE_CHANGE));
    }

    final void createItems() {
        ArrayList<FavoriteItem> favorites = mFavoritePeer.getAll();
        // Per-run state is reset, so a repeated run rebuilds the list from scratch.
        mPos = 0;
        mWidgetItems.clear();
        mProducts.clear();
        mFieldHandlers.clear();

        BackendManager.sync();

        boolean loadTopSellers = true;
        for(FavoriteItem favorite : favorites) {
            final ProductDescriptor descriptor = ProductDescriptor.from(favorite);
            final String description = descriptor != null ? descriptor.getDescription() : null;
            // Each favorite becomes a row at position mPos without a product; getProductByPos
            // resolves it later through mFavorites at the same index.
            final WidgetItem wi = new WidgetItem(-1, mPos,
                    0, 2,
                    String.valueOf(favorite.getId()),
                    null, favorite.getName(),
                    description
            );
            mWidgetItems.add(wi);
            mProducts.add(null);
            mPos++;

            // Example: with 12 favorites the loop stops after the tenth, leaving mPos at 10, so
            // neither the second sync nor the top-seller load happens.
            if(mPos >= MAX_ITEMS) {
                loadTopSellers = false;
                break;
            }
            // top sellers are only loaded when there are no favorites
            loadTopSellers = false;
        }

        if(mPos<MAX_ITEMS) {
            BackendManager.sync();
        }

        // With no favorites the loop body never runs, so loadTopSellers stays true and mPos is 0.
        // The top sellers then arrive later through onTopSellerLoaded.
        if(mPos<MAX_ITEMS && loadTopSellers) {
            TopSellerAsyncTask asyncTask = new TopSellerAsyncTask(this, mViewContext);
            asyncTask.execute();
        }

        // Set after the loop so that getProductByPos can index favorites by item position. It
        // holds the full list, even when only the first MAX_ITEMS became items.
        mFavorites = favorites;
    }

    private boolean updateItem(int index, @NonNull WidgetItem item) {
        FieldHandler fieldHandler = mFieldHandlers.get(index);
        final CartProduct cartProduct = createCartProduct(fieldHandler);
        // The cart product is built from the handler's JSON and stored in the item as a JSON
        // string.
        item.setData(GsonProvider.getGson().toJson(cartProduct, CartProduct.class));
        // The identifier is only copied when the cart product has one; otherwise the item keeps
        // the identifier it was created with.
        if (cartProduct.getIdentifier() != null) {
            item.setObjectIdentifier(cartProduct.getIdentifier().toString());
        }
        mItemPeer.insert(item);
        return true;
    }

    private Product getProductByPos(final int pos) {
        // A cached product is returned directly; top-seller items added by onTopSellerLoaded
        // already carry theirs.
        Product product = mProducts.get(pos);
        if(product == null) {
            final WidgetItem item = mWidgetItems.get(pos);
            if(item.getType() == 2) {
                FavoriteItem favItem = mFavorites.get(pos);
                product = mProductPeer.findProduct(favItem.getProductIdentifier());
                mProducts.set(pos, product);
            }
            else if (item.getType() == 3) {
                // Personal top sellers follow the favorites, so their index is the position minus
                // the number of favorites. Example: 3 favorites and position 4 give top seller 1.
                PersonalTopSeller personalTopSeller = mPersonalTopSellers.get(pos - mFavorites.size());
                product = mProductPeer.findProduct(personalTopSeller.getProductIdentifier());
                mProducts.set(pos, product);
            }
        }
        return product;
    }

    @NonNull
    private CartProduct createCartProduct(@NonNull final FieldHandler fieldHandler) {
        final JsonObject productData = new JsonObject();
        /* storing data in cart, what needs to be displayed */
        fieldHandler.writeJson(productData, true, false);
        return GsonProvider.getGson().fromJson(productData, CartProduct.class);
    }

    @NonNull
    private FieldHandler createFields(@NonNull Product product) {
        // Reuses the single block manager built in performProductsUpdate, so this must run after
        // it is created there.
        mBlockManager.setBlocks(product.getBlocks());
        return new ProductFieldHandler(mViewContext, mBlockManager.getBlocks(), product.getProductIdentifier(), (FieldViewListener) null);
    }

    /**
     * Adds the loaded top sellers to the widget items and updates the widget.
     */
    @Override
    public void onTopSellerLoaded(List<Product> ts) {

        WidgetItem wi;
        // Top sellers are appended after any existing items and carry their product directly, so
        // getProductByPos needs no lookup for them. The loop stops once mPos reaches MAX_ITEMS.
        for(Product p : ts) {
            wi = new WidgetItem(-1, mPos,
                    0, 1,
                    p.getProductIdentifier().getIdentifier(),
                    null, p.getTicketName(),
                    p.getTicketDescription()
            );
            mWidgetItems.add(wi);
            mProducts.add(p);
            mPos++;

            if(mPos >= MAX_ITEMS) {
                break;
            }
        }
        // performProductsUpdate runs a second time, now with the top-seller items in the list.
        performProductsUpdate();
    }
}
