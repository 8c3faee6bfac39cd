package de.rendavia.mticket;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Set by the host app (TickeosLibrary.setNavigationDrawerHandler) to give the shop's activity a
 * navigation drawer: its content view and the toggle that drives it.
 */
public interface TickeosLibraryNavigationDrawerHandler {
    View getNavigationDrawerLayout(Context context, ViewGroup parent, DrawerLayout drawerLayout);

    ActionBarDrawerToggle getActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout);
}
