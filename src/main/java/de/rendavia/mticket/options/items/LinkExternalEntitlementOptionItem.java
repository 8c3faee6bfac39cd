/*
 * An option item that opens the screen for linking an external entitlement. Whether it is visible
 * depends only on whether the session is authenticated. Its licence check returns false for any
 * backend. Its action needs the hosting activity to be a TickeosActivity, because that activity's
 * fragment manager shows the new screen.
 */
package de.rendavia.mticket.options.items;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.fragment.linkexternal.LinkExternalEntitlementFragment;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;
import de.rendavia.mticket.sharedprefs.MobileShopSession;

/**
 * Opens the screen that links an external entitlement to the account. Shown to logged-in users.
 */
public class LinkExternalEntitlementOptionItem extends BaseOptionItem {

    @Override
    public boolean isRequiredLicenceActive(final Backend backend) {
        return false;
    }

    @Override
    public boolean isVisible(MobileShopAuthType sessionAuthType) {
        // Ignores the given auth type and asks the session directly whether the user is
        // authenticated.
        return MobileShopSession.isAuthenticated(getContext());
    }

    @Override
    public void onAction(BaseOptionFragment optionFragment) {
        // Runs when getActivity() is null, e.g. after the fragment has detached, because
        // instanceof is false for null, so the action throws instead of failing later.
        if (!(optionFragment.getActivity() instanceof TickeosActivity)) {
            throw new IllegalStateException("couldn't perform Action without TickeosActivity");
        }
        final TickeosActivity activity = (TickeosActivity) optionFragment.getActivity();
        activity.getEosFragmentManager().showFragment(new LinkExternalEntitlementFragment(), "LinkExternalEntitlementFragment");
    }
}
