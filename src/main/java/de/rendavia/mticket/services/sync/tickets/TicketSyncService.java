/*
 * Runs one ticket sync on the IntentService worker thread. start() guards with the static running
 * flag and captures the backend key, and onHandleIntent runs syncTickets and clears the flag in
 * finally. syncTickets fetches the ticket list and deletes stored metas and tickets the server
 * dropped, or all stored ones on a re-download. It then stores the answer and the template
 * colours, records the sync time and uploads logs. The caller's ResultReceiver gets codes 2, 3, 5
 * and then 1 in that order, or only -1 when the list request returns no data.
 */
package de.rendavia.mticket.services.sync.tickets;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.timetable.ErrorResult;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.log.LogUploader;
import de.rendavia.mticket.model.ticket.TicketMetaResult;
import de.rendavia.mticket.services.BaseResultReceiver;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.ticket.storage.TicketMetaTable;
import de.rendavia.mticket.ticket.storage.TicketPeer;
import de.rendavia.mticket.ticket.storage.TicketStorageHelper;

/**
 * The ticket sync: loads the metas of the customer's tickets, stores them (ticket, ticket_meta),
 * removes the active backend's tickets the server no longer lists, sends the queued log events
 * (LogUploader) and reports: 2 meta download
 * started (count), 3 finished (purchase ids), 5 stopped (the tickets' templates are left to
 * TicketDownloadService), 1 sync finished ("changed"), -1 error (status in the Bundle).
 */
public class TicketSyncService extends IntentService {
    public static final int RESULT_ERROR = -1;
    public static final int RESULT_FINISHED = 1;
    public static final int RESULT_META_STARTED = 2;
    public static final int RESULT_META_FINISHED = 3;
    public static final int RESULT_META_STOPPED = 5;
    public static final String KEY_META_COUNT = "TicketSyncServicemeta_count";
    public static final String KEY_TICKET_LIST = "TicketSyncServicemeta_ticket_list";
    public static final String KEY_CHANGED = "changed";

    private static final String EXTRA_RECEIVER = "receiver";
    private static final String EXTRA_REDOWNLOAD = "redownload_metas";

    /**
     * Static so start() and isResultIgnored() see the one running sync across instances; volatile
     * because the worker thread clears it while other threads read it.
     */
    private static volatile boolean running;
    /**
     * Key of the backend active when start() ran, so results of a sync begun before a backend
     * switch can be recognised.
     */
    private static volatile String runningBackendKey;

    public TicketSyncService() {
        super("TicketSyncService");
    }

    /** Starts a sync unless one runs; returns whether it started. */
    public static boolean start(Context context, ResultReceiver receiver, boolean reDownloadMetas) {
        if (running) {
            return false;
        }
        // Set before startService, so a second start() while the intent is still queued returns
        // false instead of queueing another sync.
        running = true;
        runningBackendKey = BackendManager.getInstance().getKey();
        context.startService(new Intent(context, TicketSyncService.class)
                .putExtra(EXTRA_RECEIVER, receiver)
                .putExtra(EXTRA_REDOWNLOAD, reDownloadMetas));
        return true;
    }

    public static boolean isRunning(Context context) {
        return running;
    }

    /** True while the running sync belongs to another backend than the active one. */
    public static boolean isResultIgnored() {
        // Example: a sync starts under key A and the user switches to B while it runs, so this
        // returns true; once running is cleared it returns false whatever the keys.
        return running && !BackendManager.getInstance().getKey().equals(runningBackendKey);
    }

    /** Where the colours of the ticket templates (sent with a sync as "template_colors") are kept. */
    public static File getTicketTemplateColorFile(Context context) {
        return new File(context.getFilesDir(), "ticket_template_colors");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            syncTickets(this, intent.getBooleanExtra(EXTRA_REDOWNLOAD, false),
                    (ResultReceiver) intent.getParcelableExtra(EXTRA_RECEIVER));
        } finally {
            // Cleared in finally so an exception in syncTickets does not leave start() refusing
            // every later call.
            running = false;
        }
    }

    /** Keeps the answer's "template_colors" (Base64 of the encrypted colour file) as sent. */
    private static void storeTemplateColors(Context context, String body) {
        JsonObject answer = JsonParser.parseString(body).getAsJsonObject();
        // Without the key the earlier colour file is left as it was.
        if (!answer.has("template_colors")) {
            return;
        }
        // The decoded bytes replace the file's whole content; a write failure is only logged and
        // the sync still completes.
        byte[] colors = Base64.decode(answer.get("template_colors").getAsString(), Base64.DEFAULT);
        try (FileOutputStream out = new FileOutputStream(getTicketTemplateColorFile(context))) {
            out.write(colors);
        } catch (IOException e) {
            LogCat.w("TicketSyncService", "template colours not stored: " + e);
        }
    }

    static void syncTickets(Context context, boolean reDownloadMetas, ResultReceiver receiver) {
        ErrorResult<TicketMetaResult> result = new TicketListRequest(context, null).execute();
        // No data means the request failed: running is cleared and only RESULT_ERROR is sent, with
        // the response status, none of the meta codes.
        if (result.getData() == null) {
            running = false;
            receiver.send(RESULT_ERROR, BaseResultReceiver.putStatus(new Bundle(), result.getResponse().getStatus()));
            return;
        }
        String backendKey = BackendManager.getInstance().getKey();
        DatabaseProvider provider = DatabaseProvider.getInstance(context);
        TicketMetaTable metaTable = new TicketMetaTable(context, provider);
        TicketPeer ticketPeer = new TicketPeer(context, provider);
        List<String> before = metaTable.getPurchaseIdsByBackend(backendKey);
        List<String> received = result.getData().getTicketIds();

        Bundle started = new Bundle();
        started.putInt(KEY_META_COUNT, received.size());
        receiver.send(RESULT_META_STARTED, started);

        // With reDownloadMetas, gone starts as every stored id; otherwise it starts empty, and the
        // loop adds stored ids the server no longer lists, skipping duplicates. Example: before
        // [A,B,C] and received [B,C,D] give gone [A], or [A,B,C] on a re-download.
        List<String> gone = new ArrayList<>(reDownloadMetas ? before : new ArrayList<String>());
        for (String purchaseId : before) {
            if (!received.contains(purchaseId) && !gone.contains(purchaseId)) {
                gone.add(purchaseId);
            }
        }
        // Both deletes are limited to backendKey, and they run before storeTickets so
        // re-downloaded tickets are written fresh.
        metaTable.deleteByPurchaseIds(gone, backendKey);
        ticketPeer.deleteByPurchaseIds(gone, backendKey);
        TicketStorageHelper.storeTickets(context, result.getData().getTicketMap());
        storeTemplateColors(context, result.getResponse().getBody());
        // uptimeMillis counts from boot, so this value only compares with uptime readings taken
        // since the same boot.
        MobileShopPrefs.putLong(context, MobileShopPrefKey.LAST_TICKET_SYNC, SystemClock.uptimeMillis());

        Bundle finished = new Bundle();
        finished.putStringArrayList(KEY_TICKET_LIST, new ArrayList<>(received));
        receiver.send(RESULT_META_FINISHED, finished);
        receiver.send(RESULT_META_STOPPED, new Bundle());

        Bundle done = new Bundle();
        // Compares the id sets, ignoring order and duplicates: before [A,B] and received [B,A]
        // give false, and received [A] gives true; a re-download with the same ids also reports
        // false.
        done.putBoolean(KEY_CHANGED, !new HashSet<>(before).equals(new HashSet<>(received)));
        LogUploader.upload(context);
        // Cleared before RESULT_FINISHED so a receiver that starts a new sync on this code is not
        // refused.
        running = false;
        receiver.send(RESULT_FINISHED, done);
    }
}
