package de.allavan.uptrade.android.fahrinfo.mobileshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.allavan.uptrade.android.core.EosApplication;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.MainTabActivity;
import de.rendavia.mticket.TICKeosMobileShopRelationData;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosIntentBuilder;
import de.rendavia.mticket.TickeosLibrary;

import app.timetable.AdjustmentView;
import app.timetable.AppPreferences;
import app.timetable.Connection;
import app.timetable.DefaultConfig;
import app.timetable.MapLocation;
import app.timetable.NavigationHandler;
import app.timetable.StationLocation;
import app.timetable.Trip;
import app.timetable.TripItem;

import java.util.List;

/**
 * This class is responsible for interacting with the TicKeos library
 */
public class MobileShopHelper {
	static {
		MobileShopHelper.class.getSimpleName();
	}

	/* hide constructor */
	private MobileShopHelper() {
	}

	/**
	 * Fails hard when the rnv-live backend is missing, before any other library setup happens.
	 */
	public static void setupTickeos(Context context) {
		if (!TickeosLibrary.getBackendKeys(context).contains("rnv-live"))
			throw new RuntimeException("Backend rnv-live does not exist");

		TickeosLibrary.setBackend(context, "rnv-live");
		// the settings' shop row shows while the profile names the shop backend
		context.getSharedPreferences(DefaultConfig.getProfileName(), 0).edit().putString(AppPreferences.SHOP_KEY, "rnv-live").apply();
		TickeosLibrary.syncProducts(context, true);
		TickeosLibrary.setNavigationDrawerHandler(new MobileShopDrawer("mticket"));
		TickeosActivity.setOnBackPressedListener(new BackPressListener(context));

		// Errors from setting the journey planner intent are ignored. The rest of the setup has
		// already been applied.
		try {
			TickeosLibrary.setJourneyPlannerIntent("rnv-live",
					MainTabActivity.buildDefaultStartIntent("timetable", null));
		} catch (IllegalArgumentException e) {
			/* ignored */
		} catch (SecurityException e) {
			/* ignored */
		}
	}

	/**
	 * Handles the results reported back from the MobileShop.
	 *
	 * @param activity    reference to currently shown activity
	 * @param requestCode the request code of the finished activity
	 * @param resultCode  its result code
	 * @return boolean either the codes were handled or not
	 */
	public static boolean handleActivityResult(MainTabActivity activity, int requestCode, int resultCode) {
		// Request 33 with result 3 exits the app. Otherwise requests 33 and 8425 are always
		// consumed, and result 195935983 also reopens MainTabActivity. All other requests return
		// false.
		if (requestCode == MainTabActivity.ACTIVITY_TAB_REQUEST && resultCode == 3) {
			activity.exitApp();
			return true;
		} else if (requestCode == MainTabActivity.ACTIVITY_TAB_REQUEST || requestCode == 8425) {
			if (resultCode == 195935983)
				activity.startActivity(new Intent(activity, MainTabActivity.class));

			return true;
		}

		return false;
	}

	/**
	 * Helper method for resolving potential product ids to products
	 *
	 * @param context used for tms access
	 * @param trip    not null
	 * @throws InterruptedException if the current thread was interrupted
	 */
	public static void preparePurchases(Context context, Trip trip) throws InterruptedException {
		// Updates the trip's items in place and skips items already purchased. An item that
		// already has a product is marked purchased. A product code resolves to a simple product;
		// otherwise the item's ids are used.
		List<TripItem> tripItems = trip.getItems();

		// Size is read once, so the item list must not change while this runs.
		for (int i = 0, size = tripItems.size(); i < size; i++) {
			TripItem tripItem = tripItems.get(i);

			// isInterrupted does not clear the flag, so the thread stays interrupted after this
			// throws.
			if (Thread.currentThread().isInterrupted())
				throw new InterruptedException();

			if (!tripItem.isPurchased()) {
				if (tripItem.getProduct() != null) {
					tripItem.setPurchased(true);
				} else if (tripItem.getProductCode() != null) {
					MobileShopSimpleProductData product = new MobileShopSimpleProductData()
							.setProductCode(tripItem.getProductCode());

					tripItem.setPurchased(TickeosLibrary.purchaseableProduct(context, product));
				} else {
					// prefer the alternative id over the original id
					String id = tripItem.getAlternativeId() != null ? tripItem.getAlternativeId() : tripItem.getId();

					MobileShopProductData product = new MobileShopProductData()
							.setProductId(id)
							.setTariffLevelId(tripItem.getTariffLevelId())
							.setComfortLevelId(tripItem.getComfortLevelId());

					tripItem.setPurchased(TickeosLibrary.purchaseableProduct(context, product));
				}

				// From and to locations are set only when the trip has connections.
				Connection firstConnection = trip.getFirstConnection();
				if (firstConnection != null) {
					MapLocation location;

					if ((location = firstConnection.getOrigin().getLocation()) instanceof StationLocation)
						tripItem.setFromLocation(location);
				}

				Connection lastConnection = trip.getLastConnection();
				if (lastConnection != null) {
					MapLocation location;

					// Only station locations are set as the destination.
					if ((location = lastConnection.getDestination().getLocation()) instanceof StationLocation)
						tripItem.setToLocation(location);
				}

				// Called for every item that was not yet purchased, whether or not a product was
				// resolved.
				tripItem.update();
			}
		}
	}

	/**
	 * @param context Activity context of the caller
	 * @param item    Item which to show
	 */
	public static void showProduct(Context context, TripItem item) {
		// The context must be an Activity, or the cast throws. An existing product is shown
		// directly. Otherwise data is built from the product code or the product ids.
		final TICKeosMobileShopRelationData product = item.getProduct();

		if (product != null) {
			TickeosLibrary.showProduct((Activity) context, product, false);
		} else if (item.getProductCode() != null) {
			MobileShopSimpleProductData data = new MobileShopSimpleProductData()
					.setProductCode(item.getProductCode())
					.setPrice(item.isPriceMode() ? item.getPrice() : item.getTariffPrice())
					.setTariffZoneIds(item.getTariffZoneIds());

			MapLocation location;
			if ((location = item.getFrom()) != null) {
				data.setStartLocation(new TmsLocationBuilder()
						.setTmsIdentifier(location.getIdentifier())
						.setTmsName(location.getName()));
			}

			if ((location = item.getTo()) != null) {
				data.setDestinationLocation(new TmsLocationBuilder()
						.setTmsIdentifier(location.getIdentifier())
						.setTmsName(location.getName()));
			}

			TickeosLibrary.showProduct((Activity) context, data, false);
		} else {
			MobileShopProductData data = new MobileShopProductData()
					.setProductId(item.getId())
					.setTariffLevelId(item.getTariffLevelId())
					.setComfortLevelId(item.getComfortLevelId())
					.setPrice(item.isPriceMode() ? item.getPrice() : item.getTariffPrice())
					.setTariffZoneIds(item.getTariffZoneIds());

			// The alternative id replaces the id set above.
			if (item.getAlternativeId() != null) {
				data.setProductId(item.getAlternativeId());
			}

			MapLocation location;
			if ((location = item.getFrom()) != null) {
				data.setStartLocation(new TmsLocationBuilder()
						.setTmsIdentifier(location.getIdentifier())
						.setTmsName(location.getName()));
			}

			if ((location = item.getTo()) != null) {
				data.setDestinationLocation(new TmsLocationBuilder()
						.setTmsIdentifier(location.getIdentifier())
						.setTmsName(location.getName()));
			}

			TickeosLibrary.showProduct((Activity) context, data, false);
		}
	}

	/**
	 * @param activity activity context of the caller
	 * @return navigation handler
	 */
	public static AdjustmentView createNavigationHandler(Activity activity) {
		return new NavigationHandler(activity);
	}

	/**
	 * @return new intent ready to be fed into startActivity
	 */
	public static Intent createDashboardIntent(Bundle extras) {
		// The intent is built with the application instance, so no caller context is needed.
		TickeosIntentBuilder intent = new TickeosIntentBuilder(extras);
		intent.rootAction(TickeosLibrary.LibraryAction.SHOW_DASHBOARD);
		return intent.create(EosApplication.getInstance());
	}
}
