/*
 * Builds the settings screen from the preferences XML, then wires click handlers and fills
 * summaries with runtime data such as data versions, the server, the push alias and the app
 * version. onCreate first reads the config and resource flags into fields and looks up each
 * preference by key. Only then does it call doBuildInfoStuff and doLoginPrefsStuff, which depend
 * on those fields and remove entries that the build or login state does not allow. Toggle handlers
 * read the persisted value back from the default shared preferences and pass it to the push
 * library or to services. Sign-in, sign-out and config updates end either by relaunching this
 * activity or by going home.
 */
package com.allerio.android.activities.others;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.container.Param;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.MyReachabilityManager;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.push.UrbanAirshipControl;
import com.allerio.android.services.DataSyncService;
import com.allerio.android.services.ffq.FireAndForgetQueueService;
import com.allerio.android.utils.Constants;
import com.allerio.android.utils.LocaleManager;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.MultiEvent;
import com.allerio.android.utils.UserNotifications;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import java.io.IOException;

/**
 * The PreferencesActivity provides a way for the user to change global
 * application preferences and also perform actions related to giving
 * diagnostic information.
 */
public class PreferencesActivity extends PreferenceActivity {
    // Views
    private Preference updateConfigPreference;
    /**
     * Each of these is looked up by key in onCreate before any category is removed, so every key
     * must exist in the preferences XML or the later calls on it would fail.
     */
    private Preference lastCheckedPreference;
    private Preference primaryVersionPreference;
    private Preference secondaryVersionPreference;
    private Preference pushEnabledPreference;

    private Preference notificationSoundPreference;
    private Preference notificationVibratePreference;
    private Preference signOutPreference;
    private Preference signInPreference;
    private Preference signOutProoferPreference;
    private Preference currentServer;
    private Preference mCheckNowPreference;
    private Preference mAppVersionPreference;
    private Preference mBuildFlagsPreference;
    private Preference mUpdateNaviPreference;
    private Preference uaAlias;
    private Preference mFireFfqPreference;

    // Misc
    private Datastore mDataStore;
    /**
     * Default shared preferences, read by the click listeners for persisted toggle values and by
     * onCreate for summaries.
     */
    private SharedPreferences defaultPrefs;
    /**
     * These flags are set once in onCreate from resources or config and decide which sections
     * doBuildInfoStuff and doLoginPrefsStuff keep.
     */
    private boolean isProoferAvailable;
    private boolean isDevEnabled;
    private boolean isLoginEnabled;

    /**
     * Handles some logic related to the prefs file integrating with the login
     * feature. Hides categories as required.
     */
    private void doLoginPrefsStuff() {
	// Looked up once here and used only in the else branch, because the first branch removes the
	// whole category from the screen.
	final PreferenceCategory accounts = (PreferenceCategory) findPreference("user_accounts");

	Log.i("MitaTia", "^ PREFS: L: " + isLoginEnabled);
	Log.i("MitaTia", "^ PREFS: P: " + isProoferAvailable);
	Log.i("MitaTia", "^ PREFS: D: " + isDevEnabled);

	// With neither login nor proofer, the entire accounts category is removed, so none of the
	// sign-in or sign-out listeners below are attached.
	if (!isProoferAvailable && !isLoginEnabled) {
	    // no proofer, no login. Remove everything
	    Preference cat = getPreferenceScreen().findPreference("user_accounts");
	    getPreferenceScreen().removePreference(cat);
	    Log.d("MitaTia", "^ PREFS: Hiding login section");
	} else {
	    // login settings panel

	    if (isLoginEnabled) {
		// Both the sign-in and sign-out entries get a listener here, even though one of them is
		// removed further down depending on stored credentials.
		signInPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

		    public boolean onPreferenceClick(Preference preference) {
			LoginManager.doGenericVisitorLogin(PreferencesActivity.this);
			return true;
		    }
		});

		signOutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

		    public boolean onPreferenceClick(Preference preference) {
			// Sign-out must be confirmed through a dialog; nothing changes unless the positive
			// button is pressed, and the negative button only dismisses it.
			new AlertDialog
				.Builder(PreferencesActivity.this)
				.setIcon(R.drawable.ic_launcher)
				.setTitle(R.string.signout_title)
				.setMessage(R.string.signout_msg)
				.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {

					    @Override
					    public void onClick(DialogInterface dialog,
						    int whichButton) {

						// Sign the user out
						LoginManager.signOut(PreferencesActivity.this, true, false);

						// Send a tracking event
						MixPanel.action("logout", new Param("widget",
							"application"));

						// Secure apps are sent home after sign-out; other apps relaunch this
						// screen so that the sign-in entry replaces the sign-out one.
						if (mDataStore.getConfig(PreferencesActivity.this, false).isSecureApp()) {
						    // Goto home page
						    AlleRioActivity.goHome(PreferencesActivity.this);
						} else {
						    // reload
						    reloadActivity();
						}
					    }
					})
				.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {

					    @Override
					    public void onClick(DialogInterface dialog,
						    int whichButton) {

					    }
					}).create().show();

			return true;
		    }
		});

		// Exactly one of sign-in and sign-out stays visible: sign-in when no visitor credentials
		// are stored, otherwise sign-out with the username in its summary.
		if (LoginManager.getVisitorCredentials(this) == null) {
		    accounts.removePreference(signOutPreference);
		} else {
		    accounts.removePreference(signInPreference);
		    signOutPreference.setSummary(getString(R.string.label_current_user) + " "
			    + LoginManager.getVisitorCredentials(this).getUsername());
		}
	    } else {
		// Login is disabled but the proofer is available, so the category stays and both visitor
		// entries are dropped.
		accounts.removePreference(signInPreference);
		accounts.removePreference(signOutPreference);
	    }

	    // proofer settings panel
	    if (isProoferAvailable) {

		// Proofer sign-out passes the opposite flag pair to the visitor sign-out, greys itself out
		// so it can't be pressed again, then leaves for the home screen.
		signOutProoferPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

		    public boolean onPreferenceClick(Preference preference) {
			LoginManager.signOut(PreferencesActivity.this, false, true);
			signOutProoferPreference.setEnabled(false);

			AlleRioActivity.goHome(PreferencesActivity.this);

			return true;
		    }
		});

		// Without stored CMS credentials the proofer entry stays visible but disabled, since there
		// is nothing to sign out of.
		if (LoginManager.getCMSUserCredentials(this) == null) {
		    signOutProoferPreference.setEnabled(false);
		} else {
		    signOutProoferPreference.setSummary(getString(R.string.label_current_user) + " "
			    + LoginManager.getCMSUserCredentials(this).getUsername());
		}
	    } else {
		// The proofer is not available in this build, so its sign-out entry is removed from the
		// category.
		accounts.removePreference(signOutProoferPreference);
	    }

	}
    }

    /*
     * (non-Javadoc)
     * @see
     * android.preference.PreferenceActivity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// some post login stuff
	if (AlleRioActivity.doLoginActivityResult(this, requestCode, resultCode)) {
	    // A handled login result relaunches the screen so the account entries reflect the new
	    // credentials; super is still called afterwards.
	    reloadActivity();
	}
	super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Force reload of this activity.
     */
    private void reloadActivity() {
	// Relaunching with the same intent and finishing this instance makes onCreate run afresh,
	// which restores preferences that doLoginPrefsStuff removed and recomputes every summary.
	startActivity(getIntent());
	finish();
    }

    /*
     * (non-Javadoc)
     * @see
     * android.preference.PreferenceActivity#onConfigurationChanged(android
     * .content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	// The locale is reapplied after the superclass handles the change, using the cached config
	// without forcing a reload.
	super.onConfigurationChanged(newConfig);
	// screen rotation, language change, etc
	LocaleManager.updateLocale(newConfig, mDataStore.getConfig(this, false), getBaseContext());
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// The datastore must be assigned first, because the locale update, the flags and the summaries
	// below all read config from it.
	mDataStore = DataStoreSingleton.getInstance(this);

	MixPanel.breadCrumbUpdate("settings");

	final Configuration configuration = getBaseContext().getResources().getConfiguration();

	// The locale is applied before the preference XML is inflated just below.
	LocaleManager.updateLocale(configuration, mDataStore.getConfig(this, false), getBaseContext());

	// Load the preferences from an XML resource
	addPreferencesFromResource(R.xml.preferences);

	setTitle(R.string.settings_title);

	isLoginEnabled = mDataStore.getConfig(this, false).isLoginEnabled();
	isProoferAvailable = getResources().getBoolean(R.bool.proofer_available);
	isDevEnabled = getResources().getBoolean(R.bool.development);

	// Get shared default prefs
	defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

	// Preferences
	mCheckNowPreference = getPreferenceScreen().findPreference("check_now");
	updateConfigPreference = getPreferenceScreen().findPreference("update_config");
	lastCheckedPreference = getPreferenceScreen().findPreference("last_checked");
	primaryVersionPreference = getPreferenceScreen().findPreference("current_version");
	secondaryVersionPreference = getPreferenceScreen().findPreference("current_version_secondary");
	pushEnabledPreference = getPreferenceScreen().findPreference("allow_push");
	notificationSoundPreference = getPreferenceScreen().findPreference("enable_sounds");
	notificationVibratePreference = getPreferenceScreen().findPreference("enable_vibration");
	signOutPreference = getPreferenceScreen().findPreference("sign_out");
	signInPreference = getPreferenceScreen().findPreference("sign_in");
	signOutProoferPreference = getPreferenceScreen().findPreference("sign_out_proofer");

	mAppVersionPreference = getPreferenceScreen().findPreference("version_info");
	mBuildFlagsPreference = getPreferenceScreen().findPreference("build_flags");
	mUpdateNaviPreference = getPreferenceScreen().findPreference("update_navi");
	uaAlias = getPreferenceScreen().findPreference("ua_alias");
	currentServer = getPreferenceScreen().findPreference("current_server");
	mFireFfqPreference = getPreferenceScreen().findPreference("fire_ffq");

	// Block push preferences for devices below the minimum C2DM version
	final int android_version = Build.VERSION.SDK_INT;

	// On devices below the minimum SDK for C2DM the push toggle stays visible but disabled, with a
	// summary explaining why; its click listener is still attached below.
	if (android_version < Constants.MINIMUM_ANDR_VERSION_FOR_C2DM) {
	    pushEnabledPreference.setEnabled(false);
	    pushEnabledPreference.setSummary(getString(R.string.prefs_allow_push_disabled_summary));
	}

	// ALLOW or DISALLOW VIBRATION when notification arrives
	notificationVibratePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	    // Reads the persisted value from default shared preferences (default false) and copies it
	    // to the push library's vibrate setting; enabling also gives a 300 ms vibration as
	    // immediate feedback.
	    public boolean onPreferenceClick(Preference preference) {
		// Vibrate selection?
		Boolean enableVibrate = defaultPrefs.getBoolean("enable_vibration", false);
		PushPreferences prefs = PushManager.shared().getPreferences();
		prefs.setVibrateEnabled(enableVibrate);

		if (enableVibrate) {
		    // VIBRATE
		    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300);
		    Log.d("MitaTia", "^ PREFS: Vibrate ENABLED");
		} else {
		    Log.d("MitaTia", "^ PREFS: Vibrate DISABLED");
		}

		return true;
	    }
	});

	// Fire FFQ
	mFireFfqPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	    public boolean onPreferenceClick(Preference preference) {
		// fire
		Log.d("MitaTia", "^ PREFS: Firing FFQ");
		// Starts the fire-and-forget queue service with the fire-queue action in the extra that
		// the service reads.
		final Intent myIntent = new Intent(PreferencesActivity.this, FireAndForgetQueueService.class);
		myIntent.putExtra("com.allerio.android.EXTRA_ACTION", FireAndForgetQueueService.ACTION_FIRE_QUEUE);
		PreferencesActivity.this.startService(myIntent);
		return true;
	    }
	});

	// ALLOW or DISALLOW NOTIFICATION SOUND when notification arrives
	notificationSoundPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	    // Follows the vibration pattern: the stored value (default false) is mirrored to the push
	    // library, and enabling plays the default notification sound once as a preview.
	    public boolean onPreferenceClick(Preference preference) {
		// Sounds selection?
		Boolean enableSound = defaultPrefs.getBoolean("enable_sounds", false);
		PushPreferences prefs = PushManager.shared().getPreferences();
		prefs.setSoundEnabled(enableSound);

		if (enableSound) {
		    // Play Notification default sound!

		    // Get a handle on default notification sound
		    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		    // When there is no default notification sound, no preview plays, but the setting has
		    // already been pushed to the library.
		    if (soundUri != null) {
			MediaPlayer mMediaPlayer = new MediaPlayer();
			// Each player is released exactly once: by the completion listener after playback
			// starts, or in the finally block when playback never started, whether because an
			// exception was thrown or because the notification volume is zero.
			boolean started = false;

			try {
			    mMediaPlayer.setDataSource(getApplicationContext(), soundUri);
			    final AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);

			    // A muted notification stream skips playback entirely, leaving started false so
			    // that finally releases the player.
			    if (audioService.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.prepare();
				// Registered before start so that the player frees itself when its single
				// non-looping play finishes.
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				    public void onCompletion(MediaPlayer mp) {
					mp.release();
				    }
				});
				mMediaPlayer.start();
				started = true;
			    }
			} catch (IllegalArgumentException e) {
			    e.printStackTrace();
			} catch (SecurityException e) {
			    e.printStackTrace();
			} catch (IllegalStateException e) {
			    e.printStackTrace();
			} catch (IOException e) {
			    e.printStackTrace();
			} finally {
			    if (!started) {
				mMediaPlayer.release();
			    }
			}
		    }

		    Log.d("MitaTia", "^ PREFS: Sound ENABLED");
		} else {

		    Log.d("MitaTia", "^ PREFS: Sound DISABLED");
		}
		return true;
	    }
	});

	// PUSH SETTINGS
	// allow push preference, used to start / stop UA
	pushEnabledPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	    public boolean onPreferenceClick(Preference preference) {
		// Push defaults to enabled here; enabling starts the push service and turns push on, while
		// disabling stops the service.
		Boolean pushEnabled = defaultPrefs.getBoolean("allow_push", true);

		if (pushEnabled) {
		    UrbanAirshipControl.startUrbanAirship(PreferencesActivity.this);
		    PushManager.enablePush();
		} else {
		    UrbanAirshipControl.stopUrbanAirship(PreferencesActivity.this);
		}

		return true;
	    }
	});

	// CHECK NOW
	mCheckNowPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	    public boolean onPreferenceClick(Preference preference) {
		// A sync check is requested from the data sync service only while a network is available;
		// otherwise a no-network toast is shown.
		if (NetworkDownloader.isConnected(PreferencesActivity.this)) {
		    // can only refresh if we are connected
		    AlleRioActivity.serviceIntent(PreferencesActivity.this,
			    DataSyncService.ACTION_CHECK, null);
		} else {
		    UserNotifications.showNoNetworkToast(PreferencesActivity.this);
		}
		return true;
	    }
	});

	// Reads the same development resource flag as isDevEnabled; builds without it lose the whole
	// diagnostics category.
	if (!getResources().getBoolean(R.bool.development)) {
	    // hide development diagnostics stuff
	    Preference cat = getPreferenceScreen().findPreference(
		    "dev_category");
	    getPreferenceScreen().removePreference(cat);
	    Log.d("MitaTia", "^ PREFS: Development menu unavailable!");
	}

	// Manually update application configuration through UpdateConfigTask
	updateConfigPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

	    public boolean onPreferenceClick(Preference preference) {
		// Anyone may refresh app config, show message if network
		// connection is not available
		if (NetworkDownloader.isConnected(PreferencesActivity.this)) {
		    MixPanel.action("checked_for_update");
		    UserNotifications.showDefaultToast(PreferencesActivity.this, "Updating config...", false);
		    // The remote fetch runs in UpdateConfigTask off the main thread, and its result
		    // decides between going home and showing an error toast.
		    new UpdateConfigTask().execute(true);
		} else {
		    UserNotifications.showNoNetworkToast(PreferencesActivity.this);
		}

		return true;
	    }

	});

	mUpdateNaviPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	    public boolean onPreferenceClick(Preference preference) {
		// get config, pass to the updater

		// Anyone may check for new files, show desired message when
		// no updates found
		final boolean didPerform = DataSyncService
			.performFileUpdates(PreferencesActivity.this, mDataStore.getConfig(PreferencesActivity.this, false));

		// performFileUpdates reports whether any file update was carried out, and the toast says
		// which case happened.
		if (didPerform) {
		    // show toast
		    UserNotifications.showDefaultToast(PreferencesActivity.this, "Additional Files updated", false);
		} else {
		    UserNotifications.showDefaultToast(PreferencesActivity.this, "No need to update", false);
		}

		return true;
	    }
	});

	// Set summary information for preference items
	lastCheckedPreference.setSummary(defaultPrefs.getString("last_checked",
		getString(R.string.checked_never)));

	// The push alias is shown in quotes only while the push library is running; otherwise a fixed
	// notice replaces it.
	if (UAirship.shared().isFlying()) {
	    uaAlias.setSummary("'" + UrbanAirshipControl.getUrbanAirshipAlias(this) + "'");
	} else {
	    uaAlias.setSummary("UA is not flying");
	}

	// show debugging endpoint info
	final String serverUsefulPart = extractUsefulServerUrlPart(MyReachabilityManager.getInstance().getServer(
		this, "PREFS"));

	// extractUsefulServerUrlPart returns an empty string for a missing URL, which falls through to
	// the no-server summary.
	if (serverUsefulPart != null && serverUsefulPart.length() > 0) {
	    currentServer.setSummary(serverUsefulPart);
	} else {
	    currentServer.setSummary("No current server!");
	}

	// When updates can be received, the saved version for event index 0 is shown, falling back to
	// the packaged data version string; otherwise the manual check is disabled and the version
	// reads LIVE.
	String currentMessage = getString(R.string.prefs_current_data_version_title) + " ";

	// Add savedValue version
	if (LoginManager.canRecieveUpdates(this)) {
	    currentMessage += defaultPrefs.getString(MultiEvent.getCurrentVersionPrefsKey(this, 0),
		    getString(R.string.event_packaged_data_version));
	} else {
	    mCheckNowPreference.setEnabled(false);
	    currentMessage += "LIVE";
	}

	// Build event name summary
	String eventName = "" + mDataStore.getPrimaryConfig(this, false).getNamespace();

	// The summary is the namespace, a comma, then the message; for example, namespace fest with
	// saved version 12 gives fest, followed by the version title and 12.
	eventName += ", " + currentMessage;

	primaryVersionPreference.setSummary(eventName);

	// Secondary
	if (mDataStore.isMultiEventActive() == true) {
	    // Add savedValue version
	    currentMessage = getString(R.string.prefs_current_data_version_title) + " ";

	    // The secondary event uses index 1 and falls back to N/A rather than to a packaged
	    // version.
	    if (LoginManager.canRecieveUpdates(this)) {
		currentMessage += defaultPrefs.getString(
			MultiEvent.getCurrentVersionPrefsKey(this, 1), "N/A");
	    } else {
		currentMessage += "LIVE";
	    }

	    // Secondary name
	    eventName = "" + mDataStore.getSecondaryConfig(this, false).getNamespace();

	    eventName += ", " + currentMessage;

	    // Apply
	    secondaryVersionPreference.setSummary(eventName);
	} else {
	    // Without an active multi-event, the secondary entry simply shows N/A.
	    secondaryVersionPreference.setSummary("N/A");
	}

	// Set app info version
	PackageInfo pi;

	try {
	    // The summary becomes the version name, a newline, then the package name and version code;
	    // if the package lookup fails, the summary keeps its value from the XML.
	    pi = getApplicationContext().getPackageManager().getPackageInfo(
		    getApplicationContext().getApplicationInfo().packageName, PackageManager.GET_META_DATA);

	    mAppVersionPreference.setSummary(pi.versionName + "\n" + pi.packageName + ", " + pi.versionCode);
	} catch (PackageManager.NameNotFoundException e) {
	}

	// extra build flags information
	doBuildInfoStuff();

	// setup login stuffs
	doLoginPrefsStuff();
    }

    /**
     * Builds a flags summary when dev or proofer is on; for example, proofer on and dev off gives
     * Proofer: true -#- Dev: false followed by a fixed second line. Otherwise it removes the flags
     * entry from the build info category.
     */
    private void doBuildInfoStuff() {
	if (isDevEnabled || isProoferAvailable) {
	    final String proofMessage = "Proofer: " + isProoferAvailable;
	    final String devMessage = "Dev: " + isDevEnabled;

	    String comboMessage = proofMessage + " -#- " + devMessage + "\nIFDEF RSS Frag: false";

	    mBuildFlagsPreference.setSummary(comboMessage);
	} else {
	    PreferenceCategory cat = (PreferenceCategory) findPreference("info_build");
	    cat.removePreference(mBuildFlagsPreference);
	}

    }

    /**
     * Process a url to extract useful root part.
     *
     * @param longUrl
     * @return String
     */
    private String extractUsefulServerUrlPart(final String longUrl) {
	// Null or empty input returns this empty string, which the caller treats as no server.
	String serverStr = "";

	if (longUrl != null && longUrl.length() >= 1) {
	    final String[] urlArray = longUrl.split("\\.");

	    if (urlArray.length > 0) {
		serverStr = urlArray[0];

		// strip the URL prefix if it's there
		serverStr = serverStr.replace("https://", "");
	    } else {
		// Reached only when the input consists solely of dots, because split drops trailing empty
		// strings and so returns an empty array.
		Log.w("MitaTia", "^ PREFS: URL array length: " + urlArray.length);
	    }
	}

	return serverStr;
    }

    /**
     * This task runs in the background to manually update an application
     * configuration.
     */
    class UpdateConfigTask extends AsyncTask<Boolean, Integer, Boolean> {

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Boolean doInBackground(final Boolean... params) {
	    // Runs on the worker thread and fetches the remote config for the active data instance; a
	    // false result is reported as a failed update.
	    return AppConfig.updateRemoteConfig(PreferencesActivity.this, mDataStore.getActiveDataInstance(), null);
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(final Boolean updated) {
	    // Runs on the UI thread: a successful update forces the config to be reloaded before going
	    // home, so the rebuilt structures are used; otherwise an error toast is shown.
	    if (updated) {
		// reload and rebuild required structs!
		mDataStore.getConfig(PreferencesActivity.this, true);

		AlleRioActivity.goHome(PreferencesActivity.this);
	    } else {
		UserNotifications.showDefaultToast(PreferencesActivity.this, "Config update failed!", true);
	    }
	}
    }
}
