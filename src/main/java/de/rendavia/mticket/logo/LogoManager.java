package de.rendavia.mticket.logo;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import de.rendavia.mticket.ImageCallback;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.model.resource.ImageRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Logos of payment methods by name: read from the backend's resource bundle, else from the app's
 * drawables, and kept until the resources change. Listeners hear when the cache is dropped.
 */
public final class LogoManager implements ImageCallback {

    /**
     * A screen that shows logos.
     */
    public interface Listener {
        /** The cached logos were dropped (cacheCleared) after the resources changed. */
        void onLogoCacheChanged(boolean cacheCleared);

        /** A logo that was missing has been loaded. */
        void onRefresh();
    }

    private static LogoManager instance;

    private final Map<String, Drawable> cache = new HashMap<>();
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private Context context;

    public static synchronized LogoManager getInstance() {
        if (instance == null) {
            instance = new LogoManager();
        }
        return instance;
    }

    /**
     * Binds the manager to the app and to the resource service's updates.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        TickeosLibraryManager.addResourceListener(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * The logo with this name, or null when neither the resources nor the app have it.
     */
    public synchronized Drawable getDrawable(String name) {
        if (cache.containsKey(name)) {
            return cache.get(name);
        }
        Drawable drawable = null;
        InputStream in = TickeosLibraryManager.openResourceStream(context, name);
        if (in != null) {
            drawable = Drawable.createFromStream(in, name);
            try {
                in.close();
            } catch (IOException e) {
                LogCat.e("LogoManager", "IOException: " + e.getMessage());
            }
        }
        if (drawable == null) {
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (id != 0) {
                drawable = ContextCompat.getDrawable(context, id);
            }
        }
        cache.put(name, drawable);
        return drawable;
    }

    @Override
    public void onImageLoaded(ImageRequest request, File file) {
        boolean wasMissing;
        synchronized (this) {
            wasMissing = cache.containsKey(request.getKey()) && cache.get(request.getKey()) == null;
            if (wasMissing) {
                cache.remove(request.getKey());
            }
        }
        if (wasMissing) {
            for (Listener listener : listeners) {
                listener.onRefresh();
            }
        }
    }

    @Override
    public void onUpdateFinished(boolean success) {
        synchronized (this) {
            cache.clear();
        }
        for (Listener listener : listeners) {
            listener.onLogoCacheChanged(true);
        }
    }
}
