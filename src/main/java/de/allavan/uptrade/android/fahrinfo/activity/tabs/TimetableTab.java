/*
 * Fragment tab with the lowest registered sort order, 2, showing a TimetableFragment; it also
 * claims every tag that TimetableFragment.matches accepts.
 */
package de.allavan.uptrade.android.fahrinfo.activity.tabs;

import app.timetable.TimetableFragment;

final class TimetableTab extends FragmentTab {
	TimetableTab(String tag) {
		super(tag, 2);
	}

	@Override
	public final BaseTabFragment createFragment() {
		return new TimetableFragment();
	}

	@Override
	public final boolean matches(String tag) {
		return TimetableFragment.matches(tag);
	}
}
