/*
 * start raises a static busy flag and queues an intent. onHandleIntent runs update on the
 * IntentService worker thread and lowers the flag in finally, even when update throws. update
 * compares the listed hash with the one stored in the resource table under the active backend's
 * key, so an unchanged list costs one request. Stored files are found by path alone through
 * FileUtils.
 */
package de.rendavia.mticket.services.resources;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.timetable.ErrorResult;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.resource.ImageRequest;
import de.rendavia.mticket.resourcedb.ResourceTable;

/**
 * Brings the active backend's resource files up to date: when the listed hash changed, every file
 * not yet stored is downloaded (ACTION_FILE_LOADED per file) and the list is kept in the resource
 * table; ACTION_FINISHED tells whether all went well. Started after each product sync.
 */
public class ResourceService extends IntentService {
    public static final String ACTION_FINISHED = "de.rendavia.mticket.resources.FINISHED";
    public static final String ACTION_FILE_LOADED = "de.rendavia.mticket.resources.FILE_LOADED";
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_PATH = "path";
    public static final String RESULT_RESOURCE = "resource";

    /**
     * Raised in start, before the service runs, so isWorking is already true while the intent
     * waits in the queue. It is volatile because the worker thread writes it and other threads
     * read it.
     */
    private static volatile boolean working;

    public ResourceService() {
        super("ResourceService");
    }

    public static void start(Context context) {
        working = true;
        context.startService(new Intent(context, ResourceService.class));
    }

    public static boolean isWorking() {
        return working;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            update(this);
        } finally {
            working = false;
        }
    }

    static void update(Context context) {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        ErrorResult<ResourceRequest.ResourceList> result = new ResourceRequest(context).execute();
        boolean success = result.getData() != null;
        if (success) {
            ResourceTable table = new ResourceTable(context, DatabaseProvider.getInstance(context),
                    BackendManager.getInstance().getKey());
            ResourceRequest.ResourceList list = result.getData();
            if (list.hash == null || !list.hash.equals(table.getHash())) {
                String dir = ResourceTable.getStorageDir(context);
                for (ImageRequest resource : list.resources) {
                    File file = new File(FileUtils.getPathForSha1(dir, resource.getHash()));
                    // A file already on disk is not fetched again but is still announced below. A
                    // failed download sets success to false and is not broadcast; the loop goes on
                    // with the remaining resources.
                    if (!file.exists() && !download(resource.getUrl(), file)) {
                        success = false;
                        continue;
                    }
                    broadcasts.sendBroadcast(new Intent(ACTION_FILE_LOADED)
                            .putExtra(RESULT_PATH, file.getPath())
                            .putExtra(RESULT_RESOURCE, resource));
                }
                table.replaceList(list.resources);
                if (success) {
                    // On failure the old hash stays, so the comparison above stays unequal; the
                    // next run walks the list again and fetches only the files still missing.
                    table.setHash(list.hash);
                }
            }
        }
        // Sent after a failed list request (success false), after a matching hash (success true,
        // nothing loaded) and after a walk.
        broadcasts.sendBroadcast(new Intent(ACTION_FINISHED).putExtra(RESULT_SUCCESS, success));
    }

    private static boolean download(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // The two-character hash directory may not exist yet; if mkdirs fails, the
            // FileOutputStream below throws an IOException.
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            LogCat.w("ResourceService", "download of " + url + " failed: " + e);
            // A partly written file is removed because a later run checks only file.exists and
            // would otherwise take it as complete.
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
