package de.allavan.uptrade.android.fahrinfo.activity.tabs;

import android.content.Intent;
import android.os.Bundle;

/**
 * Representation and factory class for tab
 */
public abstract class TabItem {
	/**
	 * Unique string identifying the current tab
	 */
	public final String tag;

	/**
	 * Value used in sort() for ordering elements
	 */
	public final int sortOrder;

	/**
	 * Set from the protect argument; the two-argument constructor passes false.
	 */
	public final boolean fixed;

	/**
	 * If set, the tag is collected among the visible tabs
	 */
	public final boolean visible;

	public TabItem(String tag, int sortOrder) {
		this(tag, sortOrder, false);
	}

	public TabItem(String tag, int sortOrder, boolean protect) {
		this.tag = tag;
		this.sortOrder = sortOrder;
		// Every constructor shown sets visible to true.
		this.visible = true;
		this.fixed = protect;
	}

	/**
	 * Create corresponding fragment
	 *
	 * @return new fragment instance
	 */
	public abstract BaseTabFragment createFragment();

	/**
	 * Create corresponding intent
	 *
	 * @return new intent
	 */
	public abstract Intent createIntent(Bundle extras);

	/**
	 * Switch to this tab
	 *
	 * @param callback switch to selected tab with callback
	 */
	public abstract void navigate(TabSelectCallback callback);

	/**
	 * Flag if this tab represents an activity
	 *
	 * @return true if this tab represents an activity
	 */
	public abstract boolean opensActivity();

	/**
	 * Check if the given tag is handled by this tab
	 *
	 * @param tag unique identifier for a tab
	 * @return true if the tag is handled by this tab
	 */
	public boolean matches(String tag) {
		// By default a tab claims no extra tags; subclasses override this to accept tags other
		// than their own.
		return false;
	}
}
