/*
 * An option item that opens the list of clients the T-Connect user has authorised. It is visible
 * only for a logged-in session of auth type TCONNECT. Its licence check returns false for any
 * backend. Its action needs a TickeosActivity, whose fragment manager shows the client list.
 */
package de.rendavia.mticket.options.items;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.fragment.tconnect.TConnectClientListFragment;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;
import de.rendavia.mticket.sharedprefs.MobileShopSession;

/**
 * Opens the list of clients the T-Connect user has authorised, where one can be revoked. Shown for T-Connect sessions.
 */
public class TConnectClientsOptionItem extends BaseOptionItem {

    @Override
    public boolean isRequiredLicenceActive(final Backend backend) {
        return false;
    }

    @Override
    public boolean isVisible(MobileShopAuthType sessionAuthType) {
        // Both conditions are needed; for example a logged-in session of another auth type, or a
        // TCONNECT type with no login, hides the item.
        return sessionAuthType == MobileShopAuthType.TCONNECT && MobileShopSession.isLoggedIn(getContext());
    }

    @Override
    public void onAction(BaseOptionFragment optionFragment) {
        // A detached fragment gives a null activity, which fails instanceof and leads to the
        // exception.
        if (!(optionFragment.getActivity() instanceof TickeosActivity)) {
            throw new IllegalStateException("couldn't perform Action without TickeosActivity");
        }
        final TickeosActivity activity = (TickeosActivity) optionFragment.getActivity();
        activity.getEosFragmentManager().showFragment(new TConnectClientListFragment(), "TConnectClientListFragment");
    }
}
