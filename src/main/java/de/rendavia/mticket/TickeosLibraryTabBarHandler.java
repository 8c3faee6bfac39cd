package de.rendavia.mticket;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Set by the host app (TickeosLibrary.setTabBarHandler) to give the shop's activity a tab bar: the
 * view that goes into the activity's tab bar container.
 */
public interface TickeosLibraryTabBarHandler {
    View getTabBarLayout(Context context, ViewGroup parent);
}
