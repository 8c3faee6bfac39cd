package de.allavan.uptrade.android.fahrinfo.activity.tabs;

import app.timetable.TabManager;

/**
 * Provides access to the tab manager
 */
public interface TabConfigProvider {
	/**
	 * Gives callers the tab manager without depending on a concrete host type.
	 */
	TabManager getConfig();
}
