/*
 * Provides the settings entry that opens the customer login credentials screen. The entry is
 * visible only for user/password or authorization sessions, and it is active only when the backend
 * enables credentials. The new fragment replaces the current one with its target set to the option
 * fragment.
 */
package de.rendavia.mticket.options.items;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.fragment.password.CustomerLoginCredentialsFragment;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;

public class CredentialsChangeOptionItem extends BaseOptionItem {

    /**
     * This request code is passed with setTargetFragment so that the option fragment can tell this
     * child's result apart.
     */
    public static final int REQUEST_CODE_INFO_CHILD = 2;

    @Override
    public boolean isVisible(MobileShopAuthType sessionAuthType) {
        return sessionAuthType == MobileShopAuthType.USER_PASSWORD || sessionAuthType == MobileShopAuthType.AUTHORIZATION;
    }

    @Override
    public boolean isRequiredLicenceActive(final Backend backend) {
        // The entry counts as licensed exactly when the backend reports that credentials are
        // enabled.
        return backend.isCredentialsEnabled();
    }

    @Override
    public void onAction(BaseOptionFragment optionFragment) {
        if (!(optionFragment.getActivity() instanceof TickeosActivity)) {
            throw new IllegalStateException("couldn't perform Action without TickeosActivity");
        }
        final TickeosActivity activity = (TickeosActivity) optionFragment.getActivity();
        final CustomerLoginCredentialsFragment fragment = new CustomerLoginCredentialsFragment();
        fragment.setTargetFragment(optionFragment, REQUEST_CODE_INFO_CHILD);
        // The true argument and the tag are passed on to replaceFragment together with the
        // fragment, which reports back to the option fragment through the target set above.
        activity.getEosFragmentManager().replaceFragment(fragment, null, true, "CustomerLoginCredentialsFragment");
    }
}
