/*
 * Shows the home dashboard as a grid of module icons built from the widget configuration, with an
 * optional panel holding the latest message. onCreate restores the retained mGotMessages flag,
 * inflates the layout and calls buildGridUI. It then registers a global receiver that finishes the
 * activity on FINISH_HOME and a local receiver for sync broadcasts, and onDestroy unregisters
 * both. Each onResume shows the progress indicator, runs UpdateMessageTask to query messages off
 * the main thread and fill the panel, and starts a live sync until mGotMessages is true. A
 * completed live sync sets that flag and reloads the message, and a completed server check starts
 * a live sync when none is already running.
 */
package com.allerio.android.activities.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.allerio.android.utils.help.ScheduleUtils;
import com.allerio.android.utils.help.UIUtils;
import com.allerio.android.utils.intents.IntentFactory;

import java.util.ArrayList;

/**
 * Grid based dashboard with latest message display
 */
public class DashboardGridActivity extends AlleRioActivity implements AdapterView.OnItemClickListener {
    /**
     * Passed to DashboardIconAdapter in buildGridUI, right after the 0 argument.
     */
    private final int ICONS_PER_GRID = 9;
    /**
     * Measured in dip and turned into pixels with UIUtils.dipToPixels. It is applied as top
     * padding only when the latest-message panel is hidden.
     */
    private final int PADDING_FOR_GRID = 25;

    private GridView                mGrid1;
    
    /**
     * Filled in buildGridUI. onItemClick looks up the module by the row id the adapter reports,
     * cast to int, so every id the adapter returns must be a valid index into this list.
     */
    private ArrayList<MitaTiaModule> mModules;
    
    private DashboardIconAdapter    mGridAdapter;

    private TextView msgSubject;
 
    /**
     * The null checks in onPostExecute allow msgTime and msgAuthor to be missing from the layout.
     * msgSubject and msgBody are used without a check, so the layout must contain them.
     */
    private TextView msgTime;

    private TextView msgBody;
    private TextView msgAuthor;
    private View msgContainer;


    /**
     * Manually control layout related stuff
     */
    private void buildGridUI() {
        LinearLayout win = (LinearLayout) findViewById(R.id.dashboard_window);
        ImageView bg = (ImageView)findViewById(R.id.bg_image);
        
        // Becomes true in a proofer build or while multi-event mode is active. In that case the
        // bundled custom drawables are skipped and preview artwork is fetched instead.
        boolean getLiveArtwork = false;
        
        // If either the proofer is enabled or multi-event mode is active, then get live artwork
        if (getResources().getBoolean(R.bool.proofer_available) || getDataStore(this).isMultiEventActive()) {
            getLiveArtwork = true;
        }
        
        // The container for the grid will need it's layout updating
        mGrid1 = (GridView) findViewById(R.id.dashboard_grid_1);
        
        // For example, with dashboard background artwork present but multi-event active, the else
        // branch runs and the window gets the configured background colour.
        if (getConfig().getArtwork().hasDashboardBackgroundArtwork() && !getLiveArtwork) {
            bg.setImageResource(R.drawable.custom_background);
        } else {
            win.setBackgroundColor(getConfig().getArtwork().getBackgroundColour().getColour());
        }
        
        // The same live-artwork rule picks between the bundled logo and a plain title showing the
        // event name.
        if (getConfig().getArtwork().hasNavBarLogoArtwork() && !getLiveArtwork) {
            // Update the logo.
            getActionbar().setLogo(R.drawable.custom_logo);
        } else {
            // Else update with the name of the current event.
            getActionbar().setTitle(getConfig().getEventName());
        }
        
        // Update all assets
        if (getLiveArtwork) {
            // Runs after the defaults above have been applied, and only in live-artwork mode.
            ProoferUtils.getProoferPreviewArtwork(this, getConfig(), false, true, false);
        }
        
        // Resolves the dashboard's widget list into modules in the "grid" style, using the primary
        // icon set. The adapter and onItemClick both depend on this list.
        mModules = getWidgetConfig().getModules(this, getWidgetConfig().getDashboard().getWidgets(), "grid", getConfig().getArtwork().getPrimaryIconSet());
        // The last argument tells the adapter whether the dashboard includes the "myinbox" widget.
        mGridAdapter = new DashboardIconAdapter(this,
                mModules,
                getConfig().getArtwork().getDashboardWidgetFontColour(
                        this, getConfig().getArtwork().getPrimaryIconSet()), 0, ICONS_PER_GRID, getWidgetConfig().getDashboard().hasWidget("myinbox"));
        mGrid1.setAdapter(mGridAdapter);
        mGrid1.setOnItemClickListener(this);
        
        msgSubject = (TextView) findViewById(R.id.message_subject);
        msgTime = (TextView) findViewById(R.id.message_timestamp);
        msgBody = (TextView) findViewById(R.id.message_body);
        msgAuthor = (TextView) findViewById(R.id.message_author);
        msgContainer = findViewById(R.id.dashboard_message_container);
        
        // When the message panel is hidden, the grid keeps its left, right and bottom padding but
        // gets a fixed top padding of 25 dip, so it does not sit against the top of the window.
        if (!getWidgetConfig().getDashboard().isLatestMessageDisplayed()) {
            msgContainer.setVisibility(View.GONE);
            mGrid1.setPadding(mGrid1.getPaddingLeft(),
                             UIUtils.dipToPixels(PADDING_FOR_GRID, this),
                             mGrid1.getPaddingRight(),
                             mGrid1.getPaddingBottom());
        }
        
        if (getWidgetConfig().getDashboard().isSponsorDisplayed()) {
            showAdvert();
        }
    }
    
    @Override
    public String getCurrentWidget() {
        // Identifies this screen to the base activity as "dashboard".
        return "dashboard";
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("MitaTia", "^ DASH: Starting DashboardGridActivity");
        //Call super
        super.onCreate(savedInstanceState);
        // The instanceof check leaves mGotMessages false when there is no retained object or when
        // it is not a Boolean.
        Object retained = getLastNonConfigurationInstance();
        if (retained instanceof Boolean) {
            mGotMessages = (Boolean) retained;
        }
        //Initialise layout
        setContentView(R.layout.activity_dashboard);
        getActionbar().displaySearch(true);
        
        //Build the grid UI
        buildGridUI();
        
        //Add filter to finish if notification from Tab group received
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.allerio.android.FINISH_HOME");
        // This receiver is registered with the context and not locally, and onDestroy must
        // unregister it.
        registerReceiver(receiver, filter);
        
        // Must come after buildGridUI, which fills mModules.
        jumpToMultiEventSelector(mModules);
        
        // Add filter for sync broadcasts
        IntentFilter syncFilter = new IntentFilter();
        syncFilter.addAction("com.allerio.android.REFRESH_BADGES");
        syncFilter.addAction("com.allerio.android.BROADCAST_SERVER_CHECK_COMPLETED");
        syncFilter.addAction("com.allerio.android.LIVE_SYNC_COMPLETED");
        // Registered after buildGridUI because the handler uses mGridAdapter. A REFRESH_BADGES
        // broadcast arriving earlier would hit a null adapter.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, syncFilter);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Proofer builds get the developer menu, which carries the proofer, resources and reset
        // items handled in onOptionsItemSelected.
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
        // Mirrors both registrations made in onCreate.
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
            // This check stands on its own; the two actions below form a separate if/else chain,
            // and each intent matches at most one action.
            if (intent.getAction().equals("com.allerio.android.REFRESH_BADGES")) {
                // A module has changed badge, refresh
                mGridAdapter.notifyDataSetChanged();
                
                Log.d("MitaTia", "^ DASH: Badges updated");
            }
            if (intent.getAction().equals("com.allerio.android.LIVE_SYNC_COMPLETED")) {
                Log.d("MitaTia", "^ DASH: Live Sync Completed");
                
                // Turn the progress indicator on.
                showIndicator(true);
                // Stops onResume from starting another initial sync, and is handed over across
                // configuration changes.
                mGotMessages = true;

                // Load the message for the dashboard.
                new UpdateMessageTask().execute();
            }
            else if (intent.getAction().equals("com.allerio.android.BROADCAST_SERVER_CHECK_COMPLETED")) {
                // Do a live sync if no data setup is running.
                if (!isLiveSyncServiceRunning(DashboardGridActivity.this) && !isDataServiceUpdating()) {                    
                    // Show the indicator.
                    showIndicator(true);
                    
                    // Initiate a live sync
                    syncLiveData(DashboardGridActivity.this, new Handler());
                }
            }
        }
    };
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        openWidget(DashboardGridActivity.this, mModules.get((int)id));
    }

    /**
     * Records whether a live sync has completed. It is set by syncReceiver, retained through
     * onRetainNonConfigurationInstance and read in onCreate and onResume.
     */
    private boolean mGotMessages = false;

    
    //Id of the latest message shown, 0 if none.
    private long latestMessageId  = 0;

    
    public void onMessageClick(View v) {
        // latestMessageId stays 0 until a message has been loaded, and in that case a tap does
        // nothing.
        if (latestMessageId > 0) {
            Intent intent = IntentFactory.getEntityDetailsIntent(this, "messages", latestMessageId, null);
            startActivityCarefully(this, intent);
        }
    }
    

    /**
     * doInBackground runs the query off the main thread. onPostExecute runs on the main thread,
     * fills the views and owns closing the cursor.
     */
    class UpdateMessageTask extends AsyncTask<Void, Integer, Cursor> {

        @Override
        protected Cursor doInBackground(Void... params) {
            //Load the messages for the dashboard.
            Log.i("MitaTia", "^ DASH: Querying messages...");
            return AlleRioActivity.getDataStore(DashboardGridActivity.this).getDB().getMessagesForDashboard();
        }

        
        @Override
        protected void onPostExecute(Cursor cursor) {
            //Make sure we have something to display
            Log.i("MitaTia", "^ DASH: Message Count: " + cursor.getCount());
            
            // With an empty cursor the views and latestMessageId keep their previous values, but
            // the indicator is still hidden and the cursor is still closed.
            if (cursor.getCount() > 0) {
                msgSubject.setText(cursor.getString(cursor.getColumnIndexOrThrow("subject")));
                // The stored timestamp string is reformatted with ScheduleUtils.shortDayFormat
                // before display.
                String time = ScheduleUtils.doFormat(ScheduleUtils.shortDayFormat, cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
                
                if (msgTime != null) {
                    msgTime.setText(time);
                }
                msgBody.setText(cursor.getString(cursor.getColumnIndexOrThrow("body")));
                if (msgAuthor != null) {               
                    msgAuthor.setText(cursor.getString(cursor.getColumnIndexOrThrow("author")));
                }
                // Saved so that onMessageClick can open this message's details.
                latestMessageId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            } 
            
            //Update indicator
            showIndicator(false);
            
            //Close the cursor
            cursor.close();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false for any item not listed, which reports it as unhandled.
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
            // Reset only has an effect in multi-event mode; otherwise the user sees a toast.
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

    
    /**
     * Every resume reloads the message, even after a sync has completed. The indicator stays on
     * until UpdateMessageTask finishes.
     */
    @Override
    protected void onResume() {
        //Update breadcrumbs
        MixPanel.breadCrumbUpdate("dashboard");
        //Show progress indicator
        showIndicator(true);
        //Load latest message
        new UpdateMessageTask().execute();
        //If dashboard hasn't got messages, run now.
        if (!mGotMessages) {
            syncLiveData(null);
        }

        super.onResume();
    }

    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Returns a boxed Boolean, which onCreate reads back through
        // getLastNonConfigurationInstance.
        return mGotMessages;
    };
    

    /**
     * Always passes false as the second argument of displayAppropriateIndicator.
     */
    public void showIndicator(boolean onOff) {
        getActionbar().displayAppropriateIndicator(onOff, false);
    }
    
    @Override
    public boolean onSearchRequested() {
        // Marks the search as global through the "search_target" extra. Returning true tells the
        // framework the request was handled.
        Bundle appDataBundle = new Bundle();
        appDataBundle.putInt("search_target", SearchResultsListActivity.TARGET_GLOBAL);
        startSearch(null, false, appDataBundle, false);
        return true;
    }
}
