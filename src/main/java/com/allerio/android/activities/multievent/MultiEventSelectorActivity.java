/*
 * Runs the multi-event main menu as a view pager whose tabs come from the parent selector config's
 * filters: all apps, upcoming and three category filters. Each tab is a list view built by
 * MultiEventViewHelper. setupTabs rebuilds every tab from scratch and runs on create, after a
 * manual refresh and when a live sync completes. A global FINISH_HOME broadcast, which the reset
 * task sends, finishes the activity. Local sync broadcasts trigger a resync or a rebuild, and both
 * receivers are registered in onCreate and removed in onDestroy.
 */
package com.allerio.android.activities.multievent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.activities.base.AlleRioViewPagerActivity;
import com.allerio.android.activities.others.ProoferAppSelection;
import com.allerio.android.activities.others.SearchResultsListActivity;
import com.allerio.android.adapters.base.ViewPagerAdapter;
import com.allerio.android.db.config.FilterConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.fragments.utils.MultiEventViewHelper;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.services.LiveSyncService;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.help.MultiEventHelper;
import com.viewpagerindicator.TabPageIndicator;

/**
 * The multi-event selector activity is the main menu for a multi-event app.
 */
public class MultiEventSelectorActivity extends AlleRioViewPagerActivity implements AdapterView.OnItemClickListener {

	private Datastore mDatastore;
	private MultiEventHelper mHelper;
	private TabPageIndicator mIndicator;
	/**
	 * Created lazily by setupTabs; onDestroy relies on setupTabs having already run in onCreate.
	 */
	private MultiEventViewHelper mViewHlper;
	private ViewPagerAdapter mViewAdapter;
	private ViewPager mViewPager;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.generic_viewpagerindicator);

		mDatastore = DataStoreSingleton.getInstance(this);
		mHelper = new MultiEventHelper(this);

		getActionbar().setTitle(mHelper.getParentMultiEventSelectorConfig().getTitle());
		getActionbar().displayRefresh(true);

		getActionbar().displaySearch(true);
		Log.d("MitaTia", "^ MULTI: ishome= " + getActionbar().isHome());
		// The first live sync starts only on the home screen, and only when neither live sync nor
		// the data service is running.
		if (this.getActionbar().isHome() && !LiveSyncService.isRunning() && !isDataServiceUpdating()) {
			showIndicator(true);
			AlleRioActivity.syncLiveData(this, new Handler());
		}

		mViewAdapter = new ViewPagerAdapter();
		mViewPager = this.getViewPager();
		mIndicator = this.getTabPageIndicator();
		// Must run after the adapter, pager and indicator fields are assigned, because setupTabs
		// uses all three.
		setupTabs();

		// Listen for 'finish_home' broadcast
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("com.allerio.android.FINISH_HOME");
		// Registered with the context rather than LocalBroadcastManager, because the reset task
		// sends FINISH_HOME through Context.sendBroadcast.
		registerReceiver(receiver, ifilter);
		IntentFilter syncFilter = new IntentFilter();
		syncFilter.addAction("com.allerio.android.LIVE_SYNC_COMPLETED");
		syncFilter.addAction("com.allerio.android.BROADCAST_SERVER_CHECK_COMPLETED");
		LocalBroadcastManager.getInstance(this).registerReceiver(lssReceiver, syncFilter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The extra menu items are added only when the development flag is set.
		if (getResources().getBoolean(R.bool.development))
			new MenuInflater(this).inflate(R.menu.login_dev, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
		// Unregister 'finish' receiver
		unregisterReceiver(receiver);
		// Unregister live sync receiver
		LocalBroadcastManager.getInstance(this).unregisterReceiver(lssReceiver);
		mViewHlper.clear();

		super.onDestroy();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onItemClick(AdapterView< ? > l, View v, int position, long id) {
		MultiEventHelper.onItemClick(this, l, v, position, id);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the three handled ids; only an unmatched id returns false.
		boolean handled = true;

		if (item.getItemId() == R.id.menu_reset) {
			// Reset application to home multi-event selector activity
			if (mDatastore.isMultiEventActive()) {
				if (MultiEventHelper.isAppSwitchableNow(this)) {
					Intent intent = new Intent(this, AppsMultiEventResetActivity.class);
					startActivity(intent);
				}
				else {
					UserNotifications.showDefaultToast(this, R.string.please_wait, false);
				}
			}
			else
				UserNotifications.showDefaultToast(this, "Nothing to reset!", false);
		}
		else if (item.getItemId() == R.id.menu_proofer) {
			// Start proofer application activity
			Intent intent = new Intent(this, ProoferAppSelection.class);
			startActivity(intent);
		}
		else if (item.getItemId() == R.id.menu_initialise) {
			// A null version asks for initialisation without a specific data version.
			initialiseData(this, null);
		}
		else {
			handled = false;
		}

		return handled;
	}

	/**
	 * Refresh button click handler
	 * 
	 * @param v
	 */
	public void onRefreshClick(View v) {
		if (NetworkDownloader.isConnected(this)) {
			showIndicator(true);
			// The overridden onPostExecute ignores the result, then hides the indicator and
			// rebuilds the tabs.
			mHelper.new GetAppRefsTask() {
				@Override
				protected void onPostExecute(Boolean result) {
					MultiEventSelectorActivity.this.showIndicator(false);
					MultiEventSelectorActivity.this.setupTabs();
				}

			}.execute();
		}
		else
			UserNotifications.showNoNetworkToast(this);
	}

	/**
	 * Start a search across all apps
	 */
	@Override
	public boolean onSearchRequested() {
		Bundle appDataBundle = new Bundle();
		// Tells the search results screen to search across apps.
		appDataBundle.putInt("search_target", SearchResultsListActivity.TARGET_APPS);
		startSearch(null, false, appDataBundle, false);
		return true;
	}

	/**
	 * Setup all of the tabs
	 */
	protected void setupTabs() {

		// The first call creates the helper; later calls clear its old views before new ones are
		// added.
		if (mViewHlper == null) {
			mViewHlper = new MultiEventViewHelper(this, getConfig().getNamespace());
		}
		else {
			mViewHlper.clear();
		}

		// Clearing first keeps repeated calls from duplicating tabs.
		mViewAdapter.clear();

		FilterConfig filter;

		filter = mHelper.getParentMultiEventSelectorConfig().getAll();
		if (filter.isEnabled()) {
			View view = mViewHlper.addAppsListView(MultiEventViewHelper.TYPE_ALL);
			mViewAdapter.addView(view, filter.getName());
		}
		filter = mHelper.getParentMultiEventSelectorConfig().getUpcoming();
		if (filter.isEnabled()) {
			View view = mViewHlper.addAppsListView(MultiEventViewHelper.TYPE_UPCOMING);
			mViewAdapter.addView(view, filter.getName());
		}
		FilterConfig[] filters = { mHelper.getParentMultiEventSelectorConfig().getCategory1(),
				mHelper.getParentMultiEventSelectorConfig().getCategory2(),
				mHelper.getParentMultiEventSelectorConfig().getCategory3() };

		// Each enabled category filter adds a tab in order; for example, with All, Category1 and
		// Category3 enabled and the rest off, the tabs are All, Category1, Category3.
		for (FilterConfig exFilter : filters) {
			if (exFilter.isEnabled()) {
				View view = mViewHlper.addAppsListView(exFilter.getCategory());
				mViewAdapter.addView(view, exFilter.getName());
			}
		}

		// Resetting the adapter and notifying the indicator rebuilds the tab strip from the new
		// views.
		mViewPager.setAdapter(mViewAdapter);
		mIndicator.setViewPager(this.getViewPager());
		mIndicator.notifyDataSetChanged();
		// Hides the indicator that callers show before rebuilding.
		showIndicator(false);
	}

	public void showIndicator(boolean visibile) {
		getActionbar().displayRightIndicator(visibile);
	}

	/**
	 * This is the receiver used to receive completion broadcasts from LiveSyncService.
	 */
	private BroadcastReceiver lssReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//
			// Check result
			//
			if (intent.getAction().equals("com.allerio.android.LIVE_SYNC_COMPLETED")) {
				// Receiver notification
				Log.d("MitaTia", "^ MULTI: Live Sync Completed");
				// setupTabs ends by hiding the indicator again.
				showIndicator(true);
				setupTabs();
			}
			else if (intent.getAction().equals("com.allerio.android.BROADCAST_SERVER_CHECK_COMPLETED") && !LiveSyncService.isRunning() && !isDataServiceUpdating()) {
				showIndicator(true);
				AlleRioActivity.syncLiveData(MultiEventSelectorActivity.this, new Handler());
			}
		}
	};

	/**
	 * This is the receiver used to receive finish home broadcasts
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the menu so the reset can start a fresh app.
			finish();
		}
	};

	@Override
	public String getCurrentWidget() {
		return "multieventselector";
	}

	@Override
	protected void onResume() {
		// Update breadcrumb and sync live data if the data service is not updating.
		MixPanel.breadCrumbUpdate("dashboard");
		// On every resume a live sync starts unless the data service is updating; no handler is
		// passed here.
		if (!isDataServiceUpdating()) {
			showIndicator(true);
			AlleRioActivity.syncLiveData(this, null);
		}
		super.onResume();
	}
}
