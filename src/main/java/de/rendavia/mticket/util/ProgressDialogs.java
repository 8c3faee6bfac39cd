/*
 * Shows at most one waiting dialog per activity and closes it again; show and dismiss pair up
 * through a static map from activity to dialog.
 */
package de.rendavia.mticket.util;

import android.app.Activity;
import android.app.ProgressDialog;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import app.timetable.R;

/**
 * One modal progress dialog per activity: show() opens it (once), dismiss() closes it.
 */
public final class ProgressDialogs {
    /**
     * Weak keys and weak dialog references, so an entry never keeps a finished activity or its
     * dialog alive.
     */
    private static final WeakHashMap<Activity, WeakReference<ProgressDialog>> dialogs = new WeakHashMap<>();

    private ProgressDialogs() {
    }

    public static void show(Activity activity) {
        // An entry means a dialog was shown and not yet dismissed, so a repeat call opens no
        // second one.
        if (activity == null || activity.isFinishing() || dialogs.containsKey(activity)) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getText(R.string.tickeos_progress_wait));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        dialogs.put(activity, new WeakReference<>(dialog));
    }

    public static void dismiss(Activity activity) {
        // Removing first drops the entry even if the dialog was already collected or closed, so
        // the next show can open a new one.
        WeakReference<ProgressDialog> ref = dialogs.remove(activity);
        ProgressDialog dialog = ref != null ? ref.get() : null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
