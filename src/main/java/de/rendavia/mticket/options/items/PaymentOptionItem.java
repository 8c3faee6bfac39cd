/*
 * Provides the settings entry that shows the payment method list. The entry is visible only for
 * user/password or authorization sessions and is active only when the backend enables payment. A
 * TickeosActivity host is required.
 */
package de.rendavia.mticket.options.items;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.buyticket.payment.PaymentListFragment;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;

public class PaymentOptionItem extends BaseOptionItem {
    @Override
    public boolean isRequiredLicenceActive(final Backend backend) {
        // The licence state is taken straight from the backend's payment flag.
        return backend.isPaymentEnabled();
    }

    @Override
    public boolean isVisible(MobileShopAuthType sessionAuthType) {
        return sessionAuthType == MobileShopAuthType.USER_PASSWORD || sessionAuthType == MobileShopAuthType.AUTHORIZATION;
    }

    @Override
    public void onAction(BaseOptionFragment optionFragment) {
        if (!(optionFragment.getActivity() instanceof TickeosActivity)) {
            throw new IllegalStateException("couldn't perform action without TickeosActivity!");
        }

        final TickeosActivity activity = (TickeosActivity) optionFragment.getActivity();
        // The list fragment is built with true as its only constructor argument and is then shown
        // under a fixed tag.
        PaymentListFragment f = new PaymentListFragment(true);
        activity.getEosFragmentManager().showFragment(f, "PaymentListFragment");
    }
}
