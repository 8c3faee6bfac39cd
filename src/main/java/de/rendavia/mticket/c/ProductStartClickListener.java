package de.rendavia.mticket.c;

import android.app.Activity;
import android.content.DialogInterface;

import de.rendavia.mticket.buyticket.product.ProductIntentFactory;

/**
 * Dialog button that opens the app's system settings from the stored activity. Its result comes back to
 * that activity under requestCode.
 */
final class ProductStartClickListener implements DialogInterface.OnClickListener {

    final Activity activity;
    final int requestCode;

    ProductStartClickListener(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.startActivityForResult(ProductIntentFactory.createIntent(activity), requestCode);
    }
}
