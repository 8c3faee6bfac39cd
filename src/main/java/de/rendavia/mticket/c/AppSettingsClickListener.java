package de.rendavia.mticket.c;

import android.app.Activity;
import android.content.DialogInterface;

import de.rendavia.mticket.buyticket.product.AppSettingsIntentFactory;

/**
 * Dialog button that opens the app's system settings from the stored activity. Its result comes back to
 * that activity under requestCode.
 */
final class AppSettingsClickListener implements DialogInterface.OnClickListener {

    final Activity activity;
    final int requestCode;

    AppSettingsClickListener(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.startActivityForResult(AppSettingsIntentFactory.createIntent(activity), requestCode);
    }
}
