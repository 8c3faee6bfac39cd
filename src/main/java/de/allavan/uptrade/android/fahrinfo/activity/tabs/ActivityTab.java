/*
 * Tab that opens a separate activity rather than a fragment: selecting it passes its tag to the
 * callback, and createFragment is unsupported.
 */
package de.allavan.uptrade.android.fahrinfo.activity.tabs;

public abstract class ActivityTab extends TabItem {

	public ActivityTab(String tag) {
		super(tag, 11);
	}

	@Override
	public final void navigate(
			final TabSelectCallback callback) {

		callback.selectTag(tag);
	}

	@Override
	public final BaseTabFragment createFragment() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean opensActivity() {
		return true;
	}
}
