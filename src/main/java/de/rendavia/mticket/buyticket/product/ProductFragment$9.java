/*
 * Dialog listener that, when clicked, stores false for the SHOW_VALIDITY_HINT preference through
 * the application context.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.DialogInterface;

import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;

final class ProductFragment$9 implements DialogInterface.OnClickListener {
    final ProductFragment fragment;

    ProductFragment$9(ProductFragment productFragment) {
        this.fragment = productFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // getActivity() returns null once the fragment is detached, and then nothing is stored.
        if (this.fragment.getActivity() != null) {
            MobileShopPrefs.putBoolean(this.fragment.getActivity().getApplicationContext(), MobileShopPrefKey.SHOW_VALIDITY_HINT, Boolean.FALSE);
        }
    }
}
