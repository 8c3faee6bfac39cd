package app.timetable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.allavan.uptrade.android.core.EosApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The resource bundle on the device (icons, texts, adjustment schemas, feature flags) and its
 * loading: from the device, or from the resource server (ManifestLoader), first the manifest, then
 * every file it lists that is missing or changed. A downloaded manifest replaces the device's only
 * once all its files are there.
 */
public class ResourceCache {

    private static final String TAG = ResourceCache.class.getSimpleName();
    static final String BUNDLE_DIR = "bundle/";
    static final String UPDATE_PATH = "/resources/files/";
    static final String DOWNLOAD_PATH = "/resources/manifest";
    static final String FEATURES_FILE = "features.json";

    private static ResourceCache instance;

    private final Context context;
    private final FileStorage storage;
    private Manifest manifest;
    private Manifest pending;
    private JsonObject features;
    private boolean loading;
    private boolean predownload;
    private ManifestCallback callback;
    private LoadTask downloadTask;
    private final List<RefreshListener> refreshListeners = new ArrayList<>();

    public static synchronized ResourceCache getInstance() {
        if (instance == null) {
            instance = new ResourceCache(EosApplication.getInstance());
        }
        return instance;
    }

    private ResourceCache(Context context) {
        this.context = context.getApplicationContext();
        this.storage = new FileStorage(this.context);
        // the device's bundle is read at once, so that its feature flags hold from the first call
        readStored(new ManifestLoader(storage, null));
    }

    private boolean readStored(ManifestLoader loader) {
        Manifest stored = loader.loadManifest(getManifestFile());
        if (stored != null && isComplete(stored)) {
            setManifest(stored);
        }
        return isOffline();
    }

    private String getIdentifier() {
        return DefaultConfig.getProfileName();
    }

    private int getDensity() {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    private String getManifestFile() {
        return ManifestLoader.buildManifestFileName(getIdentifier(), getDensity());
    }

    /**
     * The resource hosts: the preference KEY_RESOURCE_HOSTS (comma-separated) when set, else the
     * build's.
     */
    private static String[] getHosts() {
        Object hosts = AppPreferences.getInstance().get(AppPreferences.KEY_RESOURCE_HOSTS);
        return hosts instanceof String ? ((String) hosts).split(",") : ServiceConfig.HOSTS;
    }

    /**
     * True while a complete bundle is on the device, so the app can work without the server.
     */
    public final synchronized boolean isOffline() {
        return manifest != null;
    }

    /**
     * True while no complete bundle is known: the manifest has to be fetched before the files.
     */
    public final synchronized boolean needsPredownload() {
        return manifest == null;
    }

    /**
     * With true the next load reads the device's bundle; with false it downloads.
     */
    public final void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * With true the next download fetches only the manifest.
     */
    public final void setPredownload(boolean predownload) {
        this.predownload = predownload;
    }

    public final void setCallback(ManifestCallback callback) {
        this.callback = callback;
    }

    public final void registerRefreshListener(RefreshListener listener) {
        refreshListeners.add(listener);
    }

    public final AsyncTask<?, ?, ?> load() {
        LoadTask task = new LoadTask(loading, predownload);
        if (!loading) {
            downloadTask = task;
        }
        return TaskExecutor.execute(task);
    }

    public final boolean isDownloading() {
        return downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED
                && !downloadTask.isCancelled();
    }

    public final void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    /**
     * The bytes of the bundle that a download brings (of the newest manifest known).
     */
    public final synchronized int getManifestSize() {
        Manifest newest = pending != null ? pending : manifest;
        return newest == null ? 0 : newest.getSize();
    }

    public final synchronized String getManifestVersion() {
        return manifest == null ? null : manifest.getVersion();
    }

    private synchronized Manifest.Entry find(String name) throws ResourceException {
        Manifest.Entry entry = manifest == null ? null : manifest.find(name);
        if (entry == null) {
            throw new ResourceException("not in the resource bundle: " + name);
        }
        return entry;
    }

    /**
     * The text of a bundle file, e.g. an SVG icon or a schema.
     */
    public final String getText(String name) throws ResourceException {
        Manifest.Entry entry = find(name);
        try {
            return storage.readString(BUNDLE_DIR + entry.getPath());
        } catch (StorageException e) {
            throw new ResourceException("cannot read " + name, e);
        }
    }

    /**
     * The picture of a bundle file, or null when the bundle has none of that name.
     */
    public final Bitmap getBitmap(String name) {
        try {
            return BitmapFactory.decodeFile(storage.resolvePath(BUNDLE_DIR + find(name).getPath()));
        } catch (ResourceException e) {
            return null;
        }
    }

    /**
     * A feature flag of the bundle's features.json; false when not set.
     */
    public final synchronized boolean isFeatureEnabled(String feature) {
        JsonElement value = features == null ? null : features.get(feature);
        return value != null && value.isJsonPrimitive() && value.getAsBoolean();
    }

    private synchronized void setManifest(Manifest manifest) {
        this.manifest = manifest;
        this.features = null;
        try {
            features = JsonConverter.getConverter().fromJson(getText(FEATURES_FILE), JsonObject.class);
        } catch (Exception e) {
            // a bundle without feature flags enables none
        }
    }

    private boolean isComplete(Manifest candidate) {
        for (Manifest.Entry entry : candidate.getFiles()) {
            if (!storage.matchesDigest(BUNDLE_DIR + entry.getPath(), entry.getSha1())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the device's bundle, or downloads.
     */
    private final class LoadTask extends AsyncTask<Void, Integer, Boolean> {

        private final boolean local;
        private final boolean manifestOnly;

        LoadTask(boolean local, boolean manifestOnly) {
            this.local = local;
            this.manifestOnly = manifestOnly;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String manifestFile = getManifestFile();
            String pendingFile = manifestFile + ".new";
            ManifestRequest request = new ManifestRequest(context, getHosts(), UPDATE_PATH, DOWNLOAD_PATH);
            ManifestLoader loader = new ManifestLoader(storage, request);
            if (local) {
                return readStored(loader);
            }
            Manifest downloaded = loader.download(manifestFile, pendingFile, getIdentifier(), getDensity());
            if (downloaded == null) {
                downloaded = loader.getException() == null ? loader.loadManifest(pendingFile) : null;
                if (downloaded == null) {
                    // not modified (the device's manifest is current) or failed
                    return loader.getException() == null && isOffline();
                }
            }
            synchronized (ResourceCache.this) {
                pending = downloaded;
            }
            if (manifestOnly) {
                return true;
            }
            String name = manifestFile.substring(0, manifestFile.length() - ".manifest".length());
            int total = downloaded.getSize();
            int done = 0;
            for (Manifest.Entry entry : downloaded.getFiles()) {
                if (isCancelled()) {
                    return false;
                }
                String path = BUNDLE_DIR + entry.getPath();
                if (storage.invalidateIfChanged(path, entry.getSha1())) {
                    try {
                        request.fetchFile(name, entry.getPath());
                        InputStream in = request.getResponseStream();
                        try {
                            if (request.getResponseCode() != 200 || in == null) {
                                return false;
                            }
                            storage.writeFile(path, in);
                        } finally {
                            IoUtils.closeQuietly(in);
                        }
                    } catch (RequestException | StorageException e) {
                        Logger.error(TAG, e);
                        return false;
                    }
                }
                done += entry.getSize();
                publishProgress(done, total);
            }
            if (!isComplete(downloaded) || !storage.rename(pendingFile, manifestFile)) {
                return false;
            }
            synchronized (ResourceCache.this) {
                pending = null;
            }
            setManifest(downloaded);
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (callback != null) {
                callback.onProgress(values);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!local && !manifestOnly && result) {
                for (RefreshListener listener : new ArrayList<>(refreshListeners)) {
                    listener.onRefresh();
                }
            }
            if (callback != null) {
                callback.onFinished(result);
            }
        }
    }
}
