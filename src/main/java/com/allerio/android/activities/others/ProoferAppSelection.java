/*
 * Lets a signed-in content-management user pick an app from the server's app list and load it in
 * this client. The list is loaded once per screen: from a per-server string cache or from the
 * network, then shown in a filterable ListView with a count. Tapping a row opens a quick-action
 * popup that either switches to the app's live, published or typed-in data version, previews its
 * splash screen from its remote config, or opens its store page. A second popup changes the server
 * set and restarts the screen. The busy flag set by showIndicator stops new taps while a
 * background task runs.
 */
package com.allerio.android.activities.others;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.adapters.other.ProoferAdapter;
import com.allerio.android.container.gson.AppsGsonModel;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.MyReachabilityManager;
import com.allerio.android.net.NetworkBase;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.container.NetworkResultGsonContent;
import com.allerio.android.net.container.NetworkResultJsonContent;
import com.allerio.android.services.LiveSyncService;
import com.allerio.android.utils.GsonHelper;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.SharedPreferencesCompat;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.help.UIUtils;
import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.string.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that serves as both the list click listener and the listener for both quick-action
 * popups, which share one callback told apart by action id.
 */
public class ProoferAppSelection extends AlleRioActivity implements AdapterView.OnItemClickListener, QuickAction.OnActionItemClickListener {

	/**
	 * Loads the app list into mProoferEventArray, with the Boolean argument choosing whether the
	 * cache may be read first, then fills the list view on the UI thread.
	 */
	class AsyncGetAppsTask extends AsyncTask<Boolean, Integer, Integer> {
		
		/**
		 * Cache entries are keyed by this group and by the REST server address, so each server
		 * keeps its own cached list.
		 */
		private static final String CACHE_GROUP = "proofer";
		private static final int HTTP_OK = 200;
		private static final int HTTP_UNKNOWN_ERROR = -1;
		
		/**
		 * Set in doInBackground before either cache call, so addToCache and getFromCache both use
		 * the server in force when the task started.
		 */
		private String mServer;
		
		private void addToCache(String json) {
			getStringCache().put(CACHE_GROUP, mServer, json);
		}
		
		@Override
		protected Integer doInBackground(Boolean... args) {
			Gson gson = new GsonBuilder().create();
			
			mServer = NetworkBase.getRestServer(ProoferAppSelection.this, "AsyncGetAppsTask()");
					
			// Only the first argument is read; onLoginSuccess passes true and onRefreshClick
			// passes false to skip the cache.
			boolean useCache = args[0];
			boolean cacheHit = false;
			Log.i("MitaTia", "^ PROOFER: starting GetAppsTask. Using cache? " + useCache);
			// The list is cleared here and then replaced on success, so a failed load leaves an
			// empty list for onPostExecute to count.
			mProoferEventArray.clear();
			int resultCode = HTTP_UNKNOWN_ERROR;
			
			if (useCache) {
				String apps = getFromCache();
				if (StringUtils.has(apps)) {
					try {
						// Any parse failure leaves resultCode at -1, which sends the flow to the
						// network download below.
						mProoferEventArray = gson.fromJson(apps, GsonHelper.getListTypeForClass(AppsGsonModel.class));
						resultCode = HTTP_OK;
						cacheHit = true;
						Log.d("MitaTia", "^ PROOFER: Cache hit!");
					} catch (Exception e) {
						resultCode = HTTP_UNKNOWN_ERROR; // failed
					}
				}
			}
			// The network is used when the cache was skipped, empty or unparseable; the useCache
			// half of the second test adds nothing beyond resultCode != HTTP_OK.
			if (!useCache || (useCache && resultCode != HTTP_OK)) {
				NetworkDownloader net = new NetworkDownloader(ProoferAppSelection.this, LoginManager.getCMSUserAuthString(ProoferAppSelection.this));
				NetworkResultGsonContent result = net.getCMSUserAppsArray(false);
				if (result.isSuccesfull()) {
					mProoferEventArray  = (List) result.getEntityList();
				}						
				// The network's response code replaces any earlier value, so onPostExecute sees
				// the server's code, for example 401.
				resultCode = result.getResponseCode();
			}
			
			// Only a fresh network result is written back, so a cache hit is never stored again.
			if (mProoferEventArray != null && resultCode == HTTP_OK && !cacheHit) {
				if (mProoferEventArray != null) {
					addToCache(gson.toJson(mProoferEventArray, GsonHelper.getListTypeForClass(AppsGsonModel.class)));
				}
			}
			return resultCode;
		}
		
		private String getFromCache() {
			return getStringCache().get(CACHE_GROUP, mServer);
		}

		@Override
		protected void onPostExecute(Integer resultCode) {			
			// The empty view takes this text unless a later branch replaces it with an error
			// message.
			tvEmpty.setText("No results");
			// A 200 with zero apps is handled as an error and reaches the toast branch below.
			if (resultCode != null && resultCode == HTTP_OK && mProoferEventArray.size() > 0) {
				adapter = new ProoferAdapter(ProoferAppSelection.this, mProoferEventArray, currentNamespace);
				findViewById(R.id.filter_segment).setVisibility(View.VISIBLE);

				mList.setFastScrollEnabled(true);	
				mList.setAdapter(adapter);
				
				// Scrolls to the app whose namespace matches the app loaded now.
				mList.setSelection(getPostionById(currentNamespace));
				
				mTvAppCount.setText(adapter.getCount() + " applications");
				
				// The place marker button is shown only when the loaded app is in the list;
				// onPlaceMarkerClick uses the same lookup to jump back to it.
				if (getPostionById(currentNamespace) != -1) {
					getActionbar().displayPlaceMarker(true);
				} else {
					getActionbar().displayPlaceMarker(false);
				}
			} else {				
				// On 401 the saved credentials are cleared before doSecureCheck, so the check
				// fails and the login screen is opened.
				if (resultCode != null && resultCode == 401) {
					tvEmpty.setText("UNAUTHORISED");
					UserNotifications.showDefaultToast(ProoferAppSelection.this, "Unauthorised", true);
					LoginManager.setCMSUserCredentials(ProoferAppSelection.this, null);
					doSecureCheck();
				} else {
					int error = HTTP_UNKNOWN_ERROR;
					if (resultCode !=null) {
						error = resultCode;
					}
					UserNotifications.showDefaultToast(ProoferAppSelection.this, "Error parsing reply (" + error + ") - Vector length = " + mProoferEventArray.size(), true);
					tvEmpty.setText("SOMETHING WENT WRONG - TRY REFRESHING");
				}
			}
			getActionbar().displayServers(true);
			// Switches back to the secondary data instance that onCreate moved away from while
			// this screen loads.
			if (multiEvent) {
				getDataStore(ProoferAppSelection.this).setActiveDataInstance(ProoferAppSelection.this, Datastore.DATA_INSTANCE_SECONDARY, false);
			}
			// Clearing the indicator also clears mCurrentlyBusy, which lets list taps and refresh
			// work again.
			showIndicator(false, true);
		}

		@Override
		protected void onPreExecute() {
			showIndicator(true, true);
			tvEmpty.setText(R.string.please_wait);
			
		}
		
		@SuppressWarnings("unused")
		private void parseJsonReply(JSONArray appsArray) {
			for (int i = 0; i < appsArray.length(); i++) {
				JSONObject app = appsArray.optJSONObject(i);
				AppsGsonModel event = populateProoferEvent(app);				
				if (event.getNamespace() != -1) {
					mProoferEventArray.add(event);
				}
			}		
			sortEventsByTitle();
		}
		
	}
	/**
	 * Downloads the remote config for one namespace and opens SplashPreviewActivity with it as the
	 * "config_extra" string. It uses a fixed authorisation header, not the signed-in user's.
	 */
	class AsyncSplashPreviewTask extends AsyncTask<Long, Integer, String> {

		@Override
		protected String doInBackground(Long... namespaces) {
			Log.i("MitaTia", "^ PROOFER: Getting config for namespace " + namespaces[0]+"...");
			// Download remote config
			NetworkDownloader net = new NetworkDownloader(
					ProoferAppSelection.this, "Basic YW5vbnltb3VzOmd1ZXN0");
			return net.getRemoteConfigJSON(namespaces[0], null);
		}

		@Override
		protected void onPostExecute(String config) {
			showIndicator(false, true);
			// A null config means the download failed; a toast is shown and no screen is opened.
			if (config != null) {
				Intent intent = new Intent(ProoferAppSelection.this,
						SplashPreviewActivity.class);
				intent.putExtra("config_extra", config);
				startActivity(intent);
			} else {
				UserNotifications.showDefaultToast(ProoferAppSelection.this,
						"Failed to get config!", true);
			}
		}

		@Override
		protected void onPreExecute() {
			showIndicator(true, true);
		}
	}
		
	
	/**
	 * Switches the client to the chosen app. The background step fetches the full app, picks the
	 * data version, resets local data and downloads the app's config. The UI step then reloads
	 * config and data and closes this screen.
	 */
	class AsyncSwitchAppTask extends AsyncTask<Void, Void, Boolean> {
		final Context mContext;
		final AppsGsonModel mEvent;
		final Boolean mLiveData;
		final String mSpecificVersion;

		public AsyncSwitchAppTask(Context context, AppsGsonModel event, Boolean liveData, String specificVersion) {
			mContext = context;
			mEvent = event;
			mLiveData = liveData;
			mSpecificVersion = specificVersion;
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			return prepareForAppSwitch(mContext, mEvent, mLiveData, mSpecificVersion);
		}

		/**
		 * The list entries may lack version names, so the single app entity is fetched again and
		 * parsed with populateProoferEvent; null means the request failed or had no body.
		 */
		private AppsGsonModel getFullEvent(AppsGsonModel event) {
			// update the event with full details (including versions)
			NetworkDownloader net = new NetworkDownloader(ProoferAppSelection.this, LoginManager.getCMSUserAuthString(ProoferAppSelection.this));
			NetworkResultJsonContent result = net.getEntity("apps", event.getNamespace());
			if (result.isSuccesfull()) {
				JSONObject app = result.getJsonObject();
				if (app != null) {
					return populateProoferEvent(app);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showIndicator(false, true);
			Log.i("MitaTia", "^ PROOFER: LoadAppTask - result onPostExecute: " + result); 
			 
			// A null result is treated like false.
			if (result != null && result) {
				getDataStore(ProoferAppSelection.this).getConfig(ProoferAppSelection.this, true);
				// liveMode was set in the background step; live mode starts the data with no
				// version, otherwise the staging version chosen there is used.
				if (liveMode) {
					initialiseData(ProoferAppSelection.this, null);
				} else {
					initialiseData(ProoferAppSelection.this, mCurrentDataVersion);
				}
				// Closing the screen returns the user to the app that was just switched in.
				ProoferAppSelection.this.finish();
			} else {
				UserNotifications.showDefaultToast(ProoferAppSelection.this, "Event switch failed!", true);
			}
		}

		@Override
		protected void onPreExecute() {
			Log.i("MitaTia", "^ PROOFER: LoadAppTask - About to load " + mEvent); 
			showIndicator(true, true);
		}

		/**
		 * Returns true only when the full app was fetched and AppConfig.updateRemoteConfig
		 * succeeded. Both null cases log a warning and return false without touching any data.
		 */
		private Boolean prepareForAppSwitch(Context context, AppsGsonModel event, Boolean liveData, String specificVersion) {
			Boolean res = false;

			if (event != null) {
				// update the event with full details (including versions)
				AppsGsonModel fullEvent = getFullEvent(event);

				if (fullEvent != null) {
					// Reset db flags/data
					resetEventSpecificAppSettings();

					// Stored for the log line and the config download below.
					mNamespace = fullEvent.getNamespace();

					// get the right min version
					if (liveData) {
						Log.i("MitaTia", "^ PROOFER: LoadAppTask - Using LIVE data.");
						mCurrentDataVersion = fullEvent.getLiveVersion();
					} else {
						Log.i("MitaTia", "^ PROOFER: LoadAppTask - Trying to use a STAGING version");
						// A blank or whitespace-only typed version counts as none; for example "
						// " uses the app's staging version, and if that is also null the live
						// version is used.
						if (specificVersion != null && specificVersion.trim().length() > 0) {
							mCurrentDataVersion = specificVersion;							
						} else {
							mCurrentDataVersion = fullEvent.getStagingVersion();
						}
						if (mCurrentDataVersion != null) {
							Log.i("MitaTia", "^ PROOFER: LoadAppTask - Using a STAGING data version! (" + mCurrentDataVersion + ")");
						} else {
							Log.i("MitaTia", "^ PROOFER: LoadAppTask - Failed. Using LIVE data.");
							mCurrentDataVersion = fullEvent.getLiveVersion();
						}
					}

					// Reset database
					LoginManager.resetLocalData(context);

					// Save the settings                    
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);                
					// Both values are saved after the local data reset, so the reset does not
					// clear them.
					SharedPreferences.Editor editor = prefs.edit();
					// Updated here so onPostExecute knows which initialiseData call to make.
					liveMode = liveData;
					editor.putBoolean("proofer_mode_live", liveMode);
					// Records which server set this app was loaded from.
					editor.putInt("current_app_serverset", MyReachabilityManager.getInstance().getSelectedServerSet());
					SharedPreferencesCompat.apply(editor);

					// Get the event-specific version
					Log.i("MitaTia", "^ PROOFER: LoadAppTask - Getting config for namespace " + mNamespace+"...");
					// Download remote config
					res = AppConfig.updateRemoteConfig(ProoferAppSelection.this, getDataStore(ProoferAppSelection.this).getActiveDataInstance(), mNamespace, null);		

				}  else {
					Log.w("MitaTia", "^ PROOFER: LoadAppTask - full event is NULL!");
				}
			} else {
				Log.w("MitaTia", "^ PROOFER: LoadAppTask - event is NULL!");
			}

			// res stays false unless the full app was fetched and the remote config download
			// returned true.
			Log.i("MitaTia", "^ PROOFER: LoadAppTask - result: " + res);
			return res;
		}

	}

	/**
	 * Ids for the app popup. They are all below SERVER_ID_OFFSET, so they never fall in the
	 * server-id range.
	 */
	private static final int ID_SPECIFIC_PUBLISH = 3;
	private static final int ID_PUBLISHED_DATA = 2;
	private static final int ID_LIVE_DATA = 1;
	private static final int ID_SPLASH_PREVIEW = 1001;
	private static final int ID_OPEN_MARKET= 1002;

	/**
	 * A server popup item's id is this offset plus the server id; the QuickAction callback maps
	 * any id from 500 to 599 back to a server set.
	 */
	private static final int SERVER_ID_OFFSET = 500;
	private static final int SERVER_ID_OFFSET_MAX = 600;
	
    /**
     * Namespace of the app currently loaded, read from config in onCreate; -1 until then.
     */
    private long currentNamespace = -1;
    
    private boolean authenticated = false;
    
    private boolean liveMode = false;
        
    /**
     * True while the progress indicator is shown, which blocks list taps and refresh.
     */
    private boolean mCurrentlyBusy = false;
    
    /**
     * Data version picked by AsyncSwitchAppTask; in staging mode it is passed to initialiseData.
     */
    private String mCurrentDataVersion;
    
	/**
	 * Written by AsyncGetAppsTask in the background and read on the UI thread by the adapter and
	 * by getPostionById.
	 */
	private List<AppsGsonModel> mProoferEventArray;
	private ProoferAdapter adapter;
	private ListView mList;
    private TextView tvEmpty;
    private EditText editFilter;
    private TextView mTvAppCount;
    private TextView mTvApplicationBuild;
    
    private long mNamespace;
    
    private QuickAction mQuickActionOpenEvent;
    private QuickAction mQuickActionSelectServer;
    /**
     * Set when the screen opens with the secondary data instance active, so the loaded list can
     * switch back to it.
     */
    private boolean multiEvent;

    

    /**
     * Filters the adapter on each edit; it is added in onResume and removed in onPause and
     * onDestroy, so it is attached only while the screen is visible.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
        
        @Override
        public void afterTextChanged(Editable s) {
            adapter.getFilter().filter(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {                    
        }
        
    };
    
    
    /**
     * App taken from the tapped row's tag; the popup's action handler reads it, and it stays null
     * when the tag is not an app.
     */
    private AppsGsonModel mClickedEvent = null;
    
    @Override
	protected void doSecureCheck() {
    	if (!LoginManager.isCMSUserAuthenticated(this)) {
    		//prompt for login
    		Intent intent = new Intent(this, LoginActivity.class);
    		Bundle b = new Bundle();
    		b.putInt("login_type", LoginActivity.LOGIN_TYPE_CMS_USER);
    		intent.putExtras(b);
    		startActivityForResult(intent, LoginActivity.LOGIN_REQUEST_ACTIVITY);
    	} else {
    		authenticated = true;
    	}
    }
    
    /**
     * Text colour follows the nav bar setting, white or black, so the count and build text stay
     * readable on the bar's background.
     */
    private void formatBottomBar() {
        // format info bar
        if (getConfig().getArtwork().getNavBarColour().isWhiteText()) {
            mTvAppCount.setTextColor(this.getResources().getColor(android.R.color.white));
            mTvApplicationBuild.setTextColor(this.getResources().getColor(android.R.color.white));  
        } else {
            mTvAppCount.setTextColor(this.getResources().getColor(android.R.color.black));
            mTvApplicationBuild.setTextColor(this.getResources().getColor(android.R.color.black));
        }                

        UIUtils.setBackgroundDrawable(findViewById(R.id.bottom_bar), getConfig().getArtwork().getNavBarColour().getTitleBarColour() );
    }    
    
    /**
     * Builds a line with the package versionName and the library build text. For example,
     * versionName V and build text "A\nB\nC" give "Build: vV A C". Any other line count joins all
     * lines with spaces.
     */
    public String getAppBuildString() {
        
        StringBuffer sb = new StringBuffer();
        sb.append("Build: ");
        try {
            PackageInfo pi = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getApplicationInfo().packageName, PackageManager.GET_META_DATA);
            sb.append("v");
            sb.append(pi.versionName);
            sb.append(" ");
        } catch (PackageManager.NameNotFoundException e) {}
                
        // The library module's name is stripped from the build text before it is split into lines.
        String build = getString(R.string.library_build).replace("com_allerio_android_core", "");
        String[] buildArr = build.trim().split("\n");
        if (buildArr.length ==3) {
            sb.append(buildArr[0].trim());
            sb.append(" ");
            sb.append(buildArr[2].trim());
            sb.append(" ");            
        } else {
            sb.append(build.trim().replace("\n", " "));
            sb.append(" ");
        }
        
        return sb.toString().trim();
    }
    
        
    @Override
    public String getCurrentWidget() {
    	return null;
    }
       
    /**
     * Returns the index of the first app with this namespace, or -1. For example, with namespaces
     * 5, 9, 12 and input 9, the loop stops at 1. With input 7 it ends at 3, which equals the size,
     * so -1 is returned.
     */
    private int getPostionById(long namespace) {
    	int i = -1;

    	for (i=0;i<mProoferEventArray.size();i++) {
    		if (mProoferEventArray.get(i).getNamespace() == namespace) {
    			break;
    		}    		
    	}

    	if (i < mProoferEventArray.size()) {
    		return i;
    	} else {
    		return -1;
    	}
    }
    
    public void onClearSearchClick(View v) {
    	editFilter.setText("");
    }

    /**
     * Reads the current namespace, sets up the views, switches to the primary data instance if
     * needed, builds both popups and loads the list when already signed in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proofer_app_select);
        currentNamespace = getConfig().getNamespace();
        this.getActionbar().setTitle("Proofer App Selection");

        mList = (ListView) findViewById(R.id.list);
        mTvAppCount = (TextView) findViewById(R.id.tvCount);         
        mTvApplicationBuild = (TextView) findViewById(R.id.tvAppBuild);
        editFilter = (EditText) findViewById(R.id.edit_search);
        tvEmpty = (TextView) findViewById(R.id.empty);
        mTvAppCount.setText("0 applications");
        mTvApplicationBuild.setText(getAppBuildString());
        
        formatBottomBar();
        
        // Allocated before any task runs, so getPostionById and the task never see a null list at
        // first.
        mProoferEventArray = new ArrayList<AppsGsonModel>(1000);
        
        // set multi-event mode
        if (getDataStore(ProoferAppSelection.this).getActiveDataInstance() == Datastore.DATA_INSTANCE_SECONDARY) {    	    	    	    	
        	// Work on this screen uses the primary instance; AsyncGetAppsTask switches back to the
        	// secondary one once the list is shown.
        	multiEvent = true;	    	
        	getDataStore(ProoferAppSelection.this).setActiveDataInstance(ProoferAppSelection.this, Datastore.DATA_INSTANCE_PRIMARY, false);
		}
                       
        mList.setEmptyView(tvEmpty);
        mList.setOnItemClickListener(this);
        
        // Set up the quick action
        mQuickActionSelectServer = new QuickAction(this, 1, 0);
        mQuickActionOpenEvent = new QuickAction(this, 0, 0);
                                
        ActionItem liveItem;                       
        ActionItem pubItem;                       
        ActionItem pubSpecItem;                       
        ActionItem splashItem;
        ActionItem openMarketItem;
        liveItem = new ActionItem(ID_LIVE_DATA, "Live", getResources().getDrawable(R.drawable.ic_event_live));
        pubItem = new ActionItem(ID_PUBLISHED_DATA, "Published", getResources().getDrawable(R.drawable.ic_event_published));
        pubSpecItem = new ActionItem(ID_SPECIFIC_PUBLISH, "Publish #", getResources().getDrawable(R.drawable.ic_event_published));
        splashItem = new ActionItem(ID_SPLASH_PREVIEW, "Splash",  getResources().getDrawable(R.drawable.ic_action_light_picture));
        openMarketItem = new ActionItem(ID_OPEN_MARKET, "G. Play",  getResources().getDrawable(R.drawable.ic_action_light_play));
        
        for (int i=0;i<MyReachabilityManager.SERVER_LIST_ORDER.length;i++) {
        	int serverId = MyReachabilityManager.SERVER_LIST_ORDER[i];
        	String name = MyReachabilityManager.getInstance().getServerName(serverId);
        	int drawableId;
        	if (serverId == MyReachabilityManager.SERVER_SET_PRODUCTION) {
        		drawableId = R.drawable.ic_server_production;
        	} else {
        		drawableId = R.drawable.ic_server_live;
        	}
        	
        	// For example, a server id of 2 gives action id 502, which selectServerSet gets back
        	// as 2.
        	ActionItem tmpAction = new ActionItem(SERVER_ID_OFFSET + serverId, name, getResources().getDrawable(drawableId));
        	mQuickActionSelectServer.addActionItem(tmpAction);
        }        
        
        mQuickActionOpenEvent.addActionItem(liveItem);
        mQuickActionOpenEvent.addActionItem(pubItem);                       
        mQuickActionOpenEvent.addActionItem(pubSpecItem);
        mQuickActionOpenEvent.addActionItem(splashItem);
        mQuickActionOpenEvent.addActionItem(openMarketItem);
        
        //setup the action item click listener
        mQuickActionOpenEvent.setOnActionItemClickListener(this);
        mQuickActionSelectServer.setOnActionItemClickListener(this);

        getActionbar().displayServers(true);
        getActionbar().displayRefresh(true);
        
        // Loads the list only if doSecureCheck already marked the user signed in; otherwise
        // loading starts after login through onLoginSuccess.
        if (authenticated) {
        	onLoginSuccess();
        }
        
            }
    
    @Override 
    protected void onDestroy() {
    	super.onDestroy();
    	// Also removed here, in addition to onPause.
    	editFilter.removeTextChangedListener(filterTextWatcher); 
    	
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	// Taps are refused while a task is busy or live sync is running, so two loads or switches
    	// cannot overlap.
    	if (!mCurrentlyBusy && !LiveSyncService.isRunning()) {
	        ImageView iv = (ImageView)v.findViewById(R.id.photo);
	        Drawable icon = iv.getDrawable();
	        Drawable newIcon = null;
	        
	        if (icon != null) {
	        	// A new drawable is made from the row icon's constant state, so the popup does not
	        	// hold the row's own drawable instance.
	        	newIcon = icon.getConstantState().newDrawable();
	        }
	        
	        // convert the view tag to an event object for easy retrieval
	        mClickedEvent = null;
	        // The adapter is expected to tag each row with its app; any other tag leaves
	        // mClickedEvent null, which the switch and splash paths check.
	        if (v.getTag() != null && v.getTag() instanceof AppsGsonModel) {
	        	mClickedEvent = (AppsGsonModel)v.getTag();
	        }
	        
	        // show the quickaction
	        mQuickActionOpenEvent.show(v, newIcon, ((TextView)v.findViewById(R.id.name)).getText().toString(), ((TextView)v.findViewById(R.id.description)).getText().toString());
    	} else {
    		UserNotifications.showDefaultToast(this, R.string.please_wait, false);
    	}
    }

    
	@Override
	public void onItemClick(QuickAction source, int pos, final int actionId) {		
		if (NetworkDownloader.isConnected(this)) {
			// The field is made for every action, but only the specific-version dialog uses it.
			final EditText input = new EditText(this);			
			if (actionId >= SERVER_ID_OFFSET && actionId < SERVER_ID_OFFSET_MAX) {    				
    			selectServerSet(actionId - SERVER_ID_OFFSET);
    		} else {
    			switch(actionId) {              
               case ID_SPLASH_PREVIEW:                    	
                   AppsGsonModel event = mClickedEvent;
                   showAssetsScreen(event);
                   break;
               case ID_LIVE_DATA:
            	   event = mClickedEvent;
            	   // update the event with full details (including versions)
            	   new AsyncSwitchAppTask(this, event, true, null).execute();
                                 
                   break;
               case ID_PUBLISHED_DATA:
            	   event = mClickedEvent;
            	   // update the event with full details (including versions)
            	   new AsyncSwitchAppTask(this, event, false, null).execute();                                 
                   break;
               case ID_SPECIFIC_PUBLISH:            
            	   // Held as a final local so the dialog's listener still has the app after
            	   // mClickedEvent changes.
            	   final AppsGsonModel specificEvent = mClickedEvent;
            	   // ask for the data version, then load it
            	   new AlertDialog.Builder(this)
		           .setTitle("Enter Dataversion to load")
		           .setMessage("Note that if you enter a non-existing dataversion, you will end up with a blank event.\nIf you leave the field blank, you will load the last Published version.")
		           .setView(input)
		           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int whichButton) {
		                   // An empty entry is passed on, and prepareForAppSwitch then falls back
		                   // to the staging version.
		                   String value = input.getText().toString(); 
		                   new AsyncSwitchAppTask(ProoferAppSelection.this, specificEvent, false, value).execute();
		               }
		           }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int whichButton) { }
		           }).show();           
                   break;
               case ID_OPEN_MARKET:
            	   event = mClickedEvent;
            	   // With no app tapped, no store page is opened.
            	   if (event != null) {
	            	   long namespace = event.getNamespace();
	            	   String packageName;
	            	   // these apps were published under their own package names
	            	   if (namespace == 22051) {
	            		   packageName = "com.allerio.onehundredpercentdesign";
	            	   } else if (namespace == 101033) {
	            		   packageName = "com.allerio.android.ipexpo2011";
	            	   } else {
	            		   // Example: namespace 1234 gives "com.mitatia.app1234".
	            		   packageName = "com.mitatia.app" + namespace; // fallback
	            	   }
	            	   // startActivityCarefully is used here instead of startActivity.
	            	   Intent marketIntent = IntentFactory.getMarketIntent(packageName);
	            	   startActivityCarefully(ProoferAppSelection.this, marketIntent);
            	   }
               default:
                   break;
           }
    		}
		} else {
			UserNotifications.showNoNetworkToast(this);
		}
	}

	@Override
	protected void onLoginSuccess() {
		// After login the cache may be used; a refresh bypasses it.
		new AsyncGetAppsTask().execute(new Boolean[] { true });
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	editFilter.removeTextChangedListener(filterTextWatcher);
    }

    
    public void onPlaceMarkerClick(View v) {
    	// Uses the same lookup as the list load to scroll back to the current app.
    	mList.setSelection(getPostionById(currentNamespace));
    }
        
    public void onRefreshClick(View v) {
    	if (NetworkDownloader.isConnected(this)) {
	    	if (!mCurrentlyBusy && !LiveSyncService.isRunning()) {
	    		// A refresh always reads from the network and then writes the cache again.
	    		new AsyncGetAppsTask().execute(new Boolean[] { false });
	        } else {
	    		UserNotifications.showDefaultToast(this, R.string.please_wait, false);
	    	}
    	} else {
			UserNotifications.showNoNetworkToast(this);
		}
    }
    
    @Override    
    protected void onResume() {
        super.onResume();
        
        if (editFilter != null) {
        	// Null-checked because the view is looked up in onCreate.
        	editFilter.addTextChangedListener(filterTextWatcher);
        }
    }
    
    
    public void onServersClick(View v) {
    	if (NetworkDownloader.isConnected(this)) {
	    	// The server popup is blocked only while live sync runs; the busy flag is not checked
	    	// here.
	    	if (LiveSyncService.isRunning()) {
	    		UserNotifications.showDefaultToast(this, R.string.please_wait, false);
	    	} else {
	    		mQuickActionSelectServer.show(v);    	
	    	}
    	} else {
			UserNotifications.showNoNetworkToast(this);
		}
    	  	
    }
        
    private AppsGsonModel populateProoferEvent(JSONObject app) {
    	AppsGsonModel event;
		// A missing id gives -1. For example {"id":7,"liveVersion":{"name":"x"}} gives namespace
		// 7, live version "x" and a null staging version.
		event = new AppsGsonModel(app.optLong("id", -1), app.optString("title"));
		event.setAppName(app.optString("name"));
		event.setIconURL(app.optString("iconUrl", ""));
		// Each version is read from the "name" of a nested object; when the object is missing, the
		// version is set to null.
		JSONObject jObject = app.optJSONObject("liveVersion");
        if (jObject != null) {
        		event.setLiveVersion(jObject.optString("name"));
        } else {
        	event.setLiveVersion(null);
        }
        jObject = app.optJSONObject("stagingVersion");
        if (jObject != null) {
        		event.setStagingVersion(jObject.optString("name"));
        } else {
        	event.setStagingVersion(null);
        }
		
		return event;
    }
    
    /**
     * Makes the primary data instance active and clears temporary data before the local data reset
     * that follows it.
     */
    private void resetEventSpecificAppSettings() {
    	// Re-set event specific app settings...
    	getDataStore(ProoferAppSelection.this).setActiveDataInstance(ProoferAppSelection.this, Datastore.DATA_INSTANCE_PRIMARY, true);
    	getDataStore(ProoferAppSelection.this).clearTemporaryData(ProoferAppSelection.this);
	}
    
    private void selectServerSet(int value) {

		// The chosen server set is applied, and then the screen restarts with its own intent so
		// the list reloads from that server.
		MyReachabilityManager.getInstance().useServerSet(ProoferAppSelection.this, value);
		startActivity(getIntent());
		finish();
	}
    
    private void showAssetsScreen(AppsGsonModel event) {
		if (event != null) {   
				long namespace = event.getNamespace();
                AsyncSplashPreviewTask task = new AsyncSplashPreviewTask();
                task.execute(namespace);	                            
        }
	}
    
    
	@Override
    public void showIndicator(boolean show, boolean hasRefresh) {
    	// Stored so taps and refresh can check whether a task is running; the base class always
    	// gets true for hasRefresh.
    	mCurrentlyBusy = show;
    	super.showIndicator(show, true);
    }
    
    private void sortEventsByTitle() {
    	// Compares titles without regard to case, so "apple" comes before "Banana".
    	Collections.sort(mProoferEventArray, new Comparator<AppsGsonModel>() {    		
    		@Override
    		public int compare(AppsGsonModel e1, AppsGsonModel e2) {
    			return e1.getAppTitle().compareToIgnoreCase(e2.getAppTitle());
    		} 
    	});
    }
}
