package app.timetable;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The reports screen's view of the report store: the pages loaded so far, and the update from the
 * report folder that may be running. Listeners hear of both on the main thread.
 */
public class UpdateCache implements UpdateListener {

    static final String TAG = UpdateCache.class.getSimpleName();
    static final int PAGE_SIZE = 20;

    private static UpdateCache instance;

    final List<UpdateListener> listeners = new ArrayList<>();
    PageLoadTask pendingPageTask;
    UpdateTask updateTask;
    /** What the last update that failed failed with; UpdateTask sets it before telling the listeners. */
    Throwable failure;
    private final TreeMap<Integer, List<ReportItem>> pages = new TreeMap<>();

    public static synchronized UpdateCache getInstance() {
        if (instance == null) {
            instance = new UpdateCache();
            instance.listeners.add(instance);
        }
        return instance;
    }

    public static synchronized boolean isUpdating() {
        return instance != null && instance.updateTask != null;
    }

    public final void addListener(UpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(UpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Shows what the store holds (page 0 when nothing is loaded) and asks the folder for news,
     * unless an update runs already.
     */
    @SuppressWarnings("unchecked")
    public final void load() {
        if (pages.isEmpty() && pendingPageTask == null) {
            loadPageInBackground(0);
        }
        if (updateTask == null) {
            updateTask = new UpdateTask(this);
            updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Loads the pages again from page 0 and asks for news.
     */
    public final void refresh() {
        loadPageInBackground(0);
        if (updateTask == null) {
            updateTask = new UpdateTask(this);
            updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Forgets the loaded pages and stops the running loads.
     */
    public final void reset() {
        pages.clear();
        if (pendingPageTask != null) {
            pendingPageTask.cancel(false);
            pendingPageTask = null;
        }
        if (updateTask != null) {
            updateTask.cancel(false);
            updateTask = null;
        }
    }

    @SuppressWarnings("unchecked")
    private void loadPageInBackground(int pageIndex) {
        pendingPageTask = new PageLoadTask(this, pageIndex);
        pendingPageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads a page of the stored reports, newest first (off the main thread).
     */
    final List<ReportItem> loadPage(int pageIndex) {
        List<ReportItem> all = ReportStore.getInstance().getAll();
        int from = Math.min(pageIndex * PAGE_SIZE, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + PAGE_SIZE, all.size())));
    }

    final void storePage(int pageIndex, List<ReportItem> page) {
        pages.put(pageIndex, page);
    }

    /**
     * Writes what the pages show to the device.
     */
    final void saveCache() {
        ReportStore.getInstance().close();
    }

    /**
     * The reports of all loaded pages in order.
     */
    public final List<ReportItem> getItems() {
        List<ReportItem> items = new ArrayList<>();
        for (List<ReportItem> page : pages.values()) {
            items.addAll(page);
        }
        return items;
    }

    /**
     * News arrived: the pages are read again.
     */
    @Override
    public final void onUpdateLoaded(UpdateStats stats) {
        pages.clear();
        loadPageInBackground(0);
    }

    @Override
    public final void onPageLoaded(int pageIndex) {
    }

    @Override
    public final void onUpdateFailed() {
    }
}
