/*
 * Reads the cached category tree text from the shared preferences on a worker thread, parses it
 * with Gson into a CategoriesResponse and hands its category list to the ProductDataListener on
 * the main thread. Missing or empty cached text yields an empty list, and nothing is delivered
 * once the task has been cancelled.
 */
package de.rendavia.mticket.model.category;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.request.categories.CategoriesResponse;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the category tree cached in the shared preferences and hands it to the callback.
 */
public final class CategoryTreeLoader extends AsyncTask {
    private ProductDataListener categoryTreeCallback;
    /**
     * Held weakly so that a pending task does not keep the Context from being garbage-collected.
     */
    private WeakReference<Context> applicationContext;

    @Override
    protected final void onPostExecute(Object list) {
        List list2 = (List) list;
        if (!isCancelled()) {
            // A null result is replaced by an empty list, so the listener is given a non-null list
            // on every delivery.
            if (list2 == null) {
                this.categoryTreeCallback.onCategoriesLoaded(Collections.emptyList());
                return;
            }
            this.categoryTreeCallback.onCategoriesLoaded(list2);
        }
    }

    public CategoryTreeLoader(ProductDataListener categoryTreeCallback, Context applicationContext) {
        this.categoryTreeCallback = categoryTreeCallback;
        this.applicationContext = new WeakReference<>(applicationContext);
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        if (isCancelled()) {
            return new ArrayList();
        }
        // An empty string is passed as the default; an empty result is treated below as no cached
        // tree.
        String decryptedString = MobileShopPrefs.getDecryptedString(this.applicationContext.get(), MobileShopPrefKey.CATEGORIES_TREE, "");
        if (decryptedString.equals("")) {
            return new ArrayList();
        }
        return GsonProvider.getGson().fromJson(decryptedString, CategoriesResponse.class).getCategories();
    }
}
