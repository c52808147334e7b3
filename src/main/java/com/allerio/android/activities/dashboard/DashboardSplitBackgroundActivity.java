/*
 * Shows the dashboard as an icon grid over two background images, upper and lower, with the screen
 * locked to portrait. onCreate builds the grid, restores the retained mGotMessages flag and
 * registers a global FINISH_HOME receiver and a local sync receiver, which onDestroy unregisters.
 * No message is queried here, and no progress indicator is shown. onResume starts a live sync
 * until LIVE_SYNC_COMPLETED sets mGotMessages, and a completed server check starts a sync when no
 * sync or data update is running. A tap on the upper background logs the screen metrics and the
 * image sizes.
 */
package com.allerio.android.activities.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.activities.others.PreferencesActivity;
import com.allerio.android.activities.others.ProoferAppSelection;
import com.allerio.android.activities.others.ResourcesCheckActivity;
import com.allerio.android.activities.others.SearchResultsListActivity;
import com.allerio.android.adapters.other.DashboardIconAdapter;
import com.allerio.android.db.config.MitaTiaModule;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.help.MultiEventHelper;
import com.allerio.android.utils.help.ProoferUtils;
import com.allerio.android.utils.intents.IntentFactory;

import java.util.ArrayList;

public class DashboardSplitBackgroundActivity extends AlleRioActivity implements AdapterView.OnItemClickListener {
    /**
     * Passed to DashboardIconAdapter right after the 0 argument, as in the grid dashboard.
     */
    private final int ICONS_PER_GRID = 9;

    
    private ArrayList<MitaTiaModule> mModules;
    private GridView                mGrid1;
    private DashboardIconAdapter    mGridAdapter;
    /**
     * Set by syncReceiver on LIVE_SYNC_COMPLETED and retained across configuration changes; while
     * it is false, onResume starts a live sync.
     */
    private boolean                 mGotMessages = false;
    long latestMessageId = 0;

    /**
     * Filled by buildGridUI before the click listener can read its height.
     */
    private ImageView mLowerBg;
    private ImageView mUpperBg;
    
    private void buildGridUI() {
        LinearLayout win = (LinearLayout) findViewById(R.id.dashboard_window);
        
        mUpperBg = (ImageView) findViewById(R.id.dashboard_upperBackground);
        mLowerBg = (ImageView) findViewById(R.id.dashboard_lowerBackground);
        
        // Log screen and background dimensions when the upper background is tapped
        mUpperBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {               
                // The metrics are read when the tap happens, so the logged sizes reflect the
                // laid-out views. The height sum line can be compared with the screen height.
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                
                Log.d("MitaTia", "^ DASH: API               : " + Build.VERSION.SDK_INT);                
                Log.d("MitaTia", "^ DASH: Screen width      : " + metrics.widthPixels);
                Log.d("MitaTia", "^ DASH: Screen height     : " + metrics.heightPixels);
                Log.d("MitaTia", "^ DASH: Screen density    : " + metrics.density);
                Log.d("MitaTia", "^ DASH: Screen density DPI: " + metrics.densityDpi);
                
                Log.d("MitaTia", "^ DASH: BackgroundUpper.width : " + mUpperBg.getWidth());
                Log.d("MitaTia", "^ DASH: BackgroundUpper.height: " + mUpperBg.getHeight());
                Log.d("MitaTia", "^ DASH: BackgroundLower.height: " + mLowerBg.getHeight());
                Log.d("MitaTia", "^ DASH:             height sum: " + (mLowerBg.getHeight() + mUpperBg.getHeight()));
                Log.d("MitaTia", "^ DASH: ----------------------");
            } 
            
        });
        
        // True in a proofer build or during multi-event mode, and in that case the bundled upper
        // and lower drawables are skipped.
        boolean getLiveArtwork = false;
        
        if (getResources().getBoolean(R.bool.proofer_available) || getDataStore(this).isMultiEventActive()) {
            getLiveArtwork = true;
        }
        
        // The container for the grid will need it's layout updating
        win.setBackgroundColor(getConfig().getArtwork().getBackgroundColour().getColour());
        
        // Each half is checked on its own. If only one image is available, the other half shows
        // the window colour set just above.
        if (getConfig().getArtwork().hasDashboardBackgroundUpperArtwork() && !getLiveArtwork) {
            mUpperBg.setImageResource(R.drawable.custom_background_upper);
        }
        if (getConfig().getArtwork().hasDashboardBackgroundLowerArtwork() && !getLiveArtwork) {
            mLowerBg.setImageResource(R.drawable.custom_background_lower);
        }
        
        // The title is set to an empty string instead of the event name or a logo.
        getActionbar().setTitle("");
        
        // Update all assets
        if (getLiveArtwork) {
            // Called with the final flag set to true, where the grid dashboard passes false.
            ProoferUtils.getProoferPreviewArtwork(this, getConfig(), false, true, true);
        }
        
        mModules = getWidgetConfig().getModules(this, getWidgetConfig().getDashboard().getWidgets(), "grid", getConfig().getArtwork().getPrimaryIconSet());
        
        mGrid1 = (GridView) findViewById(R.id.dashboard_grid_1);
        // The final argument tells the adapter whether the dashboard includes the "myinbox"
        // widget.
        mGridAdapter = new DashboardIconAdapter(this,
                mModules,                                      
                getConfig().getArtwork().getDashboardWidgetFontColour(
                        this, getConfig().getArtwork().getPrimaryIconSet()), 0, ICONS_PER_GRID,
                getWidgetConfig().getDashboard().hasWidget("myinbox"));
        mGrid1.setAdapter(mGridAdapter);
        mGrid1.setOnItemClickListener(this);
        
        if (getWidgetConfig().getDashboard().isSponsorDisplayed()) {
            showAdvert();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("MitaTia", "^ DASH: Starting DashboardSplitBackgroundActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_split_background);
        // Locks the screen to portrait, so the split background always has the same orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        getActionbar().displaySearch(true);
        buildGridUI();
        
        // The cast assumes that any retained object is the Boolean returned by
        // onRetainNonConfigurationInstance.
        Object resoredData = getLastNonConfigurationInstance();
        if (resoredData != null) {
            mGotMessages = ((Boolean)resoredData).booleanValue();
        }
        

        //Add filter to finish if notification from Tab group received
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.allerio.android.FINISH_HOME");
        // This receiver is registered with the context, and onDestroy unregisters it.
        registerReceiver(receiver, filter);
        
        // Relies on mModules, which buildGridUI has just filled.
        jumpToMultiEventSelector(mModules);
        
        // Add filter for sync broadcasts
        IntentFilter syncFilter = new IntentFilter();
        syncFilter.addAction("com.allerio.android.REFRESH_BADGES");
        syncFilter.addAction("com.allerio.android.BROADCAST_SERVER_CHECK_COMPLETED");
        syncFilter.addAction("com.allerio.android.LIVE_SYNC_COMPLETED");
        // Must come after buildGridUI because REFRESH_BADGES uses mGridAdapter.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, syncFilter);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getResources().getBoolean(R.bool.proofer_available)) {
            new MenuInflater(this).inflate(R.menu.home_dev, menu);
        }
        else {
            new MenuInflater(this).inflate(R.menu.home, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        // Unregisters both receivers that onCreate registered.
        unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        
        super.onDestroy();
        
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    
    /**
     * Handle sync broadcasts
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Independent of the if/else chain below; each intent matches at most one action.
            if (intent.getAction().equals("com.allerio.android.REFRESH_BADGES")) {
                // A module has changed badge, refresh
                mGridAdapter.notifyDataSetChanged();
                
                Log.d("MitaTia", "^ DASH: Badges updated");
            }
            if (intent.getAction().equals("com.allerio.android.LIVE_SYNC_COMPLETED")) {
                Log.d("MitaTia", "^ DASH: Live Sync Completed");
                // Only sets the flag; unlike the grid dashboard, no message is reloaded and no
                // indicator is changed.
                mGotMessages = true;
            }
            else if (intent.getAction().equals("com.allerio.android.BROADCAST_SERVER_CHECK_COMPLETED")) {
                // Do a live sync if no data setup is running.
                if (!AlleRioActivity.isDataServiceUpdating() && !isLiveSyncServiceRunning(DashboardSplitBackgroundActivity.this)) {
                    // Initiate a live sync
                    syncLiveData(DashboardSplitBackgroundActivity.this, new Handler());
                }
            }
        }
    };
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The adapter's row id is used as an index into mModules.
        openWidget(this, mModules.get((int)id));
    }


    public void onMessageClick(View v) {
        // Opens the message details only when latestMessageId is positive.
        if (latestMessageId > 0) {
            Intent intent = IntentFactory.getEntityDetailsIntent(this, "messages", latestMessageId, null);
            startActivityCarefully(this, intent);
        }
    }

    @Override
    protected void onResume() {
        //Update breadcrumbs
        MixPanel.breadCrumbUpdate("dashboard");
        //If dashboard hasn't got messages, run now.
        if (!mGotMessages) {
            // Keeps starting a live sync on each resume until LIVE_SYNC_COMPLETED arrives.
            syncLiveData(null);
        }

        super.onResume();
    }

    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Boxed here and read back in onCreate after buildGridUI.
        return mGotMessages;
    };
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlisted items return false, which reports them as unhandled.
        boolean processed = true;
        
        //Settings
        if (item.getItemId() == R.id.menu_settings) {
            Intent pref = new Intent(this, PreferencesActivity.class);
            startActivity(pref);
        }
        else if (item.getItemId() == R.id.menu_search) {
            onSearchRequested();
        }
        else if (item.getItemId() == R.id.menu_initialise) {
            initialiseData(this, null);
        }
        else if (item.getItemId() == R.id.menu_reset) {
            // Reset only applies in multi-event mode; otherwise a toast tells the user there is
            // nothing to reset.
            if (getDataStore(this).isMultiEventActive()) {
                MultiEventHelper.onMultiEventReturnClick(this);
            }
            else {
                UserNotifications.showDefaultToast(this, "Nothing to reset!", false);
            }
            
        }
        else if (item.getItemId() == R.id.menu_proofer) {
            Intent nextActivity = new Intent(this, ProoferAppSelection.class);
            startActivity(nextActivity);
        }
        else if (item.getItemId() == R.id.menu_resources) {
            Intent nextActivity = new Intent(this, ResourcesCheckActivity.class);
            startActivity(nextActivity);
        }
        else {
            processed = false;
        }

        return processed;
    }
    
    @Override
    public boolean onSearchRequested() {
        // Marks the search as global through the "search_target" extra.
        Bundle appDataBundle = new Bundle();
        appDataBundle.putInt("search_target", SearchResultsListActivity.TARGET_GLOBAL);
        startSearch(null, false, appDataBundle, false);
        return true;
    }

    @Override
    public String getCurrentWidget() {
        // Reports this screen to the base activity as "dashboard", the same as the grid layout.
        return "dashboard";
    }

}
