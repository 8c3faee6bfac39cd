/*
 * Activity tab whose intent is the shop dashboard intent built by MobileShopHelper from the given
 * extras.
 */
package de.allavan.uptrade.android.fahrinfo.activity.tabs;

import android.content.Intent;
import android.os.Bundle;

import de.allavan.uptrade.android.fahrinfo.mobileshop.MobileShopHelper;

final class MticketTab extends ActivityTab {
	MticketTab(String tag) {
		super(tag);
	}

	@Override
	public final Intent createIntent(Bundle extras) {
		return MobileShopHelper.createDashboardIntent(extras);
	}
}
