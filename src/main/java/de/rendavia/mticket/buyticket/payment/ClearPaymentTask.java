/*
 * Removes the stored quick-checkout default payment entry from the shop preferences on an
 * AsyncTask background thread, reaching the Context only through the weak reference given to the
 * constructor.
 */
package de.rendavia.mticket.buyticket.payment;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;

import java.lang.ref.WeakReference;

final class ClearPaymentTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<Context> contextRef;

    ClearPaymentTask(WeakReference<Context> contextRef) {
        this.contextRef = contextRef;
    }

    @Override
    protected final Void doInBackground(Void... strings) {
        MobileShopPrefs.remove(contextRef.get(),
                MobileShopPrefKey.DEFAULT_QUICK_CHECKOUT_PAYMENT_KEY);

        return null;
    }

}
