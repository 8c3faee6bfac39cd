/*
 * Adapts the tab list to the drawer's list view, one row per tab, with title and icon from
 * TabRegistry. The selected key marks one row active, which picks the active icon and the
 * activated state. The setters only change fields, so the owner must call notifyDataSetChanged
 * afterwards.
 */
package de.allavan.uptrade.android.fahrinfo.activity.tabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import java.util.List;

/**
 * Lists the tabs in the navigation drawer: icon and title, the selected tab with its active icon.
 */
public final class DrawerAdapter extends BaseAdapter {
	private final Context context;
	private List<TabItem> items;
	private String selectedKey;

	public DrawerAdapter(Context context, List<TabItem> items) {
		this.context = context;
		this.items = items;
	}

	public final void setSelectedKey(String key) {
		this.selectedKey = key;
	}

	public final void setItems(List<TabItem> items) {
		this.items = items;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final TabItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position serves as the id, because rows carry no ids of their own.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list hands one in; otherwise it inflates a new one.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_drawer, parent, false);
		TabItem tab = items.get(position);
		// A null selected key leaves every row inactive.
		boolean active = tab.tag.equals(selectedKey);

		((TextView) view.findViewById(R.id.drawer_item_title)).setText(TabRegistry.getTitle(context, tab));
		((ImageView) view.findViewById(R.id.drawer_item_icon)).setImageResource(TabRegistry.getIconResId(context, tab, active));
		view.setActivated(active);
		return view;
	}
}
