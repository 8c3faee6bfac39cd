package de.rendavia.mticket.cache;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import java.io.File;
import java.util.Collections;

import app.timetable.R;

/**
 * Keeps the library's cache directory small and its app shortcuts ("product list", "my tickets")
 * in the state the host asked for. Bootstrap.setup hands it the application context.
 */
public final class CacheCleaner {
    /** Cached files older than this are removed by clean(). */
    private static final long MAX_AGE_MILLIS = 7L * 24 * 60 * 60 * 1000;
    private static final String SHORTCUT_PRODUCTS = "tickeos_products";
    private static final String SHORTCUT_TICKETS = "tickeos_tickets";

    private static Context context;

    private CacheCleaner() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** Removes cached files that were not touched for a week. */
    public static void clean() {
        if (context != null) {
            delete(context.getCacheDir(), System.currentTimeMillis() - MAX_AGE_MILLIS);
        }
    }

    /** Removes every cached file (the user signed out). */
    public static void clearCache() {
        if (context != null) {
            delete(context.getCacheDir(), Long.MAX_VALUE);
        }
    }

    private static void delete(File dir, long olderThan) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                delete(file, olderThan);
            } else if (file.lastModified() < olderThan) {
                file.delete();
            }
        }
    }

    public static void setProductListShortcutActive(boolean active) {
        setShortcut(SHORTCUT_PRODUCTS, "SHOW_PRODCUT_LIST_SCREEN", R.string.tickeos_shortcut_products, active);
    }

    public static void setMyTicketShortcutActive(boolean active) {
        setShortcut(SHORTCUT_TICKETS, "SHOW_TICKET_LIST_SCREEN", R.string.tickeos_shortcut_tickets, active);
    }

    /**
     * Publishes or removes a dynamic shortcut that opens TickeosActivity with the named
     * TickeosLibrary.LibraryAction in the extra "de.rendavia.mticket.TickeosLibrary.SHORTCUT_ACTION".
     */
    private static void setShortcut(String id, String action, int label, boolean active) {
        if (context == null) {
            return;
        }
        if (!active) {
            ShortcutManagerCompat.removeDynamicShortcuts(context, Collections.singletonList(id));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setClassName(context, "de.rendavia.mticket.TickeosActivity")
                .putExtra("de.rendavia.mticket.TickeosLibrary.SHORTCUT_ACTION", action);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(context.getString(label))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.pushDynamicShortcut(context, shortcut);
    }
}
