/*
 * Fragment tab with sort order 17 whose content is a new ReportsFragment.
 */
package de.allavan.uptrade.android.fahrinfo.activity.tabs;

import app.timetable.ReportsFragment;

final class ReportsTab extends FragmentTab {
	ReportsTab(String tag) {
		super(tag, 17);
	}

	@Override
	public final BaseTabFragment createFragment() {
		return new ReportsFragment();
	}
}
