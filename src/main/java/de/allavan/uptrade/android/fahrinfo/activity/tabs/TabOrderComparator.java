/*
 * Orders tabs ascending by sortOrder, so timetable (2) comes before monitor (3); equal orders
 * compare as 0.
 */
package de.allavan.uptrade.android.fahrinfo.activity.tabs;

import java.util.Comparator;

final class TabOrderComparator implements Comparator {
	@Override
	public final int compare(Object lhsObj, Object rhsObj) {
		TabItem lhs = (TabItem) lhsObj;
		TabItem rhs = (TabItem) rhsObj;
		if (lhs.sortOrder < rhs.sortOrder) {
			return -1;
		} else if (lhs.sortOrder > rhs.sortOrder) {
			return 1;
		} else {
			return 0;
		}
	}
}
