package de.rendavia.mticket.view;

/**
 * SwipeButton fires this on release once the thumb exceeds 80% of its width.
 */
public interface OnSwipeListener {

	/**
	 * called when a SwipeButton has been completely swiped
	 */
	public void onSwipeComplete();

}
