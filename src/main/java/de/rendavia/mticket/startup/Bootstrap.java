package de.rendavia.mticket.startup;

import de.rendavia.mticket.logo.LogoManager;
import android.content.Context;

import de.rendavia.mticket.cache.CacheCleaner;

/**
 * Start-up steps of the library that need the application context and run once from
 * TickeosLibraryManager.init: context-free helpers get the context.
 */
public final class Bootstrap {

    private Bootstrap() {
    }

    public static void setup(Context appContext) {
        CacheCleaner.init(appContext);
        LogoManager.getInstance().init(appContext);
    }
}
