/*
 * Provides the settings entry that shows the customer data screen for user/password or
 * authorization sessions. The entry needs no backend licence. The data fragment is opened with
 * showFragment, not replaceFragment, and its target is set to the option fragment.
 */
package de.rendavia.mticket.options.items;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.fragment.customerdata.CustomerDataFragment;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;

public class CustomerDataOptionItem extends BaseOptionItem {

    /**
     * This request code is 1, while the credentials and credit entries use 2, so the option
     * fragment can tell this child's results apart.
     */
    public static final int REQUEST_CODE_INFO_CHILD = 1;

    @Override
    public boolean isRequiredLicenceActive(final Backend backend) {
        return false;
    }

    @Override
    public boolean isVisible(MobileShopAuthType sessionAuthType) {
        return sessionAuthType == MobileShopAuthType.USER_PASSWORD || sessionAuthType == MobileShopAuthType.AUTHORIZATION;
    }

    @Override
    public void onAction(BaseOptionFragment optionFragment) {
        if (!(optionFragment.getActivity() instanceof TickeosActivity)) {
            throw new IllegalStateException("couldn't perform Action without TickeosActivity");
        }

        final TickeosActivity activity = (TickeosActivity) optionFragment.getActivity();
        final CustomerDataFragment fragment = new CustomerDataFragment();
        fragment.setTargetFragment(optionFragment, REQUEST_CODE_INFO_CHILD);
        // Unlike the sibling entries, this entry uses showFragment with only a tag.
        activity.getEosFragmentManager().showFragment(fragment, "CustomerDataFragment");
    }
}
