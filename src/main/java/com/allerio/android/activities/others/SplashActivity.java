package com.allerio.android.activities.others;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.db.datastore.acl.Acl;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.analytics.mitatia.Analytics;
import com.allerio.android.utils.Log;

public class SplashActivity extends AlleRioActivity{

	/**
	 * Back is ignored so that the splash cannot be dismissed while initialisation runs.
	 */
	@Override
	public void onBackPressed() {}

	// Build and run state flags
	private boolean isDevBuild, isFirstRun, isProofer;
	// Flag to check if the database is available
	private boolean mHasDB;
	// Holds a reference to the datastore class
	private Datastore mDataStore;
	// If the app should auto update.  Only checked at app open
	private boolean autoUpdate;
	private SharedPreferences defaultPrefs;

	private final int SPLASH_DURATION = 1000; // duration in milliseconds

	@Override
	protected void onCreate(Bundle savedInstanceState) {    

		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Show the activity
		this.mDataStore = DataStoreSingleton.getInstance(this);
		setContentView(R.layout.splash);

		// Get and store the boolean if auto updates are turned on or off by the user
		this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Auto update defaults to on when the user has never set it.
		this.autoUpdate = this.defaultPrefs.getBoolean("auto_update", true);
		this.isProofer = getResources().getBoolean(R.bool.proofer_available);
		this.isDevBuild = getResources().getBoolean(R.bool.development);
		// Check shared preferences to see if the app has been run before or not.
		this.isFirstRun = this.defaultPrefs.getBoolean("prefs_first_run", false);
		Analytics.notifyAppOpened(this, this.isFirstRun);

		 // kick off the async initialisation, preventing anything from
		 // happening in the UI thread which would make the splash look crap
		new InitialiseAppTask().execute(true);		
	}

	@Override
	public String getCurrentWidget() {
		// this is not a tab activity, so returns null
		return null;
	}
	

	/**
     * Initialises the app while also displaying the splash page.
     *
     */
	class InitialiseAppTask extends AsyncTask<Boolean, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Boolean... params) {
			long startTime = System.currentTimeMillis();
			
			// handle datastore access
			AlleRioDatabase dbAccess = mDataStore.getDB();

			// Only datastore instance 0 is checked and opened here. Any other active instance is
			// assumed to already have its data.
			if(mDataStore.getActiveDataInstance() == Datastore.DATA_INSTANCE_PRIMARY){
				// Set if the data base needs to be created or upgraded
				mHasDB = !dbAccess.needsCreateOrUpgrade();
				
				// check to see if we can get a writable db (create/upgrade) before doing anything else
				dbAccess.getWritableDatabase();
				Log.d("MitaTia","^ SPLASH: SQLite user version is "+dbAccess.getWritableDatabase().getVersion());
				Acl.getInstance(SplashActivity.this);
			} else {
				mHasDB = true;
			}
			
			// The splash stays up for at least SPLASH_DURATION (1000 ms) from the task start. It
			// polls every 10 ms and ignores interrupts. When the database had to be created, there
			// is no minimum wait.
			if(mHasDB){
				// Keep the splash screen displayed for at least SPLASH_DURATION
				while (startTime+SPLASH_DURATION>=System.currentTimeMillis()){
					synchronized (this){
						try {
							this.wait(10);
						} catch (InterruptedException e) {
						}
					}
				}
			} 

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Check to see if the user needs to be forced to update their data
			// or if they should be shown the proofer list
			Log.d("MitaTia","^ SPLASH: hasDb   : "+mHasDB);
			Log.d("MitaTia","^ SPLASH: Dev     : "+isDevBuild);
			Log.d("MitaTia","^ SPLASH: Proofer : "+isProofer);
			Log.d("MitaTia","^ SPLASH: FirstRun: "+isFirstRun);
			// Routing: with no database, a dev build that is not a proofer loads packaged data.
			// With no database and the proofer available, the proofer selection opens. Every other
			// case opens the home screen.
			if(!mHasDB && isDevBuild && !isProofer){
				// Running in DEV MODE to load existing Data 	
				Log.d("MitaTia","^ SPLASH: This is a BUILD DATA build!");
				SplashActivity.initialiseData(SplashActivity.this, getString(R.string.event_packaged_data_version));
			} else if (!mHasDB && getResources().getBoolean(R.bool.proofer_available)){
				// No data and running in production => PROOFER MODE
				Log.d("MitaTia","^ SPLASH: This is a PROOFER build!");
				Intent intent = new Intent(SplashActivity.this,ProoferAppSelection.class);
				startActivity(intent);
			}
			else {
				// Has a database, kick off the dashboard
				Log.d("MitaTia","^ SPLASH: This is a NORMAL build!");
				Intent intent = getWidgetConfig().getHomeActivityIntent(SplashActivity.this);      
				startActivity(intent);
				// notify analytics of app open
				Analytics.notifyWidgetOpen(SplashActivity.this, "dashboard");
			   	// animated custom transition
		    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		    	// Updates are checked only when the device is online, auto update is on, and the
		    	// app is either not secure or the visitor is already authenticated.
		    	if(NetworkDownloader.isConnected(SplashActivity.this)){
		    		/**
		    		 * Check if the user has requested to auto update.
		    		 * Only update if we have auto update enabled, and either we don't require login or the visitor is already logged in
		    		 */
		    		boolean requiresLogin = getConfig().isSecureApp();
	    			boolean loginOK = !requiresLogin || LoginManager.isVisitorAuthenticated(SplashActivity.this);
		    		if(autoUpdate && loginOK){
		    			checkForUpdates();
		    		}
		    	}
			}
		}	
	}
	
}
