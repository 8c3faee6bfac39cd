/*
 * Drawer toggle for the Mobile Shop drawer that re-applies the owning drawer's current tab
 * highlight whenever the drawer changes state. A drawer click moves the highlight to the clicked
 * item, so a later state change, such as the drawer closing, resets the highlight to the tab this
 * screen stands for.
 */
package de.allavan.uptrade.android.fahrinfo.mobileshop;

import android.app.Activity;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import de.allavan.uptrade.android.fahrinfo.activity.tabs.DrawerAdapter;
import de.allavan.uptrade.android.fahrinfo.rnv.R;

final class DrawerToggle extends ActionBarDrawerToggle {
  private MobileShopDrawer owner;
  private DrawerLayout drawerLayout;

  DrawerToggle(MobileShopDrawer owner, Activity activity, DrawerLayout drawer, DrawerLayout drawerLayout) {
    super(activity, drawer, 0, 0);
    this.owner = owner;
    this.drawerLayout = drawerLayout;
  }

  @Override
  public final void onDrawerStateChanged(int newState) {
    super.onDrawerStateChanged(newState);
    // The list is looked up again on each call; when the layout has no such list, nothing is
    // updated.
    ListView drawer = (ListView) drawerLayout.findViewById(R.id.drawer_listview);
    if (drawer != null) {
      MobileShopDrawer.updateSelection(
              (DrawerAdapter) drawer.getAdapter(), owner.selectedTabId);
    }
  }
}
