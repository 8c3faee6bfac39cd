package de.rendavia.mticket.common;

import android.app.Activity;

import de.rendavia.mticket.backend.BackendManager;

/**
 * Runs first in every shop activity's onCreate: the backend list and the active backend are
 * loaded before the activity chooses its layout and screens from them.
 */
public final class ActivityInitializer {
    private ActivityInitializer() {
    }

    public static void initialize(Activity activity) {
        BackendManager.init(activity.getApplicationContext());
    }
}
