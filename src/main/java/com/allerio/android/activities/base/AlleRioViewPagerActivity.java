/*
 * Base for ViewPager screens built on FragmentActivity. onCreate applies the configured locale,
 * reads the secure flag from the intent extras and runs the secure check. onStart creates the
 * action bar and processes the advert bar, and onResume checks the update notification and resumes
 * any advert. A login result accepted in onActivityResult sets the authenticated flag and then
 * calls the onLoginSuccess hook. The pager and its indicator are found by fixed view ids, so a
 * subclass layout must use those ids.
 */
package com.allerio.android.activities.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.allerio.android.R;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.config.BaseConfig;
import com.allerio.android.db.config.widgets.WidgetConfig;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.net.analytics.IAnalytics;
import com.allerio.android.ui.actionbar.MitaTiaActionbar;
import com.allerio.android.ui.actionbar.MitaTiaBottomActionbar;
import com.allerio.android.ui.actionbar.IMitaTiaActionbarControls;
import com.allerio.android.ui.actionbar.IMitaTiaBottomActionbarControls;
import com.allerio.android.utils.LocaleManager;
import com.allerio.android.utils.PersistentStringCache;
import com.allerio.android.utils.advertisement.AdvertisementAbstract;
import com.allerio.android.utils.advertisement.AdvertisingCampaign;
import com.allerio.android.utils.advertisement.AdvertisingSponsorship;
import com.allerio.android.utils.help.MultiEventHelper;
import com.allerio.android.utils.help.UIUtils;
import com.allerio.android.utils.intents.IntentFactory;
import com.viewpagerindicator.TabPageIndicator;

/**
 * Shared base for view pager screens; it mirrors AlleRioTabActivity but has no tab tags or
 * badge holders.
 */
public abstract class AlleRioViewPagerActivity extends FragmentActivity implements IMitaTiaActivity, IMitaTiaActionbarControls, IMitaTiaBottomActionbarControls, IAnalytics, IActivityFields {

	private String defaultTabTag = null;
	
	/**
	 * Set from IS_SECURE_EXTRA in onCreate, before doSecureCheck reads it.
	 */
	private boolean isSecure = false;
	/**
	 * Becomes true after an accepted login result or a call to setIsAuthenticated.
	 */
	private boolean isAuthenticated = false;
	
	/**
	 * Created lazily by their getters, so the fields can be null before the first call.
	 */
	private MitaTiaActionbar mActionBar;
	private MitaTiaBottomActionbar mBottomActionBar;
	/**
	 * Null until showAdvert runs; pause, resume and clicks skip it while null.
	 */
	private AdvertisementAbstract ad;
	
	// Link to static method
	public void advertBarProcess() {
		AlleRioActivity.advertBarProcess(this);
	}
	
	@Override
	public void checkForNotifications() {
		// An unset preference counts as false, so the notification shows only after the flag is
		// stored as true.
		boolean updateAvailable = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("data_update_available", false);
		getActionbar().displayNotification(updateAvailable);
	}

	@Override
	public void close(Cursor c) {
		// Null or already closed cursors are skipped, so closing twice is harmless.
		if( c != null && !c.isClosed() ) c.close();
	}

	/**
	 * Perform secure activity check.
	 */
	private void doSecureCheck() {
		// Runs last in onCreate, once the secure flag is known.
		AlleRioActivity.doSecureCheck(this, isSecure, false);
	}
	
	@Override
	public MitaTiaActionbar getActionbar() {
		// The first call creates the bar for this activity; later calls reuse it.
		if( mActionBar == null ) mActionBar = new MitaTiaActionbar(this);
		return mActionBar;
	}
	
	@Override
	public int getActivityType() {
		return ACTIVITY_TYPE_EG_VIEWPAGER_ACTIVITY;
	}

	@Override
	public MitaTiaBottomActionbar getBottomActionbar() {
		if( mBottomActionBar == null ) mBottomActionBar = new MitaTiaBottomActionbar(this);
		return mBottomActionBar;
	}

	@Override
	public AppConfig getConfig() {
		// Read from the shared datastore on every call, with no copy kept here.
		return getDataStore(this).getConfig(this, false);
	}
	
	/**
	 * Retrieve the default tab tag as a string.
	 * 
	 * @return
	 */
	protected String getDefaultTabTag() {
		return defaultTabTag;
	}
	
	@Override
	public Object getLastNonConfigurationInstance() {
		return super.getLastNonConfigurationInstance();
	}
	
	@Override
	public PersistentStringCache getStringCache() {
		return PersistentStringCache.getInstance(this);
	}
	
	/**
	 * Retrieve the {@link TabPageIndicator} instance used in this activity.
	 * 
	 * @return
	 */
	protected TabPageIndicator getTabPageIndicator() {
		// Searched by id on every call; it returns null when the current content view has no view
		// with that id.
		return (TabPageIndicator)findViewById(R.id.indicator);
	}
	
	/**
	 * Retrieve the {@link ViewPager} instance used in this activity.
	 *
	 * @return
	 */
	protected ViewPager getViewPager() {
		return (ViewPager)findViewById(R.id.pager);
	}
	
	@Override
	public WidgetConfig getWidgetConfig() {
		return getDataStore(this).getConfig(this, false).getWidgets();
	}

	@Override
	public void hideAdvert() {
		UIUtils.displayAdvert(this, false);
	}

	@Override
	public boolean isAuthenticated() {
		return isAuthenticated;
	}

	@Override
	public boolean isInsideTab() {
		return AlleRioActivity.isInsideTab(this);
	}
	
	@Override
	public boolean isSecure() {
		return isSecure;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result the shared helper accepts as a login success sets the flag and calls the
		// hook, and both happen before the framework handler.
		if (AlleRioActivity.doLoginActivityResult(this, requestCode, resultCode)) {
			isAuthenticated = true;
			// After processing on the result above, let the subclasses perform their work
			onLoginSuccess();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onAdClick(View v) {
		if( ad != null ) ad.adClick();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Puts the configured locale back on the new configuration after every change.
		LocaleManager.updateLocale(newConfig, getConfig(), getBaseContext());
	}
	
	public void onContactItemClick(View v) {
		Intent intent = IntentFactory.getContactDetailsIntent(this, v);
		startActivityCarefully(this, intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	
		Configuration config = getBaseContext().getResources().getConfiguration();
		// The locale is applied straight after super.onCreate, before the extras are read.
		LocaleManager.updateLocale(config, getConfig(), getBaseContext());

		// Missing extras leave the screen not secure.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isSecure = extras.getBoolean(IS_SECURE_EXTRA, false);
		}		

		// Check the secure state of the activity
		doSecureCheck();
	}

	public void onHomeClick(View v) {
		AlleRioActivity.goHome(this);
	}

	// Hook for subclasses, called after a successful login
	protected void onLoginSuccess() {}

	public void onMultiEventReturnClick(View v) {
		MultiEventHelper.onMultiEventReturnClick(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The advert, if one exists, follows the activity's pause and resume.
		if( ad != null ) ad.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The update notification is checked again each time the screen returns.
		checkForNotifications();
		if( ad != null ) ad.resume();
	}

	public void onSearchClick(View v) {
		onSearchRequested();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Creates the lazy action bar before the advert bar is processed.
		getActionbar();
		advertBarProcess();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void requery(Cursor c) {
		if( c != null ) c.requery();
	}
	
	/**
	 * Set the authenticated value.
	 * 
	 * @param value
	 */
	protected void setIsAuthenticated(boolean value) {
		isAuthenticated = value;
	}
	
	@Override
	public void showIndicator(boolean visible, boolean refreshActive) {
		getActionbar().displayAppropriateIndicator(visible, refreshActive);
	}
	
	/**
	 * With a null cfg, the dashboard widget config supplies the advert content; otherwise the
	 * given config does.
	 */
	protected void showAdvert(BaseConfig cfg) {
		// If we have a sponsorship campaign, show it too,
		// not just a standard 'sponsored By' text statement.
		if (getConfig().isNewSponsorship()) {
			if (cfg == null) {
				ad = new AdvertisingCampaign(this, getWidgetConfig().getDashboard(), getConfig().getNamespace());
			}
			else {
				ad = new AdvertisingCampaign(this, cfg, getConfig().getNamespace());
			}
		}
		else {
			if (cfg == null) {
				ad = new AdvertisingSponsorship(this, getWidgetConfig().getDashboard(), getConfig().getNamespace());
			}
			else {
				ad = new AdvertisingSponsorship(this, cfg, getConfig().getNamespace());
			}
		}
		
		// Setup runs only after the field holds the new advert, so later pause, resume and clicks
		// reach this instance.
		ad.setup();
	}
	
	protected void showAdvert() {
		showAdvert(null);
	}
	
	// Link to static method
	public static Datastore getDataStore(Context c) {
		return AlleRioActivity.getDataStore(c);
	}
	
	protected static void initialiseData(Context context, String version) {
		AlleRioActivity.initialiseData(context, version, false);
	}
	
	public static boolean isDataServiceUpdating() {
		return AlleRioActivity.isDataServiceUpdating();
	}
	
	public static void startActivityCarefully(Context context, Intent intent) {
		AlleRioActivity.startActivityCarefully(context, intent);
	}
}
