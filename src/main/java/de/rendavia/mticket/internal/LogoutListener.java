/*
 * Registered by TickeosLibraryManager.init as a login listener. On logout it clears the confirmed
 * purchase from the session and resets the stored confirm-purchase checkbox to false; login needs
 * no action.
 */
package de.rendavia.mticket.internal;

import android.content.Context;

import de.rendavia.mticket.TickeosLibraryLoginEventListener;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.sharedprefs.MobileShopSession;

final class LogoutListener
        implements TickeosLibraryLoginEventListener {
    private final Context context;

    LogoutListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onUserLoggedOut() {
        MobileShopSession.clearConfirmedPurchase(this.context, true);
        MobileShopPrefs.putBoolean(this.context, MobileShopPrefKey.CHECKBOX_CONFIRM_PURCHASE, Boolean.valueOf(false));
    }

    @Override
    public final void onUserLoggedIn() {
    }
}
