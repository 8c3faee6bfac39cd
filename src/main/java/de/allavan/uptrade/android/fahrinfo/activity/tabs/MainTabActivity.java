/*
 * Hosts the app's tabs. open finds a TabItem by tag and either starts its activity or swaps its
 * fragment into the container, detaching the one shown, then records the tab in AppSettings and
 * the drawer. onCreate picks the start tab, sends pending crash reports off the main thread and
 * builds the ActionChain. onFinished and the lifecycle methods then stop, cancel or resume that
 * chain, depending on whether it has finished and whether the screen is in front. A back press
 * goes first to the drawer, then to a registered handler, then to the guard.
 */
package de.allavan.uptrade.android.fahrinfo.activity.tabs;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.timetable.ActionChain;
import app.timetable.AppSettings;
import app.timetable.BackPressHandler;
import app.timetable.ChainCallback;
import app.timetable.CrashReporter;
import app.timetable.DoubleBackGuard;
import app.timetable.ExceptionHandler;
import app.timetable.Logger;
import app.timetable.ManifestDownloadAction;
import app.timetable.ReportFolderAction;
import app.timetable.TabException;
import app.timetable.TabManager;
import de.allavan.uptrade.android.core.EosApplication;
import de.allavan.uptrade.android.fahrinfo.mobileshop.MobileShopHelper;
import de.allavan.uptrade.android.fahrinfo.rnv.R;

/**
 * The main screen: a toolbar, the tab on screen and the drawer that lists the tabs. Runs the start-up chain
 * (resource bundle download, then new reports) and sends the crash of an earlier run.
 */
public class MainTabActivity extends AppCompatActivity implements TabConfigProvider, TabManager, TabSelectCallback,
		ChainCallback, AdapterView.OnItemClickListener {

	private static final String TAG = MainTabActivity.class.getSimpleName();

	public static final String EXTRA_TAB = MainTabActivity.class.getName() + ".TAB";
	public static final String EXTRA_ARGS = MainTabActivity.class.getName() + ".ARGS";
	private static final String KEY_CURRENT_TAB = MainTabActivity.class.getName() + ".CURRENT_TAB";

	/** Request code of the activities that tabs open; the shop answers with MobileShopHelper's codes. */
	public static final int ACTIVITY_TAB_REQUEST = 33;

	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private DrawerAdapter drawerAdapter;
	private DoubleBackGuard backGuard;
	private BackPressHandler backHandler;
	private String currentTab;

	private ActionChain chain;
	/**
	 * Set by onFinished once the chain is done; with chainStopped and resumed it decides what
	 * onResume and onStop do with the chain.
	 */
	private boolean chainFinished;
	/**
	 * Records that chain.stop has run, so stop happens only once and onStop knows to resume the
	 * chain.
	 */
	private boolean chainStopped;
	private boolean resumed;

	/**
	 * @param tag      the tab to open, or null for the last one
	 * @param args     handed to the tab, may be null
	 * @param clearTop true to close the screens above a running main screen and reuse it
	 */
	public static Intent buildStartIntent(String tag, Bundle args, boolean clearTop) {
		Intent intent = new Intent(EosApplication.getInstance(), MainTabActivity.class);
		intent.putExtra(EXTRA_TAB, tag);
		if (args != null)
			intent.putExtra(EXTRA_ARGS, args);
		if (clearTop)
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	/**
	 * An intent that any context can start, also one outside an activity (the shop keeps it as its journey planner).
	 */
	public static Intent buildDefaultStartIntent(String tag, Bundle args) {
		return buildStartIntent(tag, args, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Uncaught exceptions of the process now go to this handler and its crash reporter;
		// pending reports are sent on a fresh start below.
		ExceptionHandler handler = new ExceptionHandler();
		handler.setReporter(new CrashReporter(getApplicationContext()));
		Thread.setDefaultUncaughtExceptionHandler(handler);

		setContentView(R.layout.activity_main_tab);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
		setSupportActionBar(toolbar);

		drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
		drawerLayout.addDrawerListener(drawerToggle);
		drawerToggle.syncState();

		drawerAdapter = new DrawerAdapter(this, TabRegistry.getAllTabs());
		ListView drawerList = (ListView) findViewById(R.id.drawer_listview);
		drawerList.setAdapter(drawerAdapter);
		drawerList.setOnItemClickListener(this);

		backGuard = new DoubleBackGuard(this);

		MobileShopHelper.setupTickeos(this);

		// A recreated activity gets its fragments back from the fragment manager, so it only
		// restores the selected tab. It also skips the crash report and the chain, which leaves
		// chain null; onStop checks for that.
		if (savedInstanceState != null) {
			currentTab = savedInstanceState.getString(KEY_CURRENT_TAB);
			drawerAdapter.setSelectedKey(currentTab);
			return;
		}

		String tag = getIntent().getStringExtra(EXTRA_TAB);
		// The start tab is the intent's tab, else the one saved last, else the first registered. A
		// tab that opens an activity can't be the start tab, because it has no fragment to show.
		if (tag == null || findTab(tag) == null || findTab(tag).opensActivity())
			tag = AppSettings.getInstance().getCurrentTab();
		if (tag == null || findTab(tag) == null || findTab(tag).opensActivity())
			tag = TabRegistry.getAllTabs().get(0).tag;
		openQuietly(tag, getIntent().getBundleExtra(EXTRA_ARGS));

		final CrashReporter reporter = new CrashReporter(getApplicationContext());
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				reporter.sendPending();
			}
		});

		// The manifest download is added before the report folder action; this activity is the
		// chain's callback through onResult and onFinished.
		chain = new ActionChain(this, this);
		chain.addAction(new ManifestDownloadAction(this));
		chain.addAction(new ReportFolderAction(this, this));
		Intent front = new Intent(this, MainTabActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		chain.setPendingIntent(PendingIntent.getActivity(this, 0, front,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		chain.start();
		// From here on the chain finishes as soon as every action is done.
		chain.pause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String tag = intent.getStringExtra(EXTRA_TAB);
		// A tab named in the new intent opens first, so the URI below goes to that tab.
		if (tag != null)
			openQuietly(tag, intent.getBundleExtra(EXTRA_ARGS));
		if (intent.getData() != null) {
			// The data URI goes to the tab on screen, but only if that tab is a BaseTabFragment.
			Fragment tab = getSupportFragmentManager().findFragmentByTag(currentTab);
			if (tab instanceof BaseTabFragment)
				((BaseTabFragment) tab).handleUri(intent.getData(), intent.getAction());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// A chain that finished while the screen was in the background is stopped on return, once.
		if (chainFinished && !chainStopped) {
			chainStopped = true;
			chain.stop();
		}
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Rotation and other configuration changes leave the chain as it is; a recreated activity
		// has no chain at all.
		if (chain == null || isChangingConfigurations())
			return;
		// Leaving during the download moves its progress into a notification; after the chain no report is offered.
		if (!chainFinished)
			chain.cancel(false);
		else if (chainStopped)
			chain.resume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CURRENT_TAB, currentTab);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawers();
			return;
		}
		// A handler that a tab registered gets the press before the guard does.
		if (backHandler != null && backHandler.handleBack(0))
			return;
		if (backGuard.handleBackPress())
			super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!MobileShopHelper.handleActivityResult(this, requestCode, resultCode))
			super.onActivityResult(requestCode, resultCode, data);
	}

	/** Closes the main screen, and with it the app. */
	public final void exitApp() {
		finish();
	}

	@Override
	public final TabManager getConfig() {
		return this;
	}

	@Override
	public final String getCurrentTab() {
		return currentTab;
	}

	@Override
	public final void open(String tag, Bundle args) throws TabException {
		TabItem tab = findTab(tag);
		if (tab == null)
			throw new TabException("No tab " + tag);

		if (tab.opensActivity()) {
			// An activity tab leaves currentTab and the saved tab unchanged.
			startActivityForResult(tab.createIntent(args), ACTIVITY_TAB_REQUEST);
			return;
		}

		FragmentManager fm = getSupportFragmentManager();
		// A tab once shown stays in the fragment manager under its tag, so switching back finds it
		// again.
		Fragment shown = currentTab == null ? null : fm.findFragmentByTag(currentTab);
		Fragment target = fm.findFragmentByTag(tab.tag);
		FragmentTransaction t = fm.beginTransaction();
		// A tab left is detached, not removed, so it keeps its own back stack.
		if (shown != null && shown != target)
			t.detach(shown);
		if (target == null) {
			target = tab.createFragment();
			t.add(R.id.fragment_container, target, tab.tag);
		} else if (target.isDetached()) {
			t.attach(target);
		}
		// commitNow runs the transaction at once, so the target is attached before handleArguments
		// is called, and a following open sees the new state.
		t.commitNow();

		currentTab = tab.tag;
		AppSettings.getInstance().setCurrentTab(currentTab);
		drawerAdapter.setSelectedKey(currentTab);
		drawerAdapter.notifyDataSetChanged();

		// When args are given, fragment tabs must be BaseTabFragment subclasses, as the cast
		// requires.
		if (args != null)
			((BaseTabFragment) target).handleArguments(args);
	}

	@Override
	public final void register(BackPressHandler handler) {
		backHandler = handler;
	}

	@Override
	public final void unregister(BackPressHandler handler) {
		// Unregistering a handler that has already been replaced leaves the newer one in place.
		if (backHandler == handler)
			backHandler = null;
	}

	@Override
	public final void selectTag(String tag) {
		openQuietly(tag, null);
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		drawerLayout.closeDrawers();
		TabItem item = drawerAdapter.getItem(position);
		if (!item.tag.equals(currentTab))
			item.navigate(this);
	}

	@Override
	public final void onResult(boolean result) {
		chain.cancel(result);
	}

	@Override
	public final void onFinished() {
		// If the screen is in front the chain stops now; otherwise onResume stops it later.
		chainFinished = true;
		if (resumed) {
			chainStopped = true;
			chain.stop();
		}
	}

	/**
	 * Opens a tab, logging an unknown tag instead of throwing.
	 */
	private void openQuietly(String tag, Bundle args) {
		try {
			open(tag, args);
		} catch (TabException e) {
			Logger.error(TAG, e);
		}
	}

	private static TabItem findTab(String tag) {
		for (TabItem tab : TabRegistry.getAllTabs()) {
			// The first tab in registry order whose tag equals or matches the given one wins; a
			// null tag finds a tab only if matches accepts it.
			if (tab.tag.equals(tag) || tab.matches(tag))
				return tab;
		}
		return null;
	}
}
