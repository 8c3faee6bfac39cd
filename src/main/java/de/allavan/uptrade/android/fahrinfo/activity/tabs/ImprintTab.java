/*
 * Fragment tab with sort order 27 that shows an ImprintFragment; the registry adds it only when
 * its feature is enabled.
 */
package de.allavan.uptrade.android.fahrinfo.activity.tabs;

import app.timetable.ImprintFragment;

final class ImprintTab extends FragmentTab {
	ImprintTab(String tag) {
		super(tag, 27);
	}

	@Override
	public final BaseTabFragment createFragment() {
		return new ImprintFragment();
	}
}
