/*
 * Activity that lets the user pick a station for the ticket shop library. onCreate builds a
 * progress controller with two steps, a point selector and a station tab, attaches it to the
 * window's root view, and wires a history list whose clicks pick a point. On first launch, the
 * location passed in the intent seeds the search text as "name, region"; after recreation, the
 * saved selected location is restored instead. Picking a point turns it into a TmsLocationBuilder
 * with coordinates, hands it to the library as the result, and finishes the activity. startSearch
 * keeps at most one StationSearchTask running by cancelling the previous one.
 */
package de.allavan.uptrade.android.fahrinfo.mobileshop;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.allavan.uptrade.android.fahrinfo.rnv.R;
import de.allavan.uptrade.android.fahrinfo.view.inputview.PointHistoryListView;
import de.allavan.uptrade.android.fahrinfo.view.inputview.PointListener;
import de.rendavia.mticket.TICKeosMobileShopLocation;
import de.rendavia.mticket.TickeosLibrary;

import app.timetable.AdjustmentSchema;
import app.timetable.AdjustmentValues;
import app.timetable.DataCache;
import app.timetable.ErrorDialogs;
import app.timetable.MapLocation;
import app.timetable.Point;
import app.timetable.PointSelector;
import app.timetable.PointTab;
import app.timetable.ProgressStep;
import app.timetable.ProgressTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker UI for a station whose result is handed to TicKeos
 */
public class StationPickerActivity extends AppCompatActivity implements PointListener {
	static {
		StationPickerActivity.class.getSimpleName();
	}

	private static final String POINT_KEY = StationPickerActivity.class.getName() + ".POINT";

	ProgressTask inputController;

	PointSelector pointSelector;

	/**
	 * Latest station search; startSearch replaces it and onDestroy cancels it.
	 */
	AsyncTask<?, ?, ?> searchTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ProgressTask inputController = new StationPickerProgress(this, this);
		inputController.setDataCache(DataCache.getInstance());

		List<ProgressStep> steps = new ArrayList<>(2);

		PointSelector pointSelector = new PointSelector();
		pointSelector.setOwner(pointSelector);
		pointSelector.setTabKey("station");

		steps.add(pointSelector);
		steps.add(new PointTab("station"));
		inputController.setSteps(steps);
		inputController.setAdjustment((AdjustmentValues) null, (AdjustmentSchema) null);
		inputController.init();

		this.pointSelector = pointSelector;
		this.inputController = inputController;

		setContentView(R.layout.activity_stationpicker);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));

		// The controller is attached only after setContentView, so it sees the inflated layout.
		inputController.attachView(getWindow().getDecorView().getRootView());

		pointSelector.setMode(2);
		PointHistoryListView history = (PointHistoryListView) findViewById(R.id.history_points);
		history.setListener(this);
		history.setPointType(0);

		// The intent is read only on a fresh start, so a restore does not overwrite the restored
		// selection.
		if (savedInstanceState == null) {
			TICKeosMobileShopLocation location = (TICKeosMobileShopLocation) getIntent()
					.getParcelableExtra("de.rendavia.mticket.TickeosLibrary.LOCATION");

			if (location != null) {
				String name = location.getTMSName();

				if (name != null) {
					String region = location.getTMSRegion();
					// Region is appended when present, so name "Main St" with region "East" gives
					// the search text "Main St, East".
					if (region != null)
						name += ", " + region;

					pointSelector.setSearchText(name, true);
					pointSelector.refresh();
				}
			}
		} else {
			// retain location query
			MapLocation query = savedInstanceState.getParcelable(POINT_KEY);
			if (query != null) {
				pointSelector.setLocation(query);
			}
		}
	}

	final void startSearch(MapLocation point) {
		// cancel(true) also interrupts a task that is already running, so only the latest search
		// continues.
		if (searchTask != null)
			searchTask.cancel(true);

		searchTask = new StationSearchTask(this, point).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();

		pointSelector.resume();

		// The keyboard is shown whenever the picker resumes and is hidden again in onStop.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		hideKeyboard();
	}

	@Override
	protected void onDestroy() {
		if (searchTask != null)
			searchTask.cancel(true);

		// Detach uses the same root view that onCreate attached, before the references are
		// cleared.
		inputController.detachView(getWindow().getDecorView().getRootView());
		pointSelector = null;
		inputController = null;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The selected location may be null; the restore path in onCreate skips a null value.
		outState.putParcelable(POINT_KEY, pointSelector.getSelectedLocation());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean createMenu = inputController.createOptionsMenu(menu, getMenuInflater());

		// The menu counts as created if either the controller or the superclass returns true.
		return super.onCreateOptionsMenu(menu) | createMenu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The controller sees each item first; the superclass handles it only if the controller
		// does not consume it.
		return inputController.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPointClick(Point point) {
		pointSelector.setLocation(point.getLocation());
		returnLocation(point.getLocation());
	}

	@Override
	public final boolean onPointLongClick(Point point) {
		// Returning false leaves long clicks unconsumed.
		return false;
	}

	final void returnLocation(MapLocation point) {
		// Only latitude and longitude are filled in on this Location; its other fields keep their
		// defaults.
		Location position = new Location("FahrInfo");
		position.setLatitude(point.getCoordinates().getLatitude());
		position.setLongitude(point.getCoordinates().getLongitude());

		TickeosLibrary.setLocationResult(this, new TmsLocationBuilder()
				.setTmsName(point.getDisplayName())
				.setTmsRegion(point.getRegion())
				.setTmsIdentifier(point.getIdentifier())
				.setGeoLocation(position));
		// The picker closes as soon as the location has been handed to the library.
		finish();
	}

	final void hideKeyboard() {
		View activityView = getWindow().getDecorView();
		// The keyboard is hidden using the decor view's application window token.
		ErrorDialogs.hideKeyboard(this, activityView.getApplicationWindowToken());
	}
}
