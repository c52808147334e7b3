/*
 * Builds a bottom-tab dashboard with an optional featured home tab, one tab per configured module
 * and an optional "more" tab that lists overflow modules. Each module tab's tag is mapped to its
 * module so that tab changes can be reported to analytics. A global FINISH_HOME broadcast closes
 * the activity, and a local broadcast receiver refreshes tab badges. The flag for downloaded live
 * data is kept across configuration changes through the non-configuration instance.
 */
package com.allerio.android.activities.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.activities.base.AlleRioTabActivity;
import com.allerio.android.activities.newsandsocial.FeaturedArticlesActivity;
import com.allerio.android.activities.newsandsocial.NewsBlogActivity;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.activities.others.PreferencesActivity;
import com.allerio.android.activities.others.ProoferAppSelection;
import com.allerio.android.activities.others.ResourcesCheckActivity;
import com.allerio.android.db.config.MitaTiaModule;
import com.allerio.android.db.config.widgets.WidgetConfig;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.analytics.mitatia.Analytics;
import com.allerio.android.services.LiveSyncService;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.help.MultiEventHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uses a TabWidget to navigate between different Genie Mobile modules.
 *
 */
public class DashboardTabsActivity extends AlleRioTabActivity implements
		TabHost.OnTabChangeListener {
    
	/**
	 * Maps each module tab's tag to its module, filled by addTab and read by onTabChanged; the
	 * home and more tabs are never put here, so lookups for them return null.
	 */
	private HashMap<String, MitaTiaModule> mModuleWidgets;
	/**
	 * Modules shown as tabs, in tab order; jumpToMultiEventSelector also scans them.
	 */
	private ArrayList<MitaTiaModule> mModules;

    /**
     * Set when a live sync completes; returned by onRetainNonConfigurationInstance and read back
     * in onCreate so a rotation does not lose it.
     */
    private boolean mGotMessages = false;

    /**
     * Called to close activity if other activity wants to take the UI
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Finishes the dashboard whenever FINISH_HOME is received.
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Handles local sync broadcasts; one intent can match the badge branch and then one of the two
     * sync branches.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only badge refresh in previous activity, not spawning a new syncData request!
            if(intent.getAction().equals("com.allerio.android.REFRESH_BADGES")) {
                // Only redraws badges from stored counts; it does not start a new sync.
                updateBadgeCounts();
                Log.d("MitaTia", "^ DASH: Badges updated");
            }

            // Remember that new live data was downloaded
            if (intent.getAction().equals("com.allerio.android.LIVE_SYNC_COMPLETED")) {
                Log.d("MitaTia", "^ DASH: Live Sync Completed");
                mGotMessages = true;
            } else if (intent.getAction().equals("com.allerio.android.BROADCAST_SERVER_CHECK_COMPLETED")) {
                // A new live sync starts only when neither the sync service nor a data update is
                // already running, so two syncs never overlap from here.
                if (!LiveSyncService.isRunning() && !AlleRioActivity.isDataServiceUpdating()) {
                    AlleRioActivity.syncLiveData(DashboardTabsActivity.this, new Handler());
                }
            }
        }
    };
    
	
	/**
	 * Adds a tab in the tabs view for the given Genie Mobile module.
	 * @param module	the module containing configuration data for the tab
	 * @param isFirst	first tab in tabbed UI
	 */
	private void addTab(MitaTiaModule module, boolean isFirst){
		// The module's intent becomes the tab content unless the secure check below swaps it out.
		Intent intent = module.getIntent(); 
		Bundle b = new Bundle();
		// The tag is used both as the TabHost tag and as the key into mModuleWidgets, which links
		// tab changes back to this module.
		String tag = uniquifyTag(module.getKey());
		
		mModuleWidgets.put(tag, module);
		
		// Modules without an is_secure extra count as not secure.
		boolean isSecure = intent.getExtras().getBoolean("is_secure",false);
		boolean isVistorAuthenticated = LoginManager.isVisitorAuthenticated(this);
		// A secure module opened by a visitor who is not logged in shows LoginActivity inside the
		// tab, with the module key passed on as target_intent.
		if( isSecure && !isVistorAuthenticated ) {
			intent = new Intent (this, LoginActivity.class);
			b.putBoolean("inside_tab", true);
			b.putString("target_intent", module.getKey());
		}
		
		// Both branches set is_home; only the later tabs also hide the home button and advert and
		// take their window title from the module label.
		if(isFirst) {
			b.putBoolean("is_home", true);			
		} else {
			// other tab in tabbed UI
			b.putBoolean("is_home", true);
			b.putBoolean("hide_home", true);
			b.putBoolean("hide_advert", true);
			b.putString("window_title", module.getLabelString());					
		}
		
		// Adds the tab flags to whichever intent was chosen, the module's or the login one.
		intent.putExtras(b);		
		
		getTabHost().addTab(getTabHost().newTabSpec(tag)
							.setIndicator(buildBottomIndicator(module))
							.setContent(intent));
	}

    @Override
    public String getCurrentWidget(){
        return "dashboard";
    }

    /**
     * Opens every module of type multieventselector, but only when the launch intent carries
     * open_multievent_selector as true; with no extras it does nothing.
     */
    private void jumpToMultiEventSelector() {
        Bundle b = getIntent().getExtras();

        if(b != null) {
            boolean showMultieventSelect = b.getBoolean("open_multievent_selector", false);

            if(showMultieventSelect) {
                for(MitaTiaModule module : mModules) {
                    if("multieventselector".equals(module.getWidgetType())) {
                        openWidget(this, module);
                    }
                }
            }
        }
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		Log.i("MitaTia", "^ DASH: Starting DashboardTabsActivity");

        super.onCreate(savedInstanceState);
       
		setContentView(R.layout.generic_tabs_bottom);
				
		TabHost tabHost				= getTabHost();
		
		//Hide the actionbar completely
        getActionbar().setActionBarVisibility(Boolean.valueOf(false));
		
		mModuleWidgets = new HashMap<String, MitaTiaModule>();
		
		// Modules are fetched in "tabs" mode from the dashboard's tab widget list.
		mModules 	= getWidgetConfig().getModules(this, getWidgetConfig().getDashboard().getTabWidgets(), "tabs");
		// The retained object is the Boolean that onRetainNonConfigurationInstance returned.
		Object onRestore = getLastNonConfigurationInstance();
		if(onRestore != null){
			mGotMessages = ((Boolean)onRestore).booleanValue();
		}
		
		// The listener is set before any tab is added, so the first tab the TabHost selects is
		// also reported.
		tabHost.setOnTabChangedListener(this);
		
		// The featured home tab is added first, so it sits before all module tabs.
		if( getWidgetConfig().getDashboard().isShowFeatured() ) {
			Intent intent = new Intent(this, FeaturedArticlesActivity.class);			
			Bundle b = new Bundle();
			b.putBoolean("is_home", true);
			intent.putExtras(b);
			tabHost.addTab(tabHost.newTabSpec("tab_home")
			.setIndicator(buildBottomIndicator(R.drawable.ic_gm_tab_home, getString(R.string.home_tab_title)))
			.setContent(intent));
		}
		
		// Only the first module tab gets isFirst, even when a featured home tab comes before it.
		boolean isFirst = true;
		for(MitaTiaModule m : mModules) {
			addTab(m, isFirst);
			isFirst = false;
		}
		
		//Do we need an overflow tab?
		if( getWidgetConfig().getDashboard().requiresTabOverflow() ) {
			// Overflow modules are fetched in "list" mode and shown through one navigation screen
			// titled with the "more" label.
			ArrayList<MitaTiaModule> overflow = getWidgetConfig().getModules(this, getWidgetConfig().getDashboard().getTabOverflowWidgets(), "list");
			Intent intent = WidgetConfig.getNavIntent(this, overflow, getString(R.string.more_tab_title));
			Bundle b = new Bundle();
			b.putBoolean("hide_home", true);
			b.putBoolean("hide_advert", true);
			intent.putExtras(b);
			tabHost.addTab(tabHost.newTabSpec("tab_more")
					.setIndicator(buildBottomIndicator(R.drawable.ic_gm_tab_more, getString(R.string.more_tab_title)))
					.setContent(intent));			
		}
		
		// Without a default tag the TabHost keeps the tab it selected first.
		if(getDefaultTabTag() != null) {
			tabHost.setCurrentTabByTag(getDefaultTabTag());
		}

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.allerio.android.FINISH_HOME");
        // FINISH_HOME goes through the system broadcast, while sync events below use the local
        // broadcast manager.
        registerReceiver(receiver, filter);

        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction("com.allerio.android.REFRESH_BADGES");
        // Only REFRESH_BADGES is added to this filter.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, broadcastFilter);

        // Draws the badges once at start instead of waiting for the first broadcast.
        updateBadgeCounts();
        jumpToMultiEventSelector();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Builds with the proofer enabled get the developer menu.
    	if (getResources().getBoolean(R.bool.proofer_available))
    		new MenuInflater(this).inflate(R.menu.home_dev,menu);
    	else
            new MenuInflater(this).inflate(R.menu.home,menu);
        return super.onCreateOptionsMenu(menu);
    }
    

    /*
     * Remove receivers
     */
    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate.
        unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        super.onDestroy();
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Stays true for every recognised item; any other item returns false.
    	boolean handled = true;
    	
        if (item.getItemId() == R.id.menu_settings) {
            Intent prefIntent = new Intent(this, PreferencesActivity.class);
            startActivity(prefIntent);
        } else if (item.getItemId() == R.id.menu_search) {
			onSearchRequested();
		} else if (item.getItemId() == R.id.menu_initialise) {
			initialiseData(this, null);
		} else if (item.getItemId() == R.id.menu_reset) {
            // Reset leaves an active multi-event; otherwise the user only gets a toast.
            if (getDataStore(this).isMultiEventActive()) {
                MultiEventHelper.onMultiEventReturnClick(this);
            } else {
                UserNotifications.showDefaultToast(this, "Nothing to reset!", false);
            }
		} else if (item.getItemId()== R.id.menu_proofer) {
			Intent intent = new Intent(this, ProoferAppSelection.class);
			startActivity(intent);
		} else if (item.getItemId()== R.id.menu_resources) {
			Intent intent = new Intent(this, ResourcesCheckActivity.class);
			startActivity(intent);
		} else {
			handled = false;
		}
        return handled;
    }

    /*
     * Refreshes the activity of the current tab, if connected
     */
    public void onRefreshClick(View v) {
        // The current tab's activity is treated as refreshable; an exception thrown by refresh is
        // logged and not passed on.
        if(NetworkDownloader.isConnected(this)) {
                NewsBlogActivity.SubActivityRefreshable activity = (NewsBlogActivity.SubActivityRefreshable) getCurrentActivity();
                try {
                    activity.refresh();
                } catch (Exception e) {
                    Log.e("MitaTia", "^ NEWS: Error refreshing: " + e.getMessage());
                }
        } else {
        	UserNotifications.showNoNetworkToast(this);
        }
    }
    
    
  /*
   * Save the flag for content messages contained inside the database.
   * (non-Javadoc)
   * @see android.app.Activity#onRetainNonConfigurationInstance()
   */
  @Override
  public Object onRetainNonConfigurationInstance() {
    // Autoboxed to a Boolean, which onCreate casts back.
    return mGotMessages;
  }
  
  /*
   * Send an analytics event for the opened tab.
   * (non-Javadoc)
   * @see android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.String)
   */
  @Override
  public void onTabChanged(String tabId) {
    //Notify analytics that this tab is opened
    if("tab_home".equals(tabId)) {
      // The featured home tab is reported as the news widget.
      Analytics.notifyWidgetOpen(DashboardTabsActivity.this, "news");
    } else {
      // Tabs not in the map, such as tab_more, report nothing.
      MitaTiaModule module = mModuleWidgets.get(tabId);
      if( module != null ) {
        Intent intent = module.getIntent();
        if ( intent != null ) {
          //Info pages are reported as a details view
          if( module.getWidgetType().equals("info") && ( intent.getExtras() != null ) ) {
            long id = intent.getExtras().getLong("entity_id", -1);
            if( id > 0 ) {
              //Send event to analytics
              Analytics.notifyDetailsOpen(DashboardTabsActivity.this, "infopages", id);
            }
          } else {
            //Send event to analytics
            Analytics.notifyWidgetOpen(DashboardTabsActivity.this, module.getWidgetType());
          }
        }
      }
    }    
  }

  /*
   * Refresh the badge counts
   */
  private void updateBadgeCounts() {
    // Recounts the badges asynchronously for the tab views held in mViewHolders.
    new AlleRioTabActivity.RefreshBadgeCountOnTabs().execute(mViewHolders);
  }

}
