/*
 * Loads the category tree off the main thread and hands it to a ProductLoadListener. The tree is
 * read from the encrypted CATEGORIES_TREE preference and parsed from JSON. Its product identifiers
 * are looked up in the ticket product database so that base products can be attached to the nodes.
 * onProductLoadStarted is called on the main thread before the work, and onProductsLoaded after it
 * unless the task was cancelled.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.product.TicketProductDao;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.category.CategoryNode2;
import de.rendavia.mticket.model.category.CategoryTreeUtils;
import de.rendavia.mticket.model.category.ProductNode;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.request.categories.CategoriesResponse;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProductLoadTask extends AsyncTask<Void, Void, List<CategoryNode2>> {

    private ProductLoadListener listener;
    /**
     * The context is held weakly, while the listener is held strongly for as long as the task is
     * referenced.
     */
    private WeakReference<Context> contextRef;

    public ProductLoadTask(ProductLoadListener listener, Context context) {
        this.listener = listener;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        listener.onProductLoadStarted();
    }

    @Override
    protected List<CategoryNode2> doInBackground(Void... voids) {
        // An early cancel or an empty stored tree yields an empty list rather than null.
        if (isCancelled()) return new ArrayList<>();
        String categories = MobileShopPrefs.getDecryptedString(
                contextRef.get(),
                MobileShopPrefKey.CATEGORIES_TREE,
                "");

        if (categories.equals("")) return new ArrayList<>();
        final CategoriesResponse categoriesResponse = GsonProvider.getGson()
                .fromJson(categories, CategoriesResponse.class);
        List<CategoryNode2> categoriesTree = categoriesResponse.getCategories();
        List<ProductIdentifier> productIdentifiers = CategoryTreeUtils.collectProductIdentifiers(categoriesTree);
        List<Product> products = new TicketProductDao(contextRef.get(),
                DatabaseProvider.getInstance(contextRef.get())).findProductsByIdentifiers(productIdentifiers);
        return CategoryTreeUtils.attachBaseProducts(categoriesTree, products);
    }

    @Override
    protected void onPostExecute(List<CategoryNode2> result) {
        // A cancelled task never calls back, so a superseded or destroyed fragment receives no
        // result. A null result is delivered as an empty list.
        if (isCancelled()) return;

        if (result == null) {
            listener.onProductsLoaded(Collections.emptyList());
            return;
        }

        listener.onProductsLoaded(result);
    }
}
