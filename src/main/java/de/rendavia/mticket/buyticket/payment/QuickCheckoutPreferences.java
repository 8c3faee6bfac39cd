/*
 * Implements PaymentStore on the shop preferences: the default payment id is read and decrypted on
 * the calling thread, while saving and clearing run as background tasks that share one weak
 * Context reference.
 */
package de.rendavia.mticket.buyticket.payment;

import android.content.Context;

import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;

import java.lang.ref.WeakReference;

public final class QuickCheckoutPreferences implements PaymentStore {

    private WeakReference<Context> contextRef;

    public QuickCheckoutPreferences(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public final String getDefaultPayment() {
        // An empty string is returned when no id has been stored.
        return MobileShopPrefs.getDecryptedString(contextRef.get(),
                MobileShopPrefKey.DEFAULT_QUICK_CHECKOUT_PAYMENT_KEY, "");
    }

    @Override
    public final void setDefaultPayment(String paymentId) {
        // Returns before the write finishes, so an immediate getDefaultPayment may still see the
        // old value.
        new SavePaymentTask(contextRef).execute(paymentId);
    }

    @Override
    public final void clearDefaultPayment() {
        new ClearPaymentTask(contextRef).execute();
    }

}
