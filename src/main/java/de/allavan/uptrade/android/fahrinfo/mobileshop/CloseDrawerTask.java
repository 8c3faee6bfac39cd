/*
 * Runnable that closes every open drawer of the given DrawerLayout when run, so a close can be
 * posted with a delay.
 */
package de.allavan.uptrade.android.fahrinfo.mobileshop;

import androidx.drawerlayout.widget.DrawerLayout;

final class CloseDrawerTask implements Runnable {
  private DrawerLayout drawerLayout;

  CloseDrawerTask(DrawerLayout drawerLayout) {
    this.drawerLayout = drawerLayout;
  }

  @Override
  public final void run() {
    drawerLayout.closeDrawers();
  }
}
