package com.allerio.android;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import com.allerio.android.crypt.EgCrypt;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.net.MyReachabilityManager;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.analytics.mitatia.Analytics;
import com.allerio.android.net.analytics.mixpanel.BreadCrumbMp;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.push.PushIntentReceiver;
import com.allerio.android.push.UrbanAirshipControl;
import com.allerio.android.services.ffq.FireAndForgetQueueService;
import com.allerio.android.services.ffq.container.FfQueueItem;
import com.allerio.android.utils.Constants;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.SharedPreferencesCompat;
import com.allerio.android.utils.string.StringUtils;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY") 
public class AlleRioApplication extends Application {

	
	private static String mPackageName;
	
	
	//twitter stuff
	private Twitter twitter = null;
	
	private AccessToken twitterAccessToken = null;
	
	
	
	/**
	 * 
	 */
	public  AlleRioApplication(){
		
		//create a new breadcrumb thing
		MixPanel.breadCrumb = new BreadCrumbMp("application");
		
		//Genie data carrier etc
		Analytics.init();
		
		// The Application constructor runs once per process, before onCreate, so app_opened is
		// recorded once per process start.
		MixPanel.action("app_opened");
	}
	
	
	
	/**
	 * 
	 */
	private void disableConnectionReuseIfNecessary() {
		// HTTP connection reuse which was buggy pre-froyo
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			// Turns off HTTP keep-alive so no connection is reused, only on versions before Froyo.
			System.setProperty("http.keepAlive", "false");
		}
	}
	
	
	
	
	/**
	 * Returns a twitter instance, supplying one if needed. 
	 */
	public Twitter getTwitter(SharedPreferences prefs, boolean force) {
		// Passing force rebuilds the instance and reloads the saved token, even when one already
		// exists.
		if (twitter == null || force){
			initTwitter(prefs);
		}
		
		return twitter;
	}
	
	
	/**
	 * Create a twitter connector
	 * @param prefs
	 */
	private void initTwitter(SharedPreferences prefs){
		twitter = new TwitterFactory().getInstance(); // get an instance of Twitter
		
		// load a saved auth token, if there is one
		try {
			// The token is null unless both token prefs are present.
			twitterAccessToken = loadTwitterAccessToken(prefs);
			if(twitterAccessToken != null){
				Log.d("MitaTia", "^ APP: using twitter oauth token");
			}else{
				Log.w("MitaTia", "^ APP: No twitter token!");
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	@Override
	public void onCreate() {
		super.onCreate();
		//set the overall package name
		mPackageName = getApplicationContext().getPackageName();
		
		//ACRA set-up
		if (mPackageName.equals("com.allerio.android.devapp")) {
			//This is a developer build
			Log.w("MitaTia", "^ APP: This is a Developer build, ACRA is disabled.");
		}else{
			// Developer builds, identified by package name, skip crash reporting.
			ACRA.init(this);
		}

		//initial data store set up
		DataStoreSingleton.getInstance(this);

		//strictMode
		setLaxStrictMode();

		//make sure connections are not reused so we do not hit a pre-froyo bug
		disableConnectionReuseIfNecessary();

		//prefs
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		//reachability manager - Which server sets?
		MyReachabilityManager.getInstance().useServerSet(this, prefs.getInt("seleceted_server_set", 0));

		//log level set up
		Log.setDebugLogStatus(getResources().getBoolean(R.bool.development));

		//make sure the downloader is in the correct state for the start.
		NetworkDownloader.clearDeltasDirectory(this, null);

	
		
		//prefs set up
		SharedPreferences.Editor editor = prefs.edit();
		
		// A missing local_uid marks a fresh install, so first run is set true here. On the next
		// launch local_uid exists and the flag flips to false. So prefs_first_run is true for the
		// whole first process and false from the second onCreate on.
		if(!prefs.contains("local_uid")) {
			
			editor.putString("local_uid", EgCrypt.createUID()) ;
			editor.putBoolean("prefs_first_run", true);
		} else {
			boolean firstRun = prefs.getBoolean("prefs_first_run",true);
			if(firstRun) {
				//has run before now
				editor.putBoolean("prefs_first_run", false);
			}
		}
		
		//User session id, created if missing
		if(!prefs.contains("user_session_uid")) {
			editor.putString("user_session_uid", EgCrypt.createUID()) ;
		}

	
		// The uid, first-run and session edits are all saved by this one apply.
		SharedPreferencesCompat.apply(editor);


		//Mixpanel.
		try {
			Log.d("MitaTia", "^ APP: Setting up mixpanel");
			setupMixPanel();
		} catch (JSONException e) {
			Log.e("MitaTia", "^ APP: Error setting up mixpanel!", e);
		}


		//do the push stuff
		setupPushMessaging();

		// Started last, so setupPushMessagingPrefs runs only after setupPushMessaging has had its
		// chance to call UAirship.takeOff.
		new AppSetupTask().execute();
	}
	

	/**
	 * 
	 */
	private void setLaxStrictMode(){
		//allow network access on main thread. 
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			//16+ need to run on main thread
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				// Below Jelly Bean the policy is set directly, since onCreate already runs on the
				// main thread.
				setThreadPolicy();
			}else{
				// StrictMode thread policies apply per thread, so this must run on the main
				// thread. The Handler is bound to the thread calling onCreate, and posting to the
				// front of its queue runs setThreadPolicy there ahead of any other queued message.
				new Handler().postAtFrontOfQueue(new Runnable() {
					@Override
					public void run() {
						setThreadPolicy();
					}
				});
			}
			
			
		}
	}
	
	
	/**
	 * Sets strict mode to be laxy. 
	 */
	@SuppressLint("NewApi")
	private void setThreadPolicy(){
		Log.d("MitaTia", "^ APP: Android Version: " + Build.VERSION.SDK_INT);
		Log.d("MitaTia", "^ APP: Changing strict mode settings");
		
		// permitAll lifts every thread-policy check, including network access on this thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	/**
	 * Does nothing in this build.
	 * 
	 * @throws JSONException
	 */
	private void setupMixPanel() throws JSONException  {
		
	}
	
	
	/**
	 * This routine sets up the push messaging, according to the data
	 * store for this event machine. If there is nothing defined then nothing will happen.
	 */
	private void setupPushMessaging(){
		Log.d("MitaTia", "^ APP: Setting up Push Messaging");
		
		//in this version we can just get the config.
		AppConfig cfg = DataStoreSingleton.getInstance(this).getPrimaryConfig(this, false);

		if (StringUtils.has(cfg.getUrbanAirshipKey())){
			
			//create a new Airship options object
			AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
			// Parses the resource text. Only "true", in any letter case, gives true; anything else
			// gives false.
			options.inProduction = Boolean.parseBoolean(this.getString(R.string.urban_airship_in_production));
			
			//the same key and secret serve both modes
			options.developmentAppKey	 = cfg.getUrbanAirshipKey();
			options.developmentAppSecret = cfg.getUrbanAirshipAppSecret();
			options.productionAppKey	 = cfg.getUrbanAirshipKey();
			options.productionAppSecret  = cfg.getUrbanAirshipAppSecret();
			
			options.iapEnabled = Boolean.parseBoolean(this.getString(R.string.urban_airship_iap_enabled));
			
			//how do we communicate
			options.transport = this.getString(R.string.urban_airship_transport_type);
			
			options.gcmSender = this.getString(R.string.urban_airship_gcmSender);
			
			//create the instance
			UAirship.takeOff(AlleRioApplication.this, options);
			
			//set the call back
			PushManager.shared().setIntentReceiver(PushIntentReceiver.class);
		}
	}
	
	
	
	private void setupPushMessagingPrefs(SharedPreferences appPrefs){
		AppConfig cfg = DataStoreSingleton.getInstance(this).getPrimaryConfig(this, false);
		 
		// This is the same key check as setupPushMessaging, so PushManager.shared() is only
		// reached when takeOff ran for this config.
		if (StringUtils.has(cfg.getUrbanAirshipKey())){
			PushPreferences pushPrefs = PushManager.shared().getPreferences();
			pushPrefs.setSoundEnabled(appPrefs.getBoolean("enable_sounds", false));
			pushPrefs.setVibrateEnabled(appPrefs.getBoolean("enable_vibration", false));
			
			int android_version = android.os.Build.VERSION.SDK_INT;
			if (android_version <  Constants.MINIMUM_ANDR_VERSION_FOR_C2DM){
				Log.d("MitaTia", "^ PUSH-SETUP: OS does not support C2DM");
				//disable
				SharedPreferences.Editor prefEdit = appPrefs.edit();
				prefEdit.putBoolean("allow_push", false);
				
				SharedPreferencesCompat.apply(prefEdit);
			
			}
			
			// Defaults to true when allow_push has never been stored.
			Boolean pushEnabled = (appPrefs.getBoolean("allow_push", true));
			
			if (pushEnabled){
				//now we look at the preferences for the push message thing
				UrbanAirshipControl.startUrbanAirship(AlleRioApplication.this);
			}else{
				UrbanAirshipControl.stopUrbanAirship(AlleRioApplication.this);
			}
		}
	}
	
	
	
	/**
	 * Really just a static wrapper for the generic routine.
	 * 
	 * @param caller
	 * @param payload
	 */
	public static void addToFFQueue(Context caller, FfQueueItem payload){
		// A null payload is ignored and no service is started.
		if (payload != null){
			Intent current = new Intent(caller, FireAndForgetQueueService.class);
			Bundle b = new Bundle();
			b.putParcelable(FireAndForgetQueueService.EXTRA_PAYLOAD, payload);
			b.putInt(FireAndForgetQueueService.EXTRA_ACTION, FireAndForgetQueueService.ACTION_ADD_TO_QUEUE);		
			current.putExtras(b);
			caller.startService(current);
		}
	}

	/**
	 * 
	 * 
	 * 
	 * @param event
	 * @param category
	 * @param value
	 */
	public static void analyticsEvent(String event, String category, String value){
		//very noddy for the time being.
	}
	
	
	
	/**
	 * Delete the twitter tokens
	 * @param prefs
	 */
	public static void deleteTwitterAccessToken(SharedPreferences prefs){
		//delete the pref keys
		SharedPreferences.Editor editor = prefs.edit();
		// Both keys are removed together, so loadTwitterAccessToken returns null afterwards.
		editor.remove("twitter_access_token");
		editor.remove("twitter_access_token_secret");
		SharedPreferencesCompat.apply(editor);
	}

	
	/**
	 * Load the twitter access key, if it exists. Will return null if a valid key could not be obtained.
	 * 
	 * @return
	 */
	public static AccessToken loadTwitterAccessToken(SharedPreferences prefs){
		AccessToken token = null;
		
		//read from prefs if we have it
		String accessToken = prefs.getString("twitter_access_token", null);
		String accessTokenSecret 		= prefs.getString("twitter_access_token_secret", null);
		
		//if we have both create an access token object with the key/secret we have. 
		if (accessToken != null && accessTokenSecret != null){
			token = new AccessToken(accessToken, accessTokenSecret);
		}
		
		return token;
	}

	/**
	 * @param eventName
	 * @param eventData
	 * @param action
	 */
	public static void sendMixPanelEvent(String eventName, JSONObject eventData, String action){
		
	}
	
	/**
	 * Get the package name of the current app
	 * 
	 * @return
	 */
	public static String getMyPackageName(){
		// This is null until onCreate has run in this process.
		return mPackageName;
	}
	
	/**
	 * Stores the access token in shared preferences. No crypto fest for the time being. 
	 * @param prefs
	 * @param appVersion
	 * @param token
	 */
	public static void storeTwitterAccessToken(SharedPreferences prefs, int appVersion, AccessToken token){
		SharedPreferences.Editor editor = prefs.edit();
		// The token must not be null; getToken on a null token throws.
		editor.putString("twitter_access_token", token.getToken());
		editor.putString("twitter_access_token_secret", token.getTokenSecret());
		
		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * Simple asynctask to do some stuff in the background. 
	 *
	 */
	class AppSetupTask extends AsyncTask<Void, Integer, Void> {
		
		@Override
		protected Void doInBackground(Void... arg0){
			// This runs off the main thread, so these preference reads and the server lookup do
			// not block startup.
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AlleRioApplication.this);
			
			//push messaging setup
			setupPushMessagingPrefs(settings);
			
			//initial settings for reachability
			MyReachabilityManager.getInstance().getServer(AlleRioApplication.this, "INIT");
			
			return null;
		}
		
		
		
	}
	
}
