package de.allavan.uptrade.android.fahrinfo.activity.tabs;

/**
 * Switches to the tab with the given tag.
 */
public interface TabSelectCallback {
	void selectTag(String tag);
}
