package de.rendavia.mticket.buyticket.product;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Intents the shop's permission dialogs start.
 */
public final class AppSettingsIntentFactory {

    private AppSettingsIntentFactory() {
    }

    /**
     * The system settings of this app, where the user grants the permission that was refused.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }
}
