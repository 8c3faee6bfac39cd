/*
 * Fragment tab with sort order 5, placed after timetable (2) and monitor (3), showing a
 * SurroundingFragment.
 */
package de.allavan.uptrade.android.fahrinfo.activity.tabs;

import app.timetable.SurroundingFragment;

final class SurroundingTab extends FragmentTab {
	SurroundingTab(String tag) {
		super(tag, 5);
	}

	@Override
	public final BaseTabFragment createFragment() {
		return new SurroundingFragment();
	}
}
