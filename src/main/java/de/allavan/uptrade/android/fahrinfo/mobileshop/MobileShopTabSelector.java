/*
 * Binds a Context through ContextBase and keeps the drawer and a tab-selection callback given at
 * construction; it declares no methods of its own.
 */
package de.allavan.uptrade.android.fahrinfo.mobileshop;

import android.content.Context;

import app.timetable.ContextBase;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.TabSelectCallback;

/**
 * Context-bound helper holding the drawer and its tab selection callback.
 */
public final class MobileShopTabSelector extends ContextBase {
  private TabSelectCallback listener;

  private MobileShopDrawer owner;

  public MobileShopTabSelector(MobileShopDrawer owner, Context context, MainTabOpener l) {
    super(context);
    this.owner = owner;
    this.listener = l;
  }
}
