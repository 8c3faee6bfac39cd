/*
 * Writes a payment id, encrypted, under the quick-checkout default payment key on an AsyncTask
 * background thread, taking the Context from a weak reference.
 */
package de.rendavia.mticket.buyticket.payment;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;

import java.lang.ref.WeakReference;

final class SavePaymentTask extends AsyncTask<String, Void, Void> {

    private WeakReference<Context> contextRef;

    @Override
    protected final Void doInBackground(String... strings) {
        // Only the first execute argument is stored; calling execute with no argument throws
        // ArrayIndexOutOfBoundsException.
        MobileShopPrefs.putEncryptedString(contextRef.get(),
                MobileShopPrefKey.DEFAULT_QUICK_CHECKOUT_PAYMENT_KEY, strings[0]);

        return null;
    }

    SavePaymentTask(WeakReference<Context> contextRef) {
        this.contextRef = contextRef;
    }

}
