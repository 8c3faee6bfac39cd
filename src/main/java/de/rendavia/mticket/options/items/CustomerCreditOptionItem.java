/*
 * Provides the settings entry that opens the customer credit screen. Unlike the other account
 * entries, its visibility ignores the auth type and depends only on whether the stored session is
 * authenticated. The entry needs no backend licence.
 */
package de.rendavia.mticket.options.items;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.fragment.customercredit.CustomerCreditFragment;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;
import de.rendavia.mticket.sharedprefs.MobileShopSession;

public class CustomerCreditOptionItem extends BaseOptionItem {

    /**
     * This code is handed to the credit fragment as its target request code; it has the same value
     * as the credentials entry's code.
     */
    public static final int REQUEST_CODE_INFO_CHILD = 2;

    @Override
    public boolean isRequiredLicenceActive(final Backend backend) {
        return false;
    }

    @Override
    public boolean isVisible(MobileShopAuthType sessionAuthType) {
        // The check reads the session through getContext(), so setContext must have been called
        // before visibility is checked.
        return MobileShopSession.isAuthenticated(getContext());
    }

    @Override
    public void onAction(BaseOptionFragment optionFragment) {
        if (!(optionFragment.getActivity() instanceof TickeosActivity)) {
            throw new IllegalStateException("couldn't perform Action without TickeosActivity");
        }
        final TickeosActivity activity = (TickeosActivity) optionFragment.getActivity();
        CustomerCreditFragment fragment = new CustomerCreditFragment();
        // The target fragment lets the credit screen return its result to the option fragment that
        // opened it.
        fragment.setTargetFragment(optionFragment, REQUEST_CODE_INFO_CHILD);
        activity.getEosFragmentManager().replaceFragment(fragment, null, true, "CustomerCreditFragment");
    }
}
