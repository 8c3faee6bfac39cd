/*
 * Registered with MobileShopSession by TickeosLibraryManager.init, it forwards each login or
 * logout event to every listener in the manager's loginListeners set. The set is copy-on-write, so
 * a listener may add or remove listeners during the callback without disturbing the loop.
 */
package de.rendavia.mticket.internal;

import de.rendavia.mticket.TickeosLibraryLoginEventListener;
import de.rendavia.mticket.sharedprefs.OnSessionChangedListener;

import java.util.Iterator;

final class SessionListener
        implements OnSessionChangedListener {
    @Override
    public final void onUserLoggedOut() {
        Iterator iterator = TickeosLibraryManager.loginListeners.iterator();
        while (iterator.hasNext()) {
            TickeosLibraryLoginEventListener loginEventListener = (TickeosLibraryLoginEventListener) iterator.next();
            loginEventListener.onUserLoggedOut();
        }
    }

    @Override
    public final void onUserLoggedIn() {
        Iterator iterator = TickeosLibraryManager.loginListeners.iterator();
        while (iterator.hasNext()) {
            TickeosLibraryLoginEventListener loginEventListener = (TickeosLibraryLoginEventListener) iterator.next();
            loginEventListener.onUserLoggedIn();
        }
    }
}
