/*
 * Tab-select callback that opens MainTabActivity for the given tab key with no visible transition.
 * It builds the start intent from the key, then starts the activity with an options bundle whose
 * custom animation uses resource id 0 for both enter and exit. When the context is an Activity, it
 * also overrides the pending transition with zeros.
 */
package de.allavan.uptrade.android.fahrinfo.mobileshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.ActivityOptionsCompat;

import de.allavan.uptrade.android.fahrinfo.activity.tabs.MainTabActivity;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.TabSelectCallback;

final class MainTabOpener implements TabSelectCallback {
  private final Context context;
  private MobileShopDrawer owner;

  public MainTabOpener(MobileShopDrawer owner, Context context) {
    this.owner = owner;
    this.context = context;
  }

  @Override
  public final void selectTag(String key) {
    Intent intent = MainTabActivity.buildStartIntent(key,
        null,
        true);
    // The options bundle is passed only on API 16 and above; older devices start the intent
    // plainly and rely on overridePendingTransition alone.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      context.startActivity(intent, ActivityOptionsCompat.makeCustomAnimation(context, 0, 0).toBundle());
    } else {
      context.startActivity(intent);
    }
    // Disable window animation
    if (context instanceof Activity) {
      ((Activity) context).overridePendingTransition(0, 0);
    }
  }
}
