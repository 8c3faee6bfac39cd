package de.allavan.uptrade.android.fahrinfo.activity.tabs;

import android.content.Context;

import app.timetable.LocaleHelper;
import app.timetable.ResourceCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helper class that registers existing implementations of {@link TabItem}s for further internal use
 */
public final class TabRegistry {
	private static final Comparator<TabItem> TAB_ORDER = new TabOrderComparator();
	private static final List<TabItem> allTabs;

	/**
	 * Helper accessor
	 *
	 * @param context used to access R
	 * @param tab     not null
	 * @return localized text for that tab
	 */
	public static String getTitle(Context context, TabItem tab) {
		// The title is looked up from the parts tab, the tag and title, so each registered tag
		// needs a matching string resource.
		return LocaleHelper.getResourceString(context, 3, new CharSequence[]{"tab", tab.tag, "title"});
	}

	/**
	 * @param context used to access R
	 * @param tab     not null
	 * @param active  if true, active icon variant is used
	 * @return drawable resource id for that tab
	 */
	public static int getIconResId(Context context, TabItem tab, boolean active) {
		String tag = tab.tag;
		// Needs an ic_tab drawable for the tag, and a separate active variant for the selected
		// state.
		return active ? LocaleHelper.getResourceId(context, "drawable", new CharSequence[]{"ic_tab", tag, "active"}) :
				LocaleHelper.getResourceId(context, "drawable", new CharSequence[]{"ic_tab", tag});
	}

	static {
		// Keyed by tag: registering a second tab with the same tag replaces the first.
		Map<String, TabItem> tabs = new HashMap<>();

		register(tabs, new TimetableTab("timetable"));
		register(tabs, new MonitorTab("monitor"));
		register(tabs, new SurroundingTab("surrounding"));
		register(tabs, new MticketTab("mticket"));
		register(tabs, new MapsTab("maps"));
		register(tabs, new ReportsTab("reports"));
		register(tabs, new SettingsTab("settings"));

		// The imprint tab exists only when the feature is enabled. ResourceCache must be usable
		// when this class is first loaded.
		final boolean isImprintEnabled = ResourceCache.getInstance().isFeatureEnabled("impress");
		if (isImprintEnabled)
			register(tabs, new ImprintTab("imprint"));

		final List<TabItem> sorted = new ArrayList<>();
		sorted.addAll(tabs.values());
		// Resulting order: timetable 2, monitor 3, surrounding 5, mticket 11, maps 13, reports 17,
		// settings 23, imprint 27. Tabs with equal orders keep the hash map's unspecified order.
		Collections.sort(sorted, TAB_ORDER);

		final List<String> visible = new ArrayList<>();
		for (TabItem tab : sorted) {
			if (tab.visible)
				visible.add(tab.tag);
		}

		tabs = Collections.unmodifiableMap(tabs);

		// Callers can't alter this list. The tab set is fixed once the class is loaded.
		allTabs = Collections.unmodifiableList(sorted);

		Collections.unmodifiableList(visible);
	}

	/* adds the tab to the registry under its tag */
	private static void register(Map<String, TabItem> registry, TabItem tab) {
		registry.put(tab.tag, tab);
	}

	/**
	 * @return tabs ordered by their sort order
	 */
	public static List<TabItem> getAllTabs() {
		return allTabs;
	}
}
