package com.allerio.android.activities.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.activities.others.PreferencesActivity;
import com.allerio.android.activities.others.ProoferAppSelection;
import com.allerio.android.activities.others.ResourcesCheckActivity;
import com.allerio.android.activities.others.SearchResultsListActivity;
import com.allerio.android.db.config.MitaTiaModule;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.ui.DashboardTileView;
import com.allerio.android.ui.FlowLayout;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.help.MultiEventHelper;
import com.allerio.android.utils.help.ProoferUtils;
import com.allerio.android.utils.help.UIUtils;

import java.util.ArrayList;

/**
 * Grid dashboard: each module is a tile in a FlowLayout, and tapping a tile opens that module.
 */
public class DashboardTileActivity extends AlleRioActivity implements View.OnClickListener {

    /* UI */
    private FlowLayout mFlowLayout;

    private ArrayList<MitaTiaModule> mModules;

    /**
     * Once a live sync completes, onResume stops asking for another. The flag survives rotation
     * through onRetainNonConfigurationInstance.
     */
    private boolean mGotMessages = false;

    /**
     * Called to close activity if other activity wants to take the UI
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the dashboard when another activity broadcasts FINISH_HOME.
            finish();
        }
    };

    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Badge refresh is not handled on the tile dashboard
            if(intent.getAction().equals("com.allerio.android.REFRESH_BADGES")) {
            }

            // Remember that new live data was downloaded
            if (intent.getAction().equals("com.allerio.android.LIVE_SYNC_COMPLETED")) {
                Log.d("MitaTia", "^ DASH: Live Sync Completed");
                mGotMessages = true;
            } else if (intent.getAction().equals("com.allerio.android.BROADCAST_SERVER_CHECK_COMPLETED")) {
                // A sync starts only when neither the live sync service nor the data service is
                // running, so a server check never starts a second one.
                if (!isLiveSyncServiceRunning(DashboardTileActivity.this)&& !isDataServiceUpdating()) {
                    AlleRioActivity.syncLiveData(DashboardTileActivity.this, new Handler());
                }
            }
        }
    };


    private void buildUI() {
        /*
         * Get UI components
         */
        LinearLayout win= (LinearLayout) findViewById(R.id.dashboard_window);
        ImageView bg = (ImageView) findViewById(R.id.bg_image);


        //Use live artwork for the Proofer or Multi-Event version
        final boolean getLiveArtwork = getResources().getBoolean(R.bool.proofer_available)
                || getDataStore(this).isMultiEventActive();

        //Get background artwork
        if ( !getConfig().getArtwork().hasDashboardBackgroundArtwork()||getLiveArtwork) {

            // In live-artwork mode the bundled background is skipped, even if the config has one.
            win.setBackgroundColor(getConfig().getArtwork().getBackgroundColour().getColour());
        } else {
            //Load images from internal drawable
            bg.setImageResource(R.drawable.custom_background);
        }


        //Get actionbar logo
        if ( !getConfig().getArtwork().hasNavBarLogoArtwork()||getLiveArtwork) {
            // In live-artwork mode the action bar shows the event name instead of the bundled
            // logo.
            getActionbar().setTitle(getConfig().getEventName());
        } else {
            getActionbar().setLogo(R.drawable.custom_logo);
        }

        if (getLiveArtwork) {
            // Preview artwork is loaded only in proofer or multi-event mode.
            ProoferUtils.getProoferPreviewArtwork(this,getConfig(),false,true,false);
        }
        /*
         *  Retrieve module configuration with the
         *  primary icon set.
         */
        mModules 	= getWidgetConfig().getModules(this, getWidgetConfig().getDashboard().getWidgets(),
                                                   "grid",
                getConfig().getArtwork().getPrimaryIconSet());



        /*
         *  Get the flow layout and load individual items
         */
        mFlowLayout	= (FlowLayout)findViewById(R.id.dashboard_flowLayout);
        // This must run after mModules and mFlowLayout are set, because tiles are built from both.
        populateFlowLayout();

        //Show advert?
        if(getWidgetConfig().getDashboard().isSponsorDisplayed()) {
            showAdvert();
        }
    }

    /*
     * Name of the current widget.
     * (non-Javadoc)
     * @see com.allerio.android.activities.base.AlleRioActivity#getCurrentWidget()
     */
    @Override
    public String getCurrentWidget(){
        return "dashboard";
    }

    /**
     * Called when view in tile was clicked (from FlowLayout)
     */
    @Override
    public void onClick(View v) {
        if(v instanceof DashboardTileView) {
            int moduleIndex = ((DashboardTileView)v).getModuleIndex();
            // An index of -1 marks a tile with no module, and taps on it are ignored.
            if(moduleIndex != -1) {
                // The index is the module's position in mModules, set in populateFlowLayout.
                // Replacing mModules without rebuilding the tiles would open the wrong modules.
                openWidget(this, mModules.get(moduleIndex));
            }
        }
    }



    /*
     * Called on creation of the activity.
     * @see com.allerio.android.activities.base.AlleRioActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("MitaTia", "^ DASH: Starting DashboardTilesActivity");

        super.onCreate(savedInstanceState);

        //Lock-down the orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Original Portrait layout
        // The layout must be set before buildUI, which looks up its views by id.
        setContentView(R.layout.activity_dashboard_tile_layout);


        getActionbar().displaySearch(true);

        //Build the UI
        buildUI();

        // Read after buildUI and before onResume, so the first resume already sees a restored
        // flag.
        Object onRestore = getLastNonConfigurationInstance();
        if(onRestore != null){
            mGotMessages = ((Boolean)onRestore).booleanValue();
        }

        //Finish the dashboard when another activity requests it
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.allerio.android.FINISH_HOME");
        registerReceiver(receiver, filter);

        /*
         * Register intent filter for badge refresh and sync broadcasts
         */
        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction("com.allerio.android.REFRESH_BADGES");
        // Unlike the tab dashboard, all three actions are registered, so live sync and
        // server-check broadcasts reach this receiver.
        broadcastFilter.addAction("com.allerio.android.BROADCAST_SERVER_CHECK_COMPLETED");
        broadcastFilter.addAction("com.allerio.android.LIVE_SYNC_COMPLETED");
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, broadcastFilter);

        // Runs after buildUI has filled mModules.
        jumpToMultiEventSelector(mModules);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getResources().getBoolean(R.bool.proofer_available))
            new MenuInflater(this).inflate(R.menu.home_dev,menu);
        else
            new MenuInflater(this).inflate(R.menu.home,menu);
        return super.onCreateOptionsMenu(menu);
    }


    /*
     * (non-Javadoc)
     * @see com.allerio.android.activities.base.AlleRioActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        super.onDestroy();
    }

    /*
	 * (non-Javadoc)
	 * @see com.allerio.android.activities.base.AlleRioActivity#onOptionsItemSelected(android.view.MenuItem)
	 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.menu_settings) {
            Intent prefIntent = new Intent(this, PreferencesActivity.class);
            startActivity(prefIntent);
        } else if (item.getItemId() == R.id.menu_search) {
            onSearchRequested();
        } else if (item.getItemId() == R.id.menu_initialise) {
            initialiseData(this, null);
        } else if (item.getItemId() == R.id.menu_reset) {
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

    @Override
    protected void onResume() {
        MixPanel.breadCrumbUpdate("dashboard");
        // Every resume asks for a live sync until one has completed. After that, resumes skip the
        // request.
        if(!mGotMessages){
            syncLiveData(null);
        }
        super.onResume();
    }

    /*
	 * Save the flag for content messages contained inside the database.
	 * (non-Javadoc)
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return mGotMessages;
    }

    /*
     * Start search activity and make sure that Search Dialog is activated
     * and configured.
     * (non-Javadoc)
     * @see android.app.Activity#onSearchRequested()
     */
    @Override
    public boolean onSearchRequested() {
        //Start search with correct target
        Bundle appDataBundle = new Bundle();
        // The search target travels in the app data bundle handed to startSearch.
        appDataBundle.putInt("search_target", SearchResultsListActivity.TARGET_GLOBAL);
        startSearch(null, false, appDataBundle, false);
        return true;
    }



    /*
     * Adds a tile for each module to the flow layout
     */
    private void populateFlowLayout() {
        Drawable d;
        int counter = 0;
        for(MitaTiaModule module : mModules){
            //Get drawable from module
            d = getResources().getDrawable(module.getIconDrawable());

            Log.d("MitaTia", "^ DASH: Drawable size: " + d.getIntrinsicWidth() + "," + d.getIntrinsicHeight());

            //Create tile view from drawable
            DashboardTileView tileView = new DashboardTileView(this);
            UIUtils.setBackgroundDrawable(tileView, d);

            //Annotate tile with index for future reference
            tileView.setModuleIndex(counter);

            //Set listener
            tileView.setOnClickListener(this);

            /*
             * Add tile to layout (tiles without a background
             * are not added to the layout)
             */
            if(tileView.getBackground() != null) {
                Log.d("MitaTia", "^ DASH: Created new tile: " + module.getLabelString() + " dimensions: " + tileView.getBackground().getIntrinsicWidth() + "," + tileView.getBackground().getIntrinsicHeight());
                mFlowLayout.addView(tileView);
            }
            // The counter advances for every module, even when its tile is left out for having no
            // background, so indices stay aligned with mModules.
            counter++;
        }
    }
}
