package de.rendavia.mticket.util;

import android.os.AsyncTask;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.fragment.context.CartContextStorage;

/**
 * Switches the shop to another backend: the session and the cart of the old one are dropped, the
 * new one becomes active, and the activity starts again on it.
 */
public class BackendChangeTask extends AsyncTask<Backend, Void, Void> {
    private final TickeosActivity activity;

    public BackendChangeTask(TickeosActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Backend... backends) {
        BackendManager.clearSession();
        CartContextStorage.getInstance(activity).clearCart();
        BackendManager.setActiveBackend(activity, backends[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!activity.isFinishing()) {
            activity.recreate();
        }
    }
}
