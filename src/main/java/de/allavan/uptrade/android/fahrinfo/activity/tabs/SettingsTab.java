/*
 * Fixed fragment tab with sort order 23 that creates an app.timetable.SettingsTab fragment.
 */
package de.allavan.uptrade.android.fahrinfo.activity.tabs;

final class SettingsTab extends FragmentTab {
	SettingsTab(String tag) {
		super(tag);
	}

	@Override
	public final BaseTabFragment createFragment() {
		return new app.timetable.SettingsTab();
	}
}
