/*
 * Fragment tab with sort order 13 whose content is a new MapsFragment.
 */
package de.allavan.uptrade.android.fahrinfo.activity.tabs;

import app.timetable.MapsFragment;

final class MapsTab extends FragmentTab {
	MapsTab(String tag) {
		super(tag, 13);
	}

	@Override
	public final BaseTabFragment createFragment() {
		return new MapsFragment();
	}
}
