package com.allerio.android.activities.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.allerio.android.R;
import com.allerio.android.activities.ActivityFields;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.config.BaseConfig;
import com.allerio.android.db.config.widgets.WidgetConfig;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.net.analytics.InterfaceAnalytics;
import com.allerio.android.ui.actionbar.MitaTiaActionbar;
import com.allerio.android.ui.actionbar.MitaTiaActionbarControls;
import com.allerio.android.utils.LocaleManager;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.advertisement.AdvertisementAbstract;
import com.allerio.android.utils.advertisement.AdvertisingCampaign;
import com.allerio.android.utils.advertisement.AdvertisingSponsorship;
import com.allerio.android.utils.help.UIUtils;
import com.allerio.android.utils.intents.IntentFactory;
import com.flurry.android.FlurryAgent;
import com.viewpagerindicator.TabPageIndicator;

/**
 * Base for fragment-hosting screens. Most shared behaviour is delegated to static helpers on
 * AlleRioActivity. Per-screen state is kept here: the secure and authenticated flags, a lazily
 * built action bar, and the current advert.
 */
public abstract class AlleRioFragmentActivity extends FragmentActivity implements
        MitaTiaActionbarControls, InterfaceAnalytics, ActivityFields {

    /** The default tag for the tab */
    private String defaultTabTag = null;
    
    /** Should this activity be authenticated? */
    private boolean isSecure = false;
    /** Has this activity been authenticated? */
    private boolean isAuthenticated = false;
    
    private MitaTiaActionbar mActionBar;
    
    /**
     * Set only by showAdvert, so it stays null until a subclass asks for an advert. Every
     * lifecycle and click use checks it for null first.
     */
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
    public void close(Cursor c) {
        // Null or already-closed cursors are ignored, so calling this twice is harmless.
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    /**
     * Check to see if we need to prompt the user... or let them in
     */
    private void doSecureCheck() {
    	// Relies on isSecure, which onCreate reads from the intent just before calling this;
    	// calling it earlier sees the default false.
    	AlleRioActivity.doSecureCheck(this, isSecure, false);
    }

    /**
     * Get the app's action action bar
     *
     * @return the action action bar
     */
    @Override
    public MitaTiaActionbar getActionbar() {
        // Built on first use and the same instance is reused for the life of the activity.
        if (mActionBar == null) {
            mActionBar = new MitaTiaActionbar(this);
        }

        return mActionBar;
    }

    /**
     * Get the application config
     *
     * @return the current config
     */
    public AppConfig getConfig() {
        return getDataStore(this).getConfig(this, false);
    }

    /**
     * The default tag for the tab host
     *
     * @return the default tag cased on the activity
     */
    protected String getDefaultTabTag() {
        return defaultTabTag;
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

    /**
     * Get the the TabPageIndicator, if there is one
     *
     * @return the page indicator
     */
    protected TabPageIndicator getTabPageIndicator() {
        // Null when the current layout has no view with this id.
        return (TabPageIndicator) findViewById(R.id.indicator);
    }

    /**
     * Get the viewpager, if there is one
     *
     * @return the current view pager
     */
    protected ViewPager getViewPager() {
        // Null when the current layout has no view with this id.
        return (ViewPager) findViewById(R.id.pager);
    }

    /**
     * Get the widget config object
     *
     * @return the widget config
     */
    public WidgetConfig getWidgetConfig() {
        // Reads the config through the datastore on each call; nothing is cached here.
        return getDataStore(this).getConfig(this, false).getWidgets();
    }

    /**
     * Hide the advertisement bar
     */
    protected void hideAdvert() {
        UIUtils.displayAdvert(this, false);
    }

    /**
     * Get the authentication status of the activity
     *
     * @return authentication status
     */
    public boolean isAuthenticated() {
        return this.isAuthenticated;
    }

    /**
     * Is this acvtivity inside a tab?
     *
     * @return whether or not its inside a tab
     */
    protected boolean isInsideTab() {
    	return AlleRioActivity.isInsideTab(this);
    }

    /**
     * Get the secure flag
     *
     * @return whether or not this app is secure
     */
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
    	// The flag is set before onLoginSuccess runs, so subclass overrides already see
    	// isAuthenticated() as true. super is called whether or not this was a login result.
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
        // super runs first, then the app's locale is re-applied on top of the new configuration.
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
        // The app locale is applied right after super.onCreate, so subclass code that runs after
        // calling super resolves resources in that locale.
        super.onCreate(savedInstanceState);
        Configuration configuration = getBaseContext().getResources().getConfiguration();
        LocaleManager.updateLocale(configuration, getConfig(), getBaseContext());

        // Load up the details from our intent
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Missing extras or a missing "is_secure" key both leave the screen unsecured.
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
        AlleRioActivity.goToAppSelection(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ad != null) {
        	ad.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the notification follows the current
        // "data_update_available" flag. The flag defaults to false when it has never been written.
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
     * Start activity, start the Flurry session
     */
    @Override
    public void onStart() {
        super.onStart();
        // Called for its side effect of building the action bar before the advert bar is
        // processed.
        getActionbar();
        advertBarProcess();
        
        // The Flurry session uses the account from the current config and is paired with
        // onEndSession in onStop. The two calls must stay in matching lifecycle callbacks.
        FlurryAgent.onStartSession(this, getConfig().getFlurryAccount());
    }

    /**
     * Stop the activity, end the Flurry session
     */
    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Check to see if the cursor is null, then refresh it
     *
     * @param c the cursor to refresh
     */
    public void requery(Cursor c) {
        // A null cursor is a no-op.
        if (c != null) {
            c.requery();
        }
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
        // Null makes showAdvert use the dashboard widget config.
        showAdvert(null);
    }

    /**
     * Display the advertisement bar and attach the advert sponsorship object
     *
     * @param cfg widget config object
     */
    protected void showAdvert(BaseConfig cfg) {
    	// isNewSponsorship picks AdvertisingCampaign over AdvertisingSponsorship. A null cfg falls
    	// back to the dashboard widget config, and both kinds use the app namespace. Each call
    	// replaces the stored advert.
    	Log.d( "MitaTia", "^ Show Advertisement. New style? " + getConfig().isNewSponsorship() );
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
        // setup runs only after the advert object is fully built, whichever branch made it.
        ad.setup();
    }

    /**
     * Displays the indicator and hides the refresh (or vice versa)
     *
     * @param isUpdating whether or not the data is in the process of being updated
     * @param isUpdateAvailable whether or not its enabled
     */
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
    	// Static helpers forward to AlleRioActivity so every base activity shares one
    	// implementation.
    	return AlleRioActivity.getDataStore(c);
    }

    /**
     * Check to see if the Update Service is in operation
     *
     * @return whether or not it is running
     */
    public static boolean isDataServiceUpdating() {
    	return AlleRioActivity.isDataServiceUpdating();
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
