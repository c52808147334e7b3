package com.allerio.android.activities.base;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.config.BaseConfig;
import com.allerio.android.db.config.MitaTiaModule;
import com.allerio.android.db.config.widgets.WidgetConfig;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.net.analytics.IAnalytics;
import com.allerio.android.ui.actionbar.MitaTiaActionbar;
import com.allerio.android.ui.actionbar.IMitaTiaActionbarControls;
import com.allerio.android.utils.LocaleManager;
import com.allerio.android.utils.PersistentStringCache;
import com.allerio.android.utils.advertisement.AdvertisementAbstract;
import com.allerio.android.utils.advertisement.AdvertisingCampaign;
import com.allerio.android.utils.advertisement.AdvertisingSponsorship;
import com.allerio.android.utils.help.MultiEventHelper;
import com.allerio.android.utils.help.UIUtils;
import com.allerio.android.utils.intents.IntentFactory;

/**
 * List-screen counterpart of the fragment base, with the same secure, advert and action bar
 * handling. Adds empty-list text, a string cache and a fixed activity type.
 */
public abstract class AlleRioListActivity extends ListActivity implements IMitaTiaActivity, IMitaTiaActionbarControls, IAnalytics, IActivityFields {
    /** Should this activity be authenticated? */
    private boolean isSecure = false;
    
    /** Has this activity been authenticated? */
    private boolean isAuthenticated = false;
    
    private MitaTiaActionbar mActionBar;
    
    /**
     * Cached android.R.id.empty view, looked up on the first setEmptyListText call.
     */
    TextView empty;
    
    private AdvertisementAbstract ad;
    
    public void advertBarProcess() {
    	AlleRioActivity.advertBarProcess(this);
    }
    
    /**
     * Checks to see if there is a data update available to the app. If there is we add the 
     * refresh button back
     */
    @Override
    public void checkForNotifications() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean dataUpdate = preferences.getBoolean("data_update_available", false);
        getActionbar().displayNotification(dataUpdate);
    }

    /**
     * Tests for a null then closes cursor
     *
     * @param c the closeable
     */
    @Override
    public void close(Cursor c) {
        // Null or already-closed cursors are skipped, so repeat calls are no-ops.
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    /**
     * Check to see if we need to prompt the user... or let them in
     */
    protected void doSecureCheck() {
    	// Uses isSecure, which is only filled in by onCreate just before this call.
    	AlleRioActivity.doSecureCheck(this, isSecure, false);
    }

    /**
     * Get the app's action action bar
     *
     * @return the action action bar
     */
    @Override
    public MitaTiaActionbar getActionbar() {
        if (mActionBar == null) {
            // Created on first use and reused afterwards.
            mActionBar = new MitaTiaActionbar(this);
        }

        return mActionBar;
    }

	@Override
	public int getActivityType() {
		// A fixed value for every list screen; subclasses get it unless they override.
		return ACTIVITY_TYPE_EG_LIST_ACTIVITY;
	}

    /**
     * Get the application config
     *
     * @return the current config
     */
    @Override
    public AppConfig getConfig() {
        return getDataStore(this).getConfig(this, false);
    }

    /**
     * Get the last non-configuration instance from the parent
     *
     * @return the retained object
     */
    @Override
    public Object getLastNonConfigurationInstance() {
        return super.getLastNonConfigurationInstance();
    }

    @Override
    public PersistentStringCache getStringCache() {
        // Fetched through getInstance on every call rather than held in a field.
        return PersistentStringCache.getInstance(this);
    }

    /**
     * Get the widget config object
     *
     * @return the widget config
     */
    @Override
    public WidgetConfig getWidgetConfig() {
        // Reads the config through the datastore each time.
        return getDataStore(this).getConfig(this, false).getWidgets();
    }

    /**
     * Hide the advertisement bar
     */
    @Override
    public void hideAdvert() {
        UIUtils.displayAdvert(this, false);
    }

    /**
     * Get the authentication status of the activity
     *
     * @return authentication status
     */
    @Override
    public boolean isAuthenticated() {
        return this.isAuthenticated;
    }

    /**
     * Is this acvtivity inside a tab?
     *
     * @return whether or not its inside a tab
     */
    @Override
    public boolean isInsideTab() {
    	return AlleRioActivity.isInsideTab(this);
    }

    /**
     * Get the secure flag
     *
     * @return whether or not this app is secure
     */
    @Override
    public boolean isSecure() {
        return isSecure;
    }

    /**
     * Handle the result of the login activity
     *
     * @param requestCode code of the request
     * @param resultCode code we got back
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The flag is set before onLoginSuccess so overrides see the screen as authenticated.
    	// super is always called afterwards.
    	if(AlleRioActivity.doLoginActivityResult(this, requestCode, resultCode)){
            this.isAuthenticated = true;
            onLoginSuccess();
        }
    	super.onActivityResult(requestCode, resultCode, data);
    }

    public void onAdClick(View v) {
        if (ad != null) {
            ad.adClick();
        }
    }

    /**
     * The configuration has changed, this can happen if the activity is resumed from the stack
     * after being temporarily destroyed - so set the locale again
     *
     * @param newConfig the new config
     */
	 @Override
	public void onConfigurationChanged(Configuration newConfig) {
	   super.onConfigurationChanged(newConfig);
	   LocaleManager.updateLocale(newConfig, getConfig(), getBaseContext());
	}

    /**
     * If we have a contact link, fire the 'Contact' intent
     */
    public void onContactItemClick(View v) {
    	Intent intent = IntentFactory.getContactDetailsIntent(this, v);
    	startActivityCarefully(this, intent);	
    }

    /**
     * Create the activity, do the base activity setup
     *
     * @param savedInstanceState bundle of extras
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before any subclass code that follows super.onCreate, so resources
        // resolve in the app locale.
        super.onCreate(savedInstanceState);
        Configuration configuration = getBaseContext().getResources().getConfiguration();
        LocaleManager.updateLocale(configuration, getConfig(), getBaseContext());

        // Load up the details from our intent
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Missing extras or key leave the screen unsecured.
            isSecure = b.getBoolean("is_secure", false);
        }
        // Check to see if we're a secure activity
        doSecureCheck();
    }

    /**
     * Handles the home launcher button
     *
     * @param v the Item which was clicked
     */
    public void onHomeClick(View v) {
        AlleRioActivity.goHome(this);
    }

    /**
     * Extended by subclasses, fired when it is determined that the login was successful
     */
    protected void onLoginSuccess() {
        // nothing to do, extended by children
    }

    /**
     * If we have multi events, take us back to the app selection screen
     */
    public void onMultiEventReturnClick(View v) {
        // Goes through MultiEventHelper rather than AlleRioActivity.goToAppSelection, which the
        // fragment base uses.
        MultiEventHelper.onMultiEventReturnClick(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // ad is null until showAdvert runs, hence the checks here, in onResume and in onAdClick.
        if (ad != null) {
        	ad.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads "data_update_available" each time the screen returns, defaulting to false.
        checkForNotifications();
        if (ad != null) {
        	ad.resume();
        }
    }

    /**
     * On search click, kick out a search dialogue
     *
     * @param v the item that was clicked, e.g. the Item
     */
    public void onSearchClick(View v) {
        onSearchRequested();
    }

    /**
     * Start activity, set up the action bar and advert bar
     */
    @Override
    public void onStart() {
        // Unlike the fragment base, no Flurry session is started here, and onStop has nothing to
        // end.
        super.onStart();
        getActionbar();
        advertBarProcess();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Check to see if the cursor is null, then refresh it
     *
     * @param c the cursor to refresh
     */
    @Override
    public void requery(Cursor c) {
        if (c != null) {
            // A null cursor is ignored.
            c.requery();
        }
    }

    /**
     * Set the empty text on the ListView
     *
     * @param resId the String resource ID
     */
    public void setEmptyListText(int resId) {
        // The layout must contain a TextView with android.R.id.empty. Otherwise empty stays null
        // and setText throws a NullPointerException. The lookup is retried on each call while it
        // is null.
        if (empty == null) {
            empty = (TextView) findViewById(android.R.id.empty);
        }
        empty.setText(resId);
    }

    public void setEmptyListText(String text) {
        // Same lookup and precondition as the resource-id overload.
        if (empty == null) {
            empty = (TextView) findViewById(android.R.id.empty);
        }
        empty.setText(text);
    }

    /**
     * Define whether or not this activity is authenticated
     *
     * @param isAuthenticated the authentication status
     */
    protected void setIsAuthenticated(boolean isAuthenticated) {
        this.isAuthenticated = isAuthenticated;
    }
    
    /**
     * Display the advertisement bar
     */
    protected void showAdvert() {
        showAdvert(null);
    }

    /**
     * Display the advertisement bar and attach the advert sponsorship object
     *
     * @param cfg widget config object
     */
    protected void showAdvert(BaseConfig cfg) {
    	// A null cfg falls back to the dashboard widget config. Each call replaces the stored
    	// advert, and setup runs once it is built.
    	if (getConfig().isNewSponsorship()) {
	        if (cfg == null) {
	            ad = new AdvertisingCampaign(this, getWidgetConfig().getDashboard(), getConfig().getNamespace());
	        } else {
	            ad = new AdvertisingCampaign(this, cfg, getConfig().getNamespace());
	        }
    	} else {
	        if (cfg == null) {
	            ad = new AdvertisingSponsorship(this, getWidgetConfig().getDashboard(), getConfig().getNamespace());
	        } else {
	            ad = new AdvertisingSponsorship(this, cfg, getConfig().getNamespace());
	        }
    	}
        ad.setup();
    }
    
    /**
     * Displays the indicator and hides the refresh (or vice versa)
     *
     * @param isUpdating whether or not the data is in the process of being updated
     * @param isUpdateAvailable whether or not its enabled
     */
    @Override
    public void showIndicator(boolean isUpdating, boolean isUpdateAvailable) {
        getActionbar().displayAppropriateIndicator(isUpdating, isUpdateAvailable);
    }

    // ================= HELPERS =================
    
    /**
     * Get the app Db
     *
     * @param c context
     * @return the database
     */
    public static Datastore getDataStore(Context c) {
    	return AlleRioActivity.getDataStore(c);
    }
    
    protected static void openWidget(Context context, MitaTiaModule module) {
    	AlleRioActivity.openWidget(context, module);
    }
    
    /**
     * Attempts to start a remote activity - handles the case where there is no handler.
     *
     * @param context the context from which to carefully launch in
     * @param intent intent to attempt to send
     */
    public static void startActivityCarefully(Context context, Intent intent) {
    	AlleRioActivity.startActivityCarefully(context, intent);
    }
}
