/*
 * Opens the system Wi-Fi settings screen when the dialog button it is attached to is clicked,
 * starting the activity from the stored context.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Event listener to open wireless settings
 */
final class WifiSettingsListener implements DialogInterface.OnClickListener {

  final Context context;

  WifiSettingsListener(final Context context) {
    super();

    this.context = context;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    final Intent wifiSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
    context.startActivity(wifiSettings);
  }
}
