/*
 * Tab whose content is a fragment: selecting it passes its tag to the callback, and createIntent
 * is unsupported. The one-argument constructor uses sort order 23 and marks the tab fixed.
 */
package de.allavan.uptrade.android.fahrinfo.activity.tabs;

import android.content.Intent;
import android.os.Bundle;

public abstract class FragmentTab extends TabItem {

	public FragmentTab(String tag, int sortOrder) {
		super(tag, sortOrder);
	}

	public FragmentTab(String tag) {
		super(tag, 23, true);
	}

	@Override
	public final void navigate(
			final TabSelectCallback callback) {

		callback.selectTag(tag);
	}

	@Override
	public final Intent createIntent(Bundle extras) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean opensActivity() {
		return false;
	}
}
