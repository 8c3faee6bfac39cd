/*
 * start refuses to overlap runs by means of a static flag and, unless forced, ServerTime's
 * freshness check. onHandleIntent runs syncProducts on the worker thread and resets the flag in
 * finally. syncProducts stores the products first, reports RESULT_FINISHED and starts
 * ResourceService, and only then asks for messages, so a failed message fetch does not undo the
 * product result.
 */
package de.rendavia.mticket.services.sync.manifest;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.timetable.ErrorResult;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.persistence.MessageTable;
import de.rendavia.mticket.product.TicketProductDao;
import de.rendavia.mticket.request.categories.CategoriesResponse;
import de.rendavia.mticket.services.BaseResultReceiver;
import de.rendavia.mticket.services.resources.ResourceService;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;

/**
 * The product sync: loads the active backend's category tree and products, stores the tree
 * (encrypted, MobileShopPrefKey.CATEGORIES_TREE) and the products (product table), starts the
 * resource update (ResourceService), then loads the in-app messages (message table). Results:
 * 1 products stored, 22 messages stored, 21 message download failed, -1 product sync failed
 * (status in the Bundle, see BaseResultReceiver).
 */
public class ManifestSyncService extends IntentService {
    public static final int RESULT_ERROR = -1;
    public static final int RESULT_FINISHED = 1;
    public static final int RESULT_MESSAGES_FAILED = 21;
    public static final int RESULT_MESSAGES_LOADED = 22;

    private static final String EXTRA_RECEIVER = "receiver";
    private static final String EXTRA_LANGUAGE = "language";

    /**
     * start sets this flag, not the service, so a second start made before the first intent is
     * handled is refused; it is cleared once syncProducts returns or throws.
     */
    private static volatile boolean running;

    public ManifestSyncService() {
        super("ManifestSyncService");
    }

    /**
     * Starts a sync unless one runs or, without forceDownload, the stored products are current.
     * Returns whether it started.
     */
    public static boolean start(Context context, ResultReceiver receiver, boolean forceDownload, String languageCode) {
        // forceDownload skips only the freshness check: a forced start while a sync runs still
        // returns false.
        if (running || (!forceDownload && !ServerTime.isManifestSyncNeeded(context))) {
            return false;
        }
        running = true;
        Intent intent = new Intent(context, ManifestSyncService.class)
                .putExtra(EXTRA_RECEIVER, receiver)
                .putExtra(EXTRA_LANGUAGE, languageCode);
        context.startService(intent);
        return true;
    }

    public static boolean isRunning(Context context) {
        // The context argument is unused; the answer is the static flag alone.
        return running;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        try {
            syncProducts(this, intent.getStringExtra(EXTRA_LANGUAGE), receiver);
        } finally {
            running = false;
        }
    }

    static void syncProducts(Context context, String languageCode, ResultReceiver receiver) {
        ErrorResult<JsonObject> result = new ProductSyncRequest(context, languageCode).execute();
        if (result.getData() == null) {
            LogCat.w("ManifestSyncService", "product sync failed: " + result.getResponse().getStatus());
            // On failure nothing stored is touched, so the previous products, tree and sync time
            // remain, and no messages are fetched.
            receiver.send(RESULT_ERROR, BaseResultReceiver.putStatus(new Bundle(), result.getResponse().getStatus()));
            return;
        }
        JsonObject answer = result.getData();
        CategoriesResponse categories = GsonProvider.getGson().fromJson(answer, CategoriesResponse.class);
        // A reply with no products key yields an empty list, and after the clear below that leaves
        // the product table empty.
        List<Product> products = answer.has("products")
                ? GsonProvider.getGson().<List<Product>>fromJson(answer.get("products"), new TypeToken<ArrayList<Product>>() {
                }.getType())
                : new ArrayList<Product>();

        TicketProductDao productDao = new TicketProductDao(context, DatabaseProvider.getInstance(context));
        productDao.clear();
        productDao.saveAll(products);
        MobileShopPrefs.putEncryptedString(context, MobileShopPrefKey.CATEGORIES_TREE,
                GsonProvider.getGson().toJson(categories, CategoriesResponse.class));
        // Written as "none" when the reply lacks anonymous_type, so a successful sync writes a
        // value in either case.
        MobileShopPrefs.putEncryptedString(context, MobileShopPrefKey.ANONYMOUS_TYPE,
                answer.has("anonymous_type") ? answer.get("anonymous_type").getAsString() : "none");
        // uptimeMillis counts from boot and restarts at zero after a reboot, so this stamp can
        // only be compared within one boot.
        MobileShopPrefs.putLong(context, MobileShopPrefKey.LAST_MANIFEST_SYNC, SystemClock.uptimeMillis());
        // Sent before the resource update and the message request, so the caller can use the new
        // products while those go on.
        receiver.send(RESULT_FINISHED, new Bundle());
        ResourceService.start(context);

        ErrorResult<MessageSyncRequest.Messages> messages = new MessageSyncRequest(context).execute();
        if (messages.getData() == null) {
            receiver.send(RESULT_MESSAGES_FAILED, BaseResultReceiver.putStatus(new Bundle(), messages.getResponse().getStatus()));
            // The product success was already sent, so this code only adds the message failure;
            // the message table keeps its old rows.
            return;
        }
        MessageTable messageTable = new MessageTable(context, DatabaseProvider.getInstance(context));
        // The table is cleared before saving, so a reply whose messages list is null leaves the
        // table empty rather than stale.
        messageTable.clear();
        if (messages.getData().messages != null) {
            messageTable.saveAll(messages.getData().messages);
        }
        receiver.send(RESULT_MESSAGES_LOADED, new Bundle());
    }
}
