/*
 * Supplies the ticket library with the navigation drawer view and its action bar toggle, filled
 * with every tab from TabRegistry. Each inflated drawer gets a DrawerAdapter highlighting
 * selectedTabId and sends clicks back here. A click moves the highlight to the item, closes the
 * drawer 50 ms later and opens the item's tab through MainTabOpener, unless it is the current tab.
 * The instance registers with ResourceCache at construction. Later refreshes rebuild the items of
 * every inflated drawer that is still alive, tracked through weak references that are pruned on
 * each new inflation.
 */
package de.allavan.uptrade.android.fahrinfo.mobileshop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import app.timetable.RefreshListener;
import app.timetable.ResourceCache;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.DrawerAdapter;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.TabItem;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.TabRegistry;
import de.allavan.uptrade.android.fahrinfo.rnv.R;
import de.rendavia.mticket.TickeosLibraryNavigationDrawerHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class MobileShopDrawer implements
        AdapterView.OnItemClickListener, TickeosLibraryNavigationDrawerHandler, RefreshListener {
  @SuppressWarnings({"UnusedDeclaration", "SSBasedInspection"})
  private static final String TAG = MobileShopDrawer.class.getSimpleName();

  /**
   * Fixed for this instance: DrawerToggle restores the highlight to this key, and clicks on the
   * item with this tag do not navigate.
   */
  final String selectedTabId;

  /** List of inflated drawer views. */
  private final List<WeakReference<View>> drawerViews = new ArrayList<>();

  public MobileShopDrawer(String selectedTabId) {
    this.selectedTabId = selectedTabId;
    // From here on, onRefresh may be called for this instance, even before any drawer view exists;
    // with an empty list it does nothing.
    ResourceCache.getInstance().registerRefreshListener(this);
  }

  @Override
  public final View getNavigationDrawerLayout(Context ctx, ViewGroup parent, DrawerLayout drawerLayout) {
    ViewGroup drawerView = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.comp_drawer, parent, false);

    ListView drawerListView = (ListView) drawerView.findViewById(R.id.drawer_listview);

    // Set drawer width from the dimension resource
    drawerView.setLayoutParams(new ViewGroup.LayoutParams(ctx.getResources().getDimensionPixelSize(R.dimen.drawer_width), ViewGroup.LayoutParams.MATCH_PARENT));

    // The adapter starts with the full tab list and marks the current tab before it is attached to
    // the list view.
    List<TabItem> items = buildTabItems(ctx);
    DrawerAdapter drawerAdapter = new DrawerAdapter(ctx, items);
    drawerAdapter.setSelectedKey(selectedTabId);

    // The DrawerLayout is kept as the list's tag so onItemClick can find and close it; a null
    // layout means clicks never close the drawer.
    drawerListView.setTag(drawerLayout);
    drawerListView.setAdapter(drawerAdapter);
    drawerListView.setOnItemClickListener(this);

    // Cleared references are dropped before the new one is added, so the list does not grow with
    // each inflation.
    pruneDrawerViews();

    ImageView drawerImageView = (ImageView) drawerView.findViewById(R.id.drawer_imageview);
    Bitmap drawerBitmap = ResourceCache.getInstance().getBitmap("icons/menu/navigation-drawer-image");
    // The header image is set only when the cache has the bitmap and the layout contains the image
    // view; otherwise the layout's default stays.
    if (drawerBitmap != null && drawerImageView != null) {
      drawerImageView.setImageDrawable(new BitmapDrawable(ctx.getResources(), drawerBitmap));
    }

    // A weak reference keeps this list from holding the view, and with it its Context, alive after
    // the drawer is discarded.
    drawerViews.add(new WeakReference<>(drawerView));
    return drawerView;
  }

  private List<TabItem> buildTabItems(Context ctx) {
    // A copy of the registry's list, so the adapter never holds the registry's own list.
    List<TabItem> allTabs = new ArrayList<>(TabRegistry.getAllTabs());

    MainTabOpener callback = new MainTabOpener(this, ctx);
    ResourceCache.getInstance();
    new MobileShopTabSelector(this, ctx, callback);

    return allTabs;
  }

  @Override
  public final ActionBarDrawerToggle getActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout) {
    return new DrawerToggle(this, activity, drawerLayout, drawerLayout);
  }

  /**
   * Selects the clicked drawer item, closes the drawer and opens the item's tab.
   *
   * @see AdapterView.OnItemClickListener#onItemClick(AdapterView, View,
   * int, long)
   */
  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Assumes every adapter item is a TabItem, as buildTabItems supplies.
    TabItem item = (TabItem) parent.getItemAtPosition(position);

    // Select
    updateSelection((DrawerAdapter) parent.getAdapter(), item.tag);

    // The tag set in getNavigationDrawerLayout; the close is posted 50 ms later rather than run at
    // once.
    DrawerLayout drawerLayout = (DrawerLayout) parent.getTag();
    if (drawerLayout != null) {
      // Close Drawer
      parent.postDelayed(new CloseDrawerTask(drawerLayout), 50);
    }

    // Clicking the tab already shown only highlights it and closes the drawer.
    if (!selectedTabId.equals(item.tag)) {
      item.navigate(new MainTabOpener(this, parent.getContext()));
    }
  }

  /**
   * Change drawer selection and notify redraw.
   */
  static void updateSelection(DrawerAdapter adapter, String key) {
    // A list without an adapter leaves nothing to update, so the call is a no-op.
    if (adapter == null) {
      return;
    }
    adapter.setSelectedKey(key);
    adapter.notifyDataSetChanged();
  }

  @Override
  public final void onRefresh() {
    // Dead references and views without a DrawerAdapter are skipped; each live adapter gets a
    // fresh item list built with its own view's context.
    for (WeakReference<View> ref : drawerViews) {
      View drawerView = ref.get();
      if (drawerView == null) {
        continue;
      }
      ListView drawerListView = (ListView) drawerView.findViewById(R.id.drawer_listview);
      if (drawerListView == null) {
        continue;
      }
      ListAdapter adapter = drawerListView.getAdapter();
      if (adapter instanceof DrawerAdapter) {
        DrawerAdapter drawerAdapter = (DrawerAdapter) adapter;
        drawerAdapter.setItems(buildTabItems(drawerView.getContext()));
        drawerAdapter.notifyDataSetChanged();
      }
    }
  }

  private void pruneDrawerViews() {
    List<WeakReference<View>> list = this.drawerViews;
    // Walks backwards so remove(i) never shifts an index not yet visited; with three entries
    // cleared at 1 and 2, i=2 and then i=1 are removed and entry 0 stays.
    for (int i = list.size() - 1; i >= 0; i--) {
      WeakReference<View> ref = list.get(i);
      View drawerView = ref.get();
      if (drawerView == null) {
        list.remove(i);
      }
    }
  }
}
