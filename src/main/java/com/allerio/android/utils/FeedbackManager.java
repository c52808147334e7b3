package com.allerio.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.allerio.android.R;
import com.allerio.android.activities.sessions.SessionFeedbackActivity;
import com.allerio.android.activities.sessions.SessionFeedbackOfflineActivity;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.config.widgets.ScheduleConfig;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.analytics.mitatia.Analytics;
import com.allerio.android.net.updaters.FeedbackFormUpdater;
import com.allerio.android.utils.string.StringUtils;

import java.io.File;

public class FeedbackManager {

	// Private members
	private final Context mContext;
	private final AppConfig mConfig;
	private final String mFeedbackType;
	private final long mItemId;
	private final String mItemName;
	private final String mOtherFilter;
	
	// Offline feedback constants
	private static final String FEEDBACK_DIRECTORY = "feedback/";
	private static final String THANKYOU_DIRECTORY = "feedback_confirmation/";

	// Constants for page matching as there is no one to one mapping
	private static final String DEFAULT_PAGENAME = "index.html";
	private static final String DEFAULT_DIRECTORY = "__default/";
	
	// Feedback types
	public static final String TYPE_SESSIONS = "sessions";
	/**
	 * Has the same value as TYPE_SESSIONS, so the two are indistinguishable at runtime.
	 */
	public static final String TYPE_SUBSESSIONS = "sessions";
	
	/**
	 * Create a new feedback link
	 * @param context
	 * @param config
	 * @param itemType
	 * @param itemId
	 * @param itemName
	 * @param otherFilter
	 */
	public FeedbackManager(Context context, AppConfig config, String itemType, long itemId, String itemName, String otherFilter){		
		mContext = context;	
		mFeedbackType = itemType;
		mConfig = config;
		mItemId = itemId;
		mItemName = itemName;
		mOtherFilter = otherFilter;
	}
	
	/**
	 * Construct external feedback Intent.
	 * @return Intent opening the external feedback URL.
	 */
	private Intent constructExternalFeedbackIntent(ScheduleConfig cfg){
		// The configured URL is extended with "&", so it must already carry a query string, e.g.
		// "form?e=1" becomes "form?e=1&session_id=42&session_title=...". Only the title is
		// URL-encoded.
		String externalURL = cfg.getExternalFeedbackURL() + "&session_id="+ mItemId + "&session_title=" + StringUtils.urlEncode(mItemName);
		return new Intent(Intent.ACTION_VIEW, Uri.parse(externalURL));
	}
	
	/**
	 * Perform feedback for widgets that will use sessions 
	 */
	private void doFeedbackForSessions(){		
		ScheduleConfig cfg = mConfig.getWidgets().getSchedule();
		
		// We're using external feedback
		if (cfg.useExternalFeedback() == true) {
			Log.d("MitaTia", "^ MANAGER_FB: Using external feedback!");
			
			// Check to see if we can launch offline feedback form
			String formPath = getOfflinePath(FEEDBACK_DIRECTORY);
			String thankYouPath = getOfflinePath(THANKYOU_DIRECTORY);
			Log.d("MitaTia", "^ MANAGER_FB: Opening offline form with path " + formPath);
			if (formPath != null && formPath.length() > 0) {
				Intent intent = new Intent(mContext, SessionFeedbackOfflineActivity.class);
				Bundle b = new Bundle();
				b.putString("item_title", mItemName);
				b.putLong("entity_id", mItemId);
				b.putString("form_path", formPath);
				b.putString("thankyou_path", thankYouPath);
				intent.putExtras(b);
				mContext.startActivity(intent);
				
			} else if (cfg.getExternalFeedbackURL() != null) { // We're using a URL for feedback
				Log.d("MitaTia", "^ MANAGER_FB: Using URL: " +  cfg.getExternalFeedbackURL());
				Intent intent = constructExternalFeedbackIntent(cfg);
				// The network is checked only for the URL route. Analytics are sent only when the
				// browser is actually launched.
				if (NetworkDownloader.isConnected(mContext)) {
					Analytics.notifyFeedbackSent(mContext, TYPE_SESSIONS, mItemId);
					mContext.startActivity(intent);
				} else {
					UserNotifications.showDefaultToast(mContext, mContext.getString(R.string.msg_requires_network), true);
				}
			}
		} else {
			Log.d("MitaTia", "^ MANAGER_FB: Using internal feedback!");
			// Create intent for new internal feedback form.
			Intent intent = new Intent(mContext, SessionFeedbackActivity.class);
			Bundle b = new Bundle();
			b.putString("session_title",mItemName);
			b.putLong("entity_id", mItemId);
			intent.putExtras(b);
			mContext.startActivity(intent);
		}		
	}
	
	/**
	 * Find the right path for a form given its filter type and base directory
	 * @param baseDir
	 * @return
	 */
	private String getOfflinePath(String baseDir) {
		FeedbackFormUpdater updater = new FeedbackFormUpdater(mContext, mConfig);
		String s;
		
		// See if we have files, otherwise just run the updater to copy out the assets
		if (validatePath(updater.getLocalFilePath()) == null) {
		    updater.copyAndExtractAssetsFile();

		    // Revalidate the output folder
		    if (validatePath(updater.getLocalFilePath()) == null) {
		    	// Something has gone very wrong if we don't have files (probably means assets weren't found)
		    	s = null;
		    	
		    } else {
		    	// Use the updater to find the right files
		    	s = getPreferedPath(updater, baseDir);
		    }
		    
		} else {
			// Use the updater to find the right files
			s = getPreferedPath(updater, baseDir);
		}
		
		return s;
	}
	
	/**
	 * Find the right path for a feedback form by doing the following:
	 * 		1. See if the zip contains a form specific to this entity's ID
	 * 		2. See if it contains a form specific the entity's additional filter ID
	 * 		3. Looks for a default form for all forms of a given type on an event. 
	 * @param updater
	 * @param baseDir
	 * @return
	 */
	private String getPreferedPath(FeedbackFormUpdater updater, String baseDir) {
		// Try to find the path
		String baseDirectory = updater.getLocalBaseDirectory() + baseDir + mFeedbackType;
		
		// Check the entity ID, other filter, or default which ever we find first.
		if (mFeedbackType.equals(FeedbackManager.TYPE_SESSIONS) || mFeedbackType.equals(FeedbackManager.TYPE_SUBSESSIONS)) {
			String s = validatePath((baseDirectory + "/session_" + this.mItemId + "/" + DEFAULT_PAGENAME));
			if (s != null) {
				return s;
			} else {
				// Check sub event type
				if (mOtherFilter != null && mOtherFilter.length() > 0) {
					// Use the session event type
					s = validatePath((baseDirectory + "/track_" + mOtherFilter.replace(" ", "+") + "/" + DEFAULT_PAGENAME));
					if (s != null) {
						return s;
					}
				}
				s = validatePath((baseDirectory + "/" + DEFAULT_DIRECTORY + DEFAULT_PAGENAME));
				return s;
			}
		} 
		
		// We haven't found anything close
		return null;
	}
	
	
	/**
	 * Show feedback form for selected item.
	 */
	public void showFeedback() {
		if (TYPE_SESSIONS.equals(mFeedbackType)){
			doFeedbackForSessions();
		} else if (TYPE_SESSIONS.equals(mFeedbackType)){
			doFeedbackForSessions();
		}
	}
	
	/**
	 * Determine if a given path exists to allow opening locally
	 * @param path
	 * @return
	 */
	private String validatePath(String path) {
		// Returns the same path string when the file exists and null otherwise, so callers use it
		// as both the check and the result.
		File f = new File(path);
		boolean res = f.exists();
		if (f != null && f.exists()) {
			Log.i("MitaTia", "^ MANAGER_FB: Exists: " + res + " : " + path);
			return path;
			
		} else {
			Log.w("MitaTia", "^ MANAGER_FB: Exists: " + res + " : " + path);
			return null;
		}
	}
}
