package com.allerio.android.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.R;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.db.datastore.acl.Acl;
import com.allerio.android.db.entityfactory.EGEntity;
import com.allerio.android.db.entityfactory.EGEntityFactory;
import com.allerio.android.db.model.App;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.analytics.mitatia.Analytics;
import com.allerio.android.net.container.DeltaReturn;
import com.allerio.android.net.container.NetworkResult;
import com.allerio.android.net.updaters.BaseUpdater;
import com.allerio.android.net.updaters.FeedbackFormUpdater;
import com.allerio.android.net.updaters.NavigationUpdater;
import com.allerio.android.push.UrbanAirshipControl;
import com.allerio.android.services.deltas.DeltaV2Utils;
import com.allerio.android.utils.FileIoUtil;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.MultiEvent;
import com.allerio.android.utils.SharedPreferencesCompat;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.help.ScheduleUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background service that manages checking for updates to the application's content and syncing
 * with a remote server to update content.
 */
public class DataSyncService extends IntentService {
	
	/** Bundle descriptors */
	public final static String EXTRA_ACTION = "com.allerio.android.EXTRA_ACTION";
	public final static String EXTRA_MESSENGER = "com.allerio.android.EXTRA_MESSENGER";
	public final static String EXTRA_VERSION = "com.allerio.android.EXTRA_VERSION";
	public final static String EXTRA_IS_MULTI_EVENT_SELECT = "com.allerio.android.IS_MULTI_EVENT_SELECT"; 
	
	/** Actions */
	public static final int ACTION_NONE = -1;
	/**
	 * Also the default when EXTRA_ACTION is missing. It is the message type used by most progress
	 * broadcasts, including those sent during syncs.
	 */
	public static final int ACTION_CHECK = 0;
	public static final int ACTION_SYNC = 1;
	public static final int ACTION_INIT = 2;
	
	/** Result types */
	public static final int RESPONSE_UPDATE_AVAILABLE = 1;
	public static final int RESPONSE_UP_TO_DATE = 2;
	public static final int UPDATE_CHECK_COMPLETED = 3;
	
	/** Sync response types */
	public static final int SYNC_RESULT_SUCCESSFUL = 4;
	public static final int SYNC_RESULT_ABORTED = 5;
	public static final int SYNC_RESULT_ERROR_SERVER = 6;
	public static final int SYNC_RESULT_ERROR_NETWORK = 7;
	
	/** Service notification ids */
	public static final int NOTIFY_ID = 1338;
	public static final int NOTIFY_ID_SUCCESS = 1339;
	
	/**
	 * Created in the app data directory after the first successful initialise.
	 */
	private static final String BUILD_FLAG_FILE = ".data_populated";

	/** Whether the service is currently running */
	private static boolean isRunning = false;
	
	/** Action type currently being processed, -1 if none */
	private static int currentActionType = ACTION_NONE;
	
	/**
	 * Set from cancelReceiver. Checked between entity types during initialise.
	 */
	private volatile boolean mUserCancelled = false;
	private boolean mIsMultiEventSelect = false;

	// Supporting class
	private NetworkDownloader net;
	
	// Entity types downloaded during initialisation
	private static final String[] INIT_TYPES = new String[] {
		"adbanners",
        "adcampaigns",
        "apprefs",
        "apprefcategories",
        "articles",
        "articlegroups",
        "categories",
        "countries",
        "dataversions",
        "downloadables",
        "eventdays",
        "exhibitors",
        "exhibitortypes",
        "infopages",
        "locations",
        "maps",
        "messages",
        "permissiongroups",
        "poi",
        "poicategories",
        "products",
        "productcategories",
        "scheduleitems",
        "sessions",
        "sessioncategories",
        "speakers",
        "subsessions",
        "tags",
        "tracks"
	};
	
	public DataSyncService() {
		super("AlleRio-DataSync");
	}
	
	/**
	 * Checks the latest version available to compare with current version.
	 * @return New version if available, null if current version is latest
	 */
	private String checkVersion() {
		Version current_data_version = getCurrentDataVersion();
		String latestVersion = null;
		
		// Both version lookups fall back to this fixed timestamp when no stored timestamp exists.
		// Here it only matters when a version was found but its timestamp is null, because a null
		// version skips the network call and reports up to date.
		String timestamp = (current_data_version != null && current_data_version.getTimestamp() != null)
			? ScheduleUtils.doFormat(ScheduleUtils.jsonFormat, current_data_version.getTimestamp())
			: "2011-01-01T00:00:00Z";
		
		if (current_data_version != null) {
			latestVersion = net.getLatestDataVersion(timestamp);

			Log.i("MitaTia", "^ DSS: current_version=" + current_data_version.getName() + " latest_version=" + ((latestVersion == null) ? current_data_version.getName() : latestVersion));
			// Names are compared for equality, not order, so any name from the server that differs
			// from the stored one counts as a newer version.
			if (latestVersion != null && current_data_version.getName() != null && !current_data_version.getName().equals(latestVersion)) {
				return latestVersion;
			}
		}
		
		return null;
	}
	
	/**
	 * Deletes run before updates within each delta. The progress count carries across calls and is
	 * returned for the next file. Example: called with progress 1 and 25 entities, it notifies at
	 * 10 and 20 and returns 26.
	 */
	private int deltasVersion_1_Apply(ArrayList<? extends EGEntity> updates, ArrayList<? extends EGEntity> deletes, int size, NotificationManager nm, Notification n, SQLiteDatabase db, int progress) {
		for (int i = 0; i < deletes.size(); i++) {
			EGEntity e = deletes.get(i);
			e.doSQLiteDeletes(db);
			
			// Throttles notification and broadcast traffic to one in every ten entities.
			if ((progress % 10) == 0) {
				n.contentView.setProgressBar(R.id.progress, size, progress+1, false);
				nm.notify(NOTIFY_ID, n);
				sendSyncUpdateBroacast(this, ACTION_CHECK, progress+1, size, e.getName());
			}
			
			progress++;
		}
			
		for (int i = 0; i < updates.size(); i++) {
			EGEntity e = updates.get(i);
			e.doSQLiteUpdates(db, this);
			
			if ((progress % 10) == 0) {
				n.contentView.setProgressBar(R.id.progress, size, progress+1, false);
				nm.notify(NOTIFY_ID, n);
				sendSyncUpdateBroacast(this, ACTION_CHECK, progress+1, size, e.getName());
			}
			
			progress++;
		}
		
		return progress;
	}
	
	@SuppressWarnings("unchecked")
	private int deltasVersion_1_Parse(NotificationManager nm, Notification n, DeltaReturn dr, String versionName, int size) {
		final long startTime = System.nanoTime();
		final ArrayList<Pair<String, Integer>> allDeltas = dr.getDeltas();
		
		ArrayList<? extends EGEntity> deletes;
		ArrayList<? extends EGEntity> updates;
		JSONObject delta;
		JSONArray deltas;
		
		final AlleRioDatabase egdb = DataStoreSingleton.getInstance(getApplicationContext()).getDB();
		SQLiteDatabase db = egdb.getWritableDatabase();
		
		int totalEntities = 0;
		
		if (allDeltas != null) {
			// Work out how many deletes & updates exist, we can use this to report our sync progress
			for (Pair<String, Integer> pair : allDeltas) {
				Log.i("MitaTia", "^ DSS: Parsing delta '" + pair.first + "' which is v" + pair.second);
				deltas = FileIoUtil.readFileAsJsonArray(NetworkDownloader.getFullDeltasDirectory(this, net.getNamespace()) + pair.first);
				delta = deltas.optJSONObject(0);
				
				deletes = getEntities(delta, "deletes");
				updates = getEntities(delta, "updates");
				totalEntities += updates.size() + deletes.size();
			}
			
			// With no entities, no transaction is opened, and the caller's placeholder size
			// becomes the progress maximum.
			if (totalEntities > 0) {
				
				// Do actual parsing/application of data
				db.beginTransaction();
				n.contentView.setProgressBar(R.id.progress, totalEntities, 1, false);
				nm.notify(NOTIFY_ID, n);
				sendSyncUpdateBroacast(this, ACTION_SYNC, 0, totalEntities, "");
				
				Log.i("MitaTia", "^ DSS: size=" + totalEntities);
				
				// Starts at 1 so the modulo check fires on the 10th, 20th and later entities, not
				// before the first one.
				int progress = 1;
				// Start the actual delta loading and applying
				for (Pair<String, Integer> pair : allDeltas) {						
					String deltaFile = NetworkDownloader.getFullDeltasDirectory(this, net.getNamespace()) + pair.first;
					
					Log.d("MitaTia", "^ DSS: Parsing delta " + deltaFile);
					
					deltas = FileIoUtil.readFileAsJsonArray(deltaFile);
					delta = deltas.optJSONObject(0);
					
					deletes = getEntities(delta, "deletes");
					updates = getEntities(delta, "updates");
					
					progress = deltasVersion_1_Apply(updates, deletes, totalEntities, nm, n, db, progress);
				}
				
				// Every delta file commits together in this one transaction.
				db.setTransactionSuccessful();
				db.endTransaction();
				
				final long estimatedTime = System.nanoTime() - startTime;
				Log.i("MitaTia", "^ DSS-DV1: Finished Delta update. Total entities: " + totalEntities + " estimated Time: " + 
						TimeUnit.SECONDS.convert(estimatedTime, TimeUnit.NANOSECONDS));
				
				postDeltaApplyJobs(nm, n, dr, versionName, totalEntities);
			} else {
				final long estimatedTime = System.nanoTime() - startTime;
				Log.i("MitaTia", "^ DSS-DV1: Finished Delta update. Total entities: " + totalEntities + " estimated Time: " + 
						TimeUnit.SECONDS.convert(estimatedTime, TimeUnit.NANOSECONDS));
				postDeltaApplyJobs(nm, n, dr, versionName, size);
			}
		} else {
			// A null delta list is reported like any other failure: the update is shown as still
			// available under the failure title.
			nm.cancel(NOTIFY_ID);
			SyncUpdateCheckHandler.notifyUpdateAvailable(this, nm, getString(R.string.notify_fail_title), versionName);
			return SYNC_RESULT_ERROR_SERVER;
		}
		return SYNC_RESULT_SUCCESSFUL;
	}
	
	/**
	 * Line-oriented parser. Each entity must be on one line, and each entity-kind or section
	 * header on its own line. currentActionSection is -1 for none, 0 for deletes and 1 for
	 * updates.
	 */
	private int deltasVersion_2_Parse(final NotificationManager nm, final Notification n, final DeltaReturn dr, 
			final String versionName, final int size) {
		final String deltaBaseDir = NetworkDownloader.getFullDeltasDirectory(this, net.getNamespace());
		final long startTime = System.nanoTime();
		// Keep track of bad entity names so we don't spam the log with redundant messages
		final Set<String> badEntityNames = new HashSet<String>();
		
		// Iterators
		int progressIterator = 0;
		int totalEntities = 0;
		int currentActionSection = -1;
		// Line counter
		int deltaCount = 0;
		
		final ArrayList<Pair<String, Integer>> allDeltas = dr.getDeltas();
				
		// Delta classes
		final EGEntityFactory entityFactory = new EGEntityFactory();
		final DeltaV2Utils dhl = new DeltaV2Utils(this);
		
		final AlleRioDatabase egdb = DataStoreSingleton.getInstance(getApplicationContext()).getDB();
		final SQLiteDatabase db = egdb.getWritableDatabase();
		
		// Pre-work - Count the number of lines so we know how much we need to process
		for (final Pair<String, Integer> pair : allDeltas) {
			final String deltaFile = deltaBaseDir + pair.first;
			
			try {
				// deltaCount is the total newline count of all files and serves as the progress
				// maximum. A file that cannot be counted adds nothing and raises a failure notice,
				// but parsing still goes on.
				deltaCount += getLinecount(deltaFile);
			} catch (Exception e) {
				Log.e("MitaTia", "^ DSS-DV2: Error reading delta file '" + pair.first + "' which is v" + pair.second);
				nm.cancel(NOTIFY_ID);
				SyncUpdateCheckHandler.notifyUpdateAvailable(this, nm, getString(R.string.notify_fail_title), versionName);
			}
		}
		
		// Start the actual delta loading and applying
		BufferedReader br = null;
		String strLine;
		int line = 0;
		String currentEntityType = "";
		
		// One transaction spans all delta files, so an early return leaves it without
		// setTransactionSuccessful and nothing is marked for commit.
		db.beginTransaction();
		
		// Process each individual delta
		for (final Pair<String, Integer> pair : allDeltas) {						
			final String deltaFile = deltaBaseDir + pair.first;
			
			Log.i("MitaTia", "^ DSS-DV2: Starting to parse " + deltaFile);
			// line counts from 1 within each file and exists only to locate the failing line in
			// the error log.
			line = 0;
			
			try {
				// Open File Stream!
				DataInputStream in = new DataInputStream(new FileInputStream(new File(deltaFile)));
				br = new BufferedReader(new InputStreamReader(in));
				
				while ((strLine = br.readLine()) != null) {
				  line++;
				  // Counts every line, skipped ones included, so at the end it roughly equals
				  // deltaCount.
				  progressIterator++;
								  
				  // Progress notification + event
	              if ((totalEntities % 10) == 0) {
	            	  n.contentView.setProgressBar(R.id.progress, deltaCount, progressIterator+1, false);
					  nm.notify(NOTIFY_ID, n);
					  
					  if (currentEntityType != null) {
							if (currentActionSection == 0) {
								sendSyncUpdateBroacast(this, ACTION_CHECK, progressIterator+1, deltaCount, currentEntityType + " (deletes)");
							} else if (currentActionSection == 1) {
								sendSyncUpdateBroacast(this, ACTION_CHECK, progressIterator+1, deltaCount, currentEntityType + " (updates)");
							} else {
								sendSyncUpdateBroacast(this, ACTION_CHECK, progressIterator+1, deltaCount, currentEntityType);
							}
					  } else {
						  sendSyncUpdateBroacast(this, ACTION_CHECK, progressIterator+1, deltaCount, "Initialising...");
					  }
	              }
				  
				  // Always process line-by-line for optimum RAM usage (ignore broken lines)
				  strLine = strLine.trim();
				  // Drops structural lines of four characters or fewer, such as brackets and "},",
				  // and any entry ending in null. They have already been counted toward progress.
				  if (strLine.length() <= 4 || strLine.endsWith("null")) {
					  continue;
				  }
				  
				  // Entity lines are tested before kind and action headers, so a line matching
				  // more than one test is treated as an entity.
				  if (dhl.isLineAnEntity(strLine)) {
					  // Types the factory cannot build are remembered, so the warning is logged
					  // once. Later lines of that type are skipped with a debug message only.
					  if (!badEntityNames.contains(currentEntityType) && currentEntityType != null) {
						  // This is where we do the actual Delta loading/data parsing
						  final EGEntity dps = entityFactory.createInstance(currentEntityType);
						  
						  if (dps != null) {
							  // A malformed entity line throws here. That aborts the whole sync
							  // through the outer catch.
							  final JSONObject deltaObject = new JSONObject(strLine);
							  dps.fromJSON(deltaObject);
							  
							  // Entities outside a recognised section are parsed but neither
							  // applied nor counted.
							  if (currentActionSection == 0) {
								  // DELETES
								  dps.doSQLiteDeletes(db);
								  // Increase counter
								  totalEntities++;
							  } else if (currentActionSection == 1) {
								  // UPDATES
								  dps.doSQLiteUpdates(db, this);
								  // Increase counter
								  totalEntities++;
							  }		  
						  } else {
							  badEntityNames.add(currentEntityType);
							  Log.w("MitaTia", "^ DSS-DV2: Unknown entity '" + currentEntityType + "'");
						  }
					  } else {
						  Log.d("MitaTia", "^ DSS-DV2: Skipping unknown entity '" + currentEntityType + "'");
					  }
				  }
				  else if (dhl.isLineAnEntityKind(strLine)) {
					  // Start of a new entity type
					  currentEntityType = dhl.cleanEntityKind(strLine);
					  Log.i("MitaTia", "^ DSS-DV2: New Data Entity: '" + currentEntityType + "' action :" + currentActionSection);
				  }
				  else if (dhl.isLineAnAction(strLine)) {
					  // Headers must match exactly after trimming, quotes and trailing colon
					  // included. Any other section sets -1, so the entities after it are ignored
					  // until a known header appears.
					  if ("\"deletes\":".equals(strLine)) {
						  currentActionSection = 0;
					  } else if ("\"updates\":".equals(strLine)) {
						  currentActionSection = 1;
					  } else {
						  currentActionSection = -1;
						  Log.w("MitaTia", "^ DSS-DV2: Unknown section : '" + strLine + "' will not act!");
					  }
				  }
				}
				
				Log.i("MitaTia", "^ DSS-DV2: Finished parsing " + deltaFile);
			} catch (Exception e) {
			  	// An error in any file ends the method before postDeltaApplyJobs. The stored
			  	// version is not updated, so the update still shows as pending.
			  	Log.e("MitaTia", "^ DSS-DV2: Error while parsing delta files. Line#" + line + " Error: " + e.getMessage());
			  	db.endTransaction();
			  	nm.cancel(NOTIFY_ID);
			  	SyncUpdateCheckHandler.notifyUpdateAvailable(this, nm, getString(R.string.notify_fail_title), versionName);
			  	return SYNC_RESULT_ERROR_SERVER;
			} finally {
				// Ensure we actually close the reader
				if (br != null) {
					try {
						br.close();
					} catch (final Exception e) {
						Log.e("MitaTia", "^ DSS-DV2: Error closing BR. Error: " + e.getMessage());
					}
				}
			}
		}
		
		// Successful
		db.setTransactionSuccessful();
		db.endTransaction();
		
		final long estimatedTime = System.nanoTime() - startTime;
		Log.i("MitaTia", "^ DSS-DV2: Finished Delta update. Total entities: " + totalEntities + " estimated Time: " + 
				TimeUnit.SECONDS.convert(estimatedTime, TimeUnit.NANOSECONDS));
		
		// The line count, not the entity count, is used as the final progress maximum.
		postDeltaApplyJobs(nm, n, dr, versionName, deltaCount);
		return SYNC_RESULT_SUCCESSFUL;
	}
	
	/**
	 * Used for any parser version other than -555, 1 or 2. It replaces every INIT_TYPES table with
	 * a full download, or reports failure when offline.
	 */
	private int deltasVersion_Live_Parse(NotificationManager nm, DeltaReturn dr, String versionName) {
		// Fall back to a full live data download
		if (NetworkDownloader.isConnected(this)) {
			nm.cancel(NOTIFY_ID);
			return doInitialise(INIT_TYPES, versionName);
		} else {
			nm.cancel(NOTIFY_ID);
			SyncUpdateCheckHandler.notifyUpdateAvailable(this, nm, getString(R.string.notify_fail_title), versionName);
			return SYNC_RESULT_ERROR_NETWORK;
		}
	}

	/**
	 * Performs initialisation tasks for a new install.
	 * Will perform a suitable version update as required.
	 * @param itemsToGet List of entities to get during this iteration
	 */
	private int doInitialise(String[] itemsToGet, String calculatedVersion) {
		
		final long startTime = System.nanoTime();
		String newVersionName = null;
		
		Log.i("MitaTia", "^ DSS: doInitialise() START '" + calculatedVersion + "'");
		
		// Ensure we clear any old data stores before starting
		DataStoreSingleton.getInstance(this).clearTemporaryData(this);
		
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Initialise from remote location
		int syncResult = SYNC_RESULT_SUCCESSFUL;
		
		// An explicit version wins. Otherwise the initial packaged version is used only if the
		// user can receive updates, else the version stays null.
		if(calculatedVersion != null) {
			newVersionName = calculatedVersion;
		} else if(LoginManager.canRecieveUpdates(this)){
			newVersionName = getString(R.string.event_initial_data_version);
		}

		// Cancel old notifications
		nm.cancel(SyncUpdateCheckHandler.NOTIFY_ID);
		nm.cancel(NOTIFY_ID);
		nm.cancel(NOTIFY_ID_SUCCESS);
		
		// Open the database
		AlleRioDatabase egdb = DataStoreSingleton.getInstance(this).getDB();
		
		SQLiteDatabase db = egdb.getWritableDatabase();
		
		int completedItems = 0;
		int totalItemSize = 5; // Placeholder maximum until the item count is known
		
		// Kick off the notify as soon as we can
		Notification n = UserNotifications.createProgressBarNotification(getApplicationContext(), getConfig().getEventName() + ": " + 
				getString(R.string.initialising_data), getString(R.string.notify_sync_title), getString(R.string.notify_sync_msg),
				totalItemSize);
        nm.notify(NOTIFY_ID, n);
        sendSyncUpdateBroacast(this, ACTION_CHECK, 0, totalItemSize, "");
		
		EGEntityFactory entityFactory = new EGEntityFactory();
		
		EGEntity dps = null;
		
		// syncResult is always successful at this point, so only the list length matters. An empty
		// list skips all work, the version update included, yet still returns success.
		if (itemsToGet.length > 0 && syncResult == SYNC_RESULT_SUCCESSFUL) {
			totalItemSize = itemsToGet.length;
			
			db.beginTransaction();
			
			// Loop for each type of object to be updated
			for (String type : itemsToGet) {
				
				// Change behaviour depending on object type
				dps = entityFactory.createInstance(type);
				
				if (dps == null) {
					Log.e("MitaTia", "^ DSS: Factory failed to create instance of '" + type + "'. Did you forget to add it in?");
				}
				
				// Handle deletes
				dps.doSQLiteDeleteAll(db);
				
				// Fetch data from the server
				final NetworkResult downloadResult = net.downloadLiveData(type, null, newVersionName, false, null, db, true);
				
				// Update notify bar and broadcast progress
				n.contentView.setProgressBar(R.id.progress, totalItemSize, ++completedItems,  false);
	            sendSyncUpdateBroacast(this, ACTION_CHECK, completedItems, totalItemSize, type);
				nm.notify(NOTIFY_ID, n);
				
				// A failed download stops the run only during multi-event selection. Otherwise the
				// remaining types still download.
				if (mIsMultiEventSelect == true && downloadResult.isSuccesfull() == false) {
					syncResult = SYNC_RESULT_ERROR_NETWORK;
					break;
				}
				
				// Should we exit?
				if (hasUserCancelled()) {
					syncResult = SYNC_RESULT_ABORTED;
					break;
				}
			}
			
			switch (syncResult) {
			case SYNC_RESULT_SUCCESSFUL:
				// Remove all "App" entities before downloading the current one
				(new App()).doSQLiteDeleteAll(db);
				AppConfig appConfig = DataStoreSingleton.getInstance(this).getConfig(this, false);
				net.downloadLiveData("apps", appConfig.getNamespace()+"", newVersionName, false, null, db);
				// Now update the current data version in case we were interrupted
				updateCurrentVersion(newVersionName);
				
				db.setTransactionSuccessful();
				db.endTransaction();
				
				// Inject the latest remote.xml if one is available
				if (AppConfig.updateRemoteConfig(this, newVersionName)) {
					// Update local cache
					DataStoreSingleton.getInstance(this).getConfig(this, true);
				}
				
				// Perform file updates
				performFileUpdates(this, getConfig());
				
				// Create dummy file to initialise system theme etc.
				writeBuildInitFlagFile();
				
				UrbanAirshipControl.updateUrbanAirshipAlias(this);
				
				// Notify user their data is completed and ready
				notifyUpdateSuccess(nm);
				break;
				
			// On abort or error the transaction is never marked successful.
			case SYNC_RESULT_ABORTED:
				// Close the database
				db.endTransaction();
				db.close();
				break;
				
			case SYNC_RESULT_ERROR_NETWORK:
			case SYNC_RESULT_ERROR_SERVER:
				// Force this event instance back to event 0
				if (mIsMultiEventSelect == true) {
					// Falls back to event instance 0 so the app is not left on a partially loaded
					// event.
					DataStoreSingleton.getInstance(this).setActiveDataInstance(this, Datastore.DATA_INSTANCE_PRIMARY, true);
				}
				// Close the database
				db.endTransaction();
				db.close();
				break;
			}
		}
		
		// Clear down service notification (dont show progress bars to the user
		n.contentView.setProgressBar(R.id.progress, totalItemSize, totalItemSize, false);
		nm.notify(NOTIFY_ID, n);
		nm.cancel(NOTIFY_ID);
		
		final long estimatedTime = System.nanoTime() - startTime;
		if (syncResult == SYNC_RESULT_SUCCESSFUL) {
			Log.i("MitaTia", "^ DSS: doInitialise() finished with status=" + syncResult);
		} else {
			Log.w("MitaTia", "^ DSS: doInitialise() finished with status=" + syncResult);
		}
		Log.i("MitaTia", "^ DSS: doInitialise() STOP '" + newVersionName + "' - Time elapsed: " + 
				TimeUnit.SECONDS.convert(estimatedTime, TimeUnit.NANOSECONDS));
		
		// Update analytics with current version
		if (newVersionName != null && newVersionName.length() > 0) {
			Analytics.notifyDataVersionUpdated(this, newVersionName);
		}
		
		return syncResult;
	}

	/**
	 * Performs sync with server downloading latest data to use in application
	 * @param newVersionName New data version name to use
	 * @return SYNC_RESULT_SUCCESSFUL, or the error result when the deltas could not be fetched or applied
	 */
	@SuppressWarnings("unchecked")
	private int doUpdateSync(String newVersionName) {
		
		Log.i("MitaTia", "^ DSS: doUpdateSync() START '" + newVersionName + "'");
		
		// Send relevant analytics
		AlleRioApplication.analyticsEvent("Update", "confirm_download", null);
		
		// Ensure we clear any old data stores before starting
		DataStoreSingleton.getInstance(getApplicationContext()).clearTemporaryData(this);
		
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Get last active version and get deltas since then
		Version current_data_version = getCurrentDataVersion();
		DeltaReturn dr = null;
		
		// Cancel old notifications
		nm.cancel(SyncUpdateCheckHandler.NOTIFY_ID);
		nm.cancel(NOTIFY_ID);
		nm.cancel(NOTIFY_ID_SUCCESS);
		
		// Initial progress maximum
		int totalSize = 5;
		
		Notification n = UserNotifications.createProgressBarNotification(getApplicationContext(), getConfig().getEventName() + ": " + 
				getString(R.string.notify_sync_title), getString(R.string.notify_sync_title), getString(R.string.notify_sync_msg), totalSize);
        nm.notify(NOTIFY_ID, n);
		
		String timestamp = (current_data_version != null && current_data_version.getTimestamp() != null)
			? ScheduleUtils.doFormat(ScheduleUtils.jsonFormat, current_data_version.getTimestamp())
			: "2011-01-01T00:00:00Z";
		
		// Get deltas since the last version of the data we used
		dr = net.downloadDeltasSince(timestamp);
			
		if (dr == null) {
			//Error
			nm.cancel(NOTIFY_ID);
			SyncUpdateCheckHandler.notifyUpdateAvailable(this, nm, getString(R.string.notify_fail_title), newVersionName);
			return SYNC_RESULT_ERROR_NETWORK;
		} else {
			int syncResult;
			// -555 refuses to parse, 1 and 2 pick a file parser, and any other value triggers a
			// full live download.
			int parserToUse = dr.getDeltaParserVersion();
			
			switch (parserToUse) {
				case DeltaReturn.DELTA_PARSER_DONT_PARSE: // WILL NOT PARSE - report failure
					Log.e("MitaTia", "^ DSS: Parser: WILL NOT PARSE!");
					nm.cancel(NOTIFY_ID);
					SyncUpdateCheckHandler.notifyUpdateAvailable(this, nm, getString(R.string.notify_fail_title), newVersionName);
					syncResult = SYNC_RESULT_ERROR_SERVER;
					break;
				case DeltaReturn.DELTA_PARSER_VERSION_1: // DEFAULT
					Log.i("MitaTia", "^ DSS: Parser: V1");
					syncResult = deltasVersion_1_Parse(nm, n, dr, newVersionName, totalSize);
					break;
				case DeltaReturn.DELTA_PARSER_VERSION_2: // USE DEDICATED PARSER!
					Log.i("MitaTia", "^ DSS: Parser: V2");
					syncResult = deltasVersion_2_Parse(nm, n, dr, newVersionName, totalSize);
					break;
				default:
					Log.w("MitaTia", "^ DSS: Parser: Live");
					syncResult = deltasVersion_Live_Parse(nm, dr, newVersionName);
					break;
			}
			
			// Always drop the downloaded deltas
			NetworkDownloader.clearDeltasDirectory(this, net.getNamespace());
			
			Log.d("MitaTia", "^ DSS: doUpdateSync() STOP: " + isRunning);
			return syncResult;
		}
	}
	
	/**
	 * Fetches cached copy of current AppConfig
	 * @return AppConfig instance
	 */
	public AppConfig getConfig() {
		return DataStoreSingleton.getInstance(this).getConfig(this, false);
	}
	
	/**
	 * Gets the currently active data version stored in app preferences
	 * @return Active data version, or null if it can't be found
	 */
	private Version getCurrentDataVersion() {
		String versionName = null;
		Cursor c = null;
		
		// Check our app preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		versionName = prefs.getString(MultiEvent.getCurrentVersionPrefsKey(this), getString(R.string.event_packaged_data_version));

		// See if we can find a match for that version string
		AlleRioDatabase db = DataStoreSingleton.getInstance(this).getDB();
		Version result = null;
		
		try {
			c = db.getDataVersion(versionName);
			
			// If we found a version, populate our timeStamp data
			result = new Version(versionName, c.getString(c.getColumnIndexOrThrow("timestamp_adjusted")));
			
			c.close();
			
		} catch (Exception e) {
			// NOTE: Its technically possible for this to fail. Always null check the results!
			if (c != null) { c.close(); }
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Parses out useful diffs from a delta file
	 * @param deltas JSON delta file
	 * @param type Section to read ("deletes" or "updates")
	 * @return Entities found in that section
	 */
	private ArrayList<? extends EGEntity> getEntities(JSONObject deltas, String type) {
		String name;
		
	    ArrayList<EGEntity> data = new ArrayList<EGEntity>();
	    
	    EGEntityFactory dbFactory = new EGEntityFactory();
	    
	    try {
	      JSONObject section = deltas.getJSONObject(type);
	      Iterator<String> keys = section.keys();
	      
	      while (keys.hasNext()) {
	    	name = keys.next();
	    	
	    	EGEntity factoryEntity = dbFactory.createInstance(name);
	    	
	    	// Unknown entity types are skipped quietly
	    	if (factoryEntity != null) {
		        JSONArray content = section.getJSONArray(name);
		        
		        for (int i = 0, size = content.length(); i < size; i++) {
		          JSONObject objectInArray = content.optJSONObject(i);
		          
		          if (objectInArray != null) {
		        	  EGEntity dps = dbFactory.createInstance(name);
		        	  
		        	  if (dps != null) {
		        		  dps.fromJSON(objectInArray);
		        		  data.add(dps);
		        	  } else {
			        	  Log.i("MitaTia", "^ DSS: +++ unknown entity for " + name);
			        	  continue;
			          }
		          }
		        }
	    	}
	      }
	      
	    } catch (JSONException e) { e.printStackTrace(); }

	    return data;
	 }
	
	/**
	 * Counts newline bytes in 1024-byte chunks. An empty file gives 0, and a final line without a
	 * newline is not counted.
	 */
	private int getLinecount(final String filename) throws IOException {
	    InputStream is = new BufferedInputStream(new FileInputStream(filename));
	    try {
	        byte[] c = new byte[1024];
	        int count = 0;
	        int readChars = 0;
	        while ((readChars = is.read(c)) != -1) {
	            for (int i = 0; i < readChars; ++i) {
	                if (c[i] == '\n')
	                    ++count;
	            }
	        }
	        return count;
	    } finally {
	        is.close();
	    }
	}
	
	/**
	 * Has the user cancelled background data sync process?
	 * Will clear sync progress notifications and clear event instance if necessary.
	 * @return Has it been cancelled?
	 */
	private boolean hasUserCancelled() {
		// The flag is set only by cancelReceiver and never cleared in this class, so every later
		// check in this instance also returns true.
		if (mUserCancelled == true) {
			// Clear current sync messages and update check notification (we don't want anything left hanging)
			NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(SyncUpdateCheckHandler.NOTIFY_ID);
			nm.cancel(NOTIFY_ID);
			nm.cancel(NOTIFY_ID_SUCCESS);
			
			// Force this event instance back to event 0
			if (mIsMultiEventSelect == true) {
				DataStoreSingleton.getInstance(this).setActiveDataInstance(this, Datastore.DATA_INSTANCE_PRIMARY, true);
			}
			
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Notify the user that their data has finished being updated. 
	 * Should only ever be done after actual foreground work has finished and after their data has been generated as a result of this.
	 */
	private void notifyUpdateSuccess(NotificationManager nm) {
		// Display a fancy notification
		String tickerText = getConfig().getEventName() + " " + getString(R.string.notify_sync_title_complete);
        Notification notification = new Notification(R.drawable.ic_launcher, tickerText, System.currentTimeMillis());
        Intent notificationIntent = getConfig().getWidgets().getHomeActivityIntent(this);
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing home activity instead of
        // stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification.setLatestEventInfo(this, tickerText, getString(R.string.notify_sync_msg_complete), contentIntent);
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        nm.notify(NOTIFY_ID_SUCCESS, notification);
	}
	
	/**
	 * Cleans up internal structures and references
	 */
	@Override
	public void onDestroy() {
		isRunning = false;
		// Pairs with the registration in onStartCommand. Unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(cancelReceiver);
		
		super.onDestroy();
	}
	
	/**
	 * Background method that handles processing for this service
	 * @param intent Content passed from the caller that started this service
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		isRunning = true;
		
		Bundle extras = intent.getExtras();
		// Extras and a Messenger are required. A missing action defaults to ACTION_CHECK, and an
		// unknown action sends a response of 0.
		int action = extras.getInt(EXTRA_ACTION, ACTION_CHECK);
		Messenger messenger = (Messenger)extras.get(EXTRA_MESSENGER);
		net = new NetworkDownloader(this);
		int responseType = 0;		
		Message msg = Message.obtain();
		String newVersion;

		// We might not have a value depending on whether we're performing an update check or a sync
		Bundle data = new Bundle();
		currentActionType = action;
		
		switch (action) {
			case ACTION_CHECK:
				// A null result covers both cases: the stored version already matches, and no
				// stored version could be found.
				newVersion = checkVersion();
				if (newVersion != null) {
					responseType = RESPONSE_UPDATE_AVAILABLE;
					data.putString(EXTRA_VERSION, newVersion);
					// The version bundle is attached only when an update is available.
					msg.setData(data);
				} else {
					responseType = RESPONSE_UP_TO_DATE;
				}
				break;
			
			case ACTION_INIT:
				// Initialise app & populate with downloaded data
				newVersion = extras.getString(EXTRA_VERSION);
				mIsMultiEventSelect = extras.getBoolean(EXTRA_IS_MULTI_EVENT_SELECT);
				responseType = doInitialise(INIT_TYPES, newVersion);
				break;
				
			case ACTION_SYNC:
				newVersion = extras.getString(EXTRA_VERSION);
				responseType = doUpdateSync(newVersion);
				break;
		}

		msg.arg1 = responseType;
		
		// Finally notify any listeners that the update/sync is completed
		isRunning = false;
		currentActionType = ACTION_NONE;
		
		try {
			messenger.send(msg);
		} catch (RemoteException e) {
			Log.w("MitaTia", "^ DSS: Exception sending message", e);
		}		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Set here as well as in onHandleIntent, so isRunning() is true while intents wait in the
		// queue.
		isRunning = true;
		
		// Register cancellation receiver so we can stop ongoing sync+init processess
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.allerio.android.BROADCAST_DSS_CANCEL");
		registerReceiver(cancelReceiver, intentFilter);
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Completes the update process. Does everything except the actual downloading.
	 * Depends on IO tasks already being completed.
	 * 
	 * Needs to:
	 * 1) Increment our current_data_version to match latest version
	 * 2) Update remote config, if relevant
	 * 3) Perform file updates
	 * 4) Notify user their update is ready
	 */
	private void postDeltaApplyJobs(NotificationManager nm, Notification n, DeltaReturn dr, String versionName, int size) {
		final long startTime = System.nanoTime();
		
		// Update our current version
		updateCurrentVersion(versionName);
		
		// Inject the latest remote.xml if one is available
		if (AppConfig.updateRemoteConfig(this, versionName)) {
			// Update local cache
			DataStoreSingleton.getInstance(this).getConfig(this, true);
		}
		
		// Perform file updates
		performFileUpdates(this, getConfig());
		
		notifyUpdateSuccess(nm);
		
		// Clear down service notification (dont show progress bars to the user
        n.contentView.setProgressBar(R.id.progress, size, size, false);
        nm.notify(NOTIFY_ID, n);
        nm.cancel(NOTIFY_ID);
        
        final long estimatedTime = System.nanoTime() - startTime;
       	Log.i("MitaTia", "^ DSS-D: Finished post Delta Jobs. Estimated Time: " + 
				TimeUnit.SECONDS.convert(estimatedTime, TimeUnit.NANOSECONDS));
       	
       	// Need to refresh version data etc.
       	Version v = getCurrentDataVersion();
       	if (v != null) {
       		Analytics.notifyDataVersionUpdated(this, v.mName);
       	}
	}
	
	/**
	 * Updates internal records of the current version and removes flags that update is available
	 * @param versionName New version name to use
	 */
	private void updateCurrentVersion(String versionName) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		
		// Cache newly-updated current_data_version value
		editor.putString(MultiEvent.getCurrentVersionPrefsKey(this), versionName);
		// Reset update values to a pristine state
		editor.putBoolean("data_update_available", false);
		// Putting a null string removes the key from SharedPreferences.
		editor.putString("data_update_version", null);
		SharedPreferencesCompat.apply(editor);
		
		Log.i("MitaTia", "^ DSS: UPDATED TO VERSION " + versionName);
	}
	
	private void writeBuildInitFlagFile() {
		// Marks in the app's data directory that initial data was populated. It is written only
		// after a successful initialise and never overwritten.
		File buildFlag = new File(getApplicationInfo().dataDir + "/" + BUILD_FLAG_FILE);
		
		if (buildFlag.exists() == false) {
			try {
				buildFlag.createNewFile();
			} catch (IOException e) {
				Log.e("MitaTia", "^ DSS: ERROR WRITING BUILD FLAG!");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Used by init process to cancel running update
	 */
	private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mUserCancelled = true;
		}
		
	};
	
	/**
	 * Inner class to manage information about current data version (useful when dealing with seconds since epoch etc.)
	 */
	private class Version {
		
		private final String mName;
		private final String mTimestamp;
		
		public Version(String name, String timestamp) {
			mName = name;
			mTimestamp = timestamp;
		}
		
		public String getName() {
			return mName;
		}
		
		public String getTimestamp() {
			return mTimestamp;
		}
	
	}
	
	/**
	 * Gets the action currently being processed
	 * @return Current action type, -1 if none
	 */
	public static int getCurrentActionType() {
		return currentActionType;
	}
	
	/**
	 * Checks whether an update of any type is currently running
	 * @return True if running, false otherwise
	 */
	public static boolean isRunning() {
		return isRunning;
	}
	
	public static boolean performFileUpdates(Context context, AppConfig config) {
		boolean hasResult = false;
		
		Log.i("MitaTia", "^ DSS: performFileUpdates() START");
		
		// Update navigation
		sendSyncUpdateBroacast(context, ACTION_SYNC, -1, -1, "Navigation");
		BaseUpdater up = new NavigationUpdater(context, config);
		// |= does not short-circuit, so both updaters always run. The result is true if either
		// reports one.
		hasResult |= up.doUpdate();

		// Update offline feedback
		sendSyncUpdateBroacast(context, ACTION_SYNC, -1, -1, "Offline Feedback");
		BaseUpdater feedback = new FeedbackFormUpdater(context, config);
		hasResult |= feedback.doUpdate();

		// Regenerate visibility flags
		Acl.getInstance(context).buildAclManager(context);
		
		Log.i("MitaTia", "^ DSS: performFileUpdates() STOP");
		return hasResult;
	}
	
	/**
	 * Broadcasts the current sync progress
	 */
	public static void sendSyncUpdateBroacast(Context context, int messageType, int progress, int max, String description) {
		Intent i = new Intent();
		Log.d("MitaTia", "^ DSS: Progress Update: " + progress + " / " + max + " for " + description);
		i.setAction("com.allerio.android.BROADCAST_SYNC_PROGRESS");
		Bundle b = new Bundle();
		b.putInt("com.allerio.android.SYNC_PROGRESS", progress);
		b.putInt("com.allerio.android.SYNC_MAX", max);
		b.putString("com.allerio.android.SYNC_DESCRIPTION", description);
		b.putInt("com.allerio.android.SYNC_MESSAGE_TYPE", messageType);
		i.putExtras(b);
		context.sendBroadcast(i);
	}
}
