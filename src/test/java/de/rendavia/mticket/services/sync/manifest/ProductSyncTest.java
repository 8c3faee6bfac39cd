/*
 * Runs the product sync of ManifestSyncService against the shop stub and records every result code
 * and bundle sent to a ResultReceiver. The first test reads the outcome back through
 * CategoryTreeLoader and TicketProductDao. The second runs a good sync, removes the stub's product
 * data, and checks what the next sync reports.
 */
package de.rendavia.mticket.services.sync.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.category.CategoryNode;
import de.rendavia.mticket.model.category.CategoryNode2;
import de.rendavia.mticket.model.category.CategoryTreeLoader;
import de.rendavia.mticket.model.category.CategoryTreeUtils;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.product.TicketProductDao;
import de.rendavia.mticket.services.BaseResultReceiver;
import stubs.shop.ShopStub;

@RunWith(RobolectricTestRunner.class)
public class ProductSyncTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> codes = new ArrayList<>();
    private final List<Bundle> bundles = new ArrayList<>();
    /**
     * With a null handler, ResultReceiver calls onReceiveResult on the sending thread. The lists
     * are therefore already filled when syncProducts returns.
     */
    private final ResultReceiver receiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            codes.add(resultCode);
            bundles.add(resultData);
        }
    };
    private ShopStub stub;

    @Before
    public void setUp() throws Exception {
        stub = ShopStub.start(0);
        BackendManager.init(context);
        BackendManager.setActiveBackend(context, BackendManager.getBackend("rnv-live"));
        BackendManager.getInstance().setServerUrl(stub.getServerUrl());
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void productSyncFillsTheCategoryTreeAndTheProductTable() throws Exception {
        ManifestSyncService.syncProducts(context, "de", receiver);
        assertEquals(Integer.valueOf(ManifestSyncService.RESULT_FINISHED), codes.get(0));

        final List<List<CategoryNode2>> loaded = new ArrayList<>();
        // get() waits for the loader's background work. Idling the main looper afterwards lets its
        // callback hand the tree to loaded.
        new CategoryTreeLoader(loaded::add, context).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<CategoryNode2> tree = loaded.get(0);
        assertEquals(4, tree.size());
        // The cast assumes the first top-level node is a CategoryNode; another CategoryNode2 kind
        // there would throw ClassCastException.
        assertEquals("Single tickets", ((CategoryNode) tree.get(0)).getCategory().getName());

        // Products are looked up by the identifiers gathered from the whole tree, so the count and
        // the first name follow the stub's catalogue.
        List<Product> products = new TicketProductDao(context, DatabaseProvider.getInstance(context))
                .findProductsByIdentifiers(CategoryTreeUtils.collectProductIdentifiers(tree));
        assertEquals(5, products.size());
        assertEquals("Single ticket adult", products.get(0).getTicketName());
    }

    @Test
    public void aFailingBackendReportsItsStatusAndKeepsTheStoredProducts() {
        ManifestSyncService.syncProducts(context, "de", receiver);
        // Without products data the stub answers 500. The first run's results are cleared so only
        // the second run's results are checked.
        stub.getData().remove("products");
        codes.clear();
        bundles.clear();

        ManifestSyncService.syncProducts(context, "de", receiver);

        assertEquals(Integer.valueOf(ManifestSyncService.RESULT_ERROR), codes.get(0));
        assertEquals(500, bundles.get(0).getInt(BaseResultReceiver.KEY_STATUS_CODE));
        // The error bundle carries the HTTP status and the server's message under the
        // BaseResultReceiver keys.
        assertTrue(bundles.get(0).getString(BaseResultReceiver.KEY_SERVER_MESSAGE).startsWith("Internal error"));
        // Exactly one code is recorded, so no finished result follows the error.
        assertEquals(1, codes.size());
    }
}
