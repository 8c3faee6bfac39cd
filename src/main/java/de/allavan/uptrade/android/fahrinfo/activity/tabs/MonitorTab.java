/*
 * Fragment tab with sort order 3 whose content is a new MonitorFragment.
 */
package de.allavan.uptrade.android.fahrinfo.activity.tabs;

import app.timetable.MonitorFragment;

final class MonitorTab extends FragmentTab {
	MonitorTab(String tag) {
		super(tag, 3);
	}

	@Override
	public final BaseTabFragment createFragment() {
		return new MonitorFragment();
	}
}
