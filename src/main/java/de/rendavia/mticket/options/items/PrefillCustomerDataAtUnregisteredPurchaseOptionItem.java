/*
 * Provides the checkbox entry that controls whether customer data is prefilled for purchases
 * without registration. The entry is visible only while the session is not authenticated. The
 * state is the UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA preference, cached in mChecked
 * by update().
 */
package de.rendavia.mticket.options.items;

import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.sharedprefs.MobileShopSession;

public class PrefillCustomerDataAtUnregisteredPurchaseOptionItem extends BaseOptionItem {

    private static final String TAG = PrefillCustomerDataAtUnregisteredPurchaseOptionItem.class.getSimpleName();
    private boolean mChecked;

    @Override
    public boolean isRequiredLicenceActive(final Backend backend) {
        return false;
    }

    @Override
    public boolean isVisible(MobileShopAuthType sessionAuthType) {
        // Visibility ignores the auth type passed in and depends only on the stored session, so
        // the entry disappears once the user is authenticated.
        return !MobileShopSession.isAuthenticated(getContext());
    }

    @Override
    public void onAction(BaseOptionFragment optionFragment) {
        if (mChecked) {
            // Turning the option off stores false and also writes null to the encrypted field
            // store. Any data kept for prefilling is therefore dropped, not just hidden.
            MobileShopPrefs.putBoolean(getContext(), MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA, false);
            MobileShopPrefs.putEncryptedString(getContext(), MobileShopPrefKey.UNREGISTERED_CUSTOMER_FIELDS_FOR_PREFILL, null);
            optionFragment.refreshList();
        } else {
            // Turning the option on only sets the flag; the fields are stored elsewhere.
            MobileShopPrefs.putBoolean(getContext(), MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA, true);
            optionFragment.refreshList();
        }
    }

    @Override
    public void update() {
        // A missing preference counts as false, so the option starts unchecked.
        mChecked = MobileShopPrefs.getBoolean(getContext(), MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA, false);
    }

    @Override
    public int getCheckboxState() {
        return mChecked ? CHECK_CHECKED : CHECK_UNCHECKED;
    }
}
