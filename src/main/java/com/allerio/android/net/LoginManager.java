package com.allerio.android.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.allerio.android.R;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.crypt.EgCrypt;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.acl.Acl;
import com.allerio.android.db.model.Meeting;
import com.allerio.android.db.model.Message;
import com.allerio.android.net.analytics.mitatia.Analytics;
import com.allerio.android.net.container.NetworkResult;
import com.allerio.android.net.container.NetworkResultAuth;
import com.allerio.android.push.UrbanAirshipControl;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.RequestQueue;
import com.allerio.android.utils.SharedPreferencesCompat;
import com.allerio.android.utils.help.LocalUserDataSyncHelper;
import com.github.ignition.support.http.IgnitedHttp;
import com.github.ignition.support.http.IgnitedHttpRequest;
import com.github.ignition.support.http.IgnitedHttpResponse;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
	
	/**
	 * Immutable holder for one login. Optional fields are never null: the full constructor turns
	 * null into an empty string, and the short one leaves them empty with userId 0.
	 */
	public static class LoginCredentials{
		
		private final String username;
		private final String password;
		private final long userId;
		private final String name;
		private final String importKey;
		private final String email;
		private final String visitorGroupName;
		
		/**
		 * signOut uses this to overwrite stored credentials. With an empty username,
		 * getCredentials later returns null, so the user counts as signed out.
		 */
		public LoginCredentials(String username, String password){
			this.username = username;
			this.password = password;
			userId = 0l;
			visitorGroupName = "";
			email = "";
			importKey = "";
			name = "";
		}
		
		public LoginCredentials(String username, String password, long user_id, String name, String import_key, String email, String visitorGroupName){
			this.username = username;
			this.password = password;
			userId = user_id;
			// Sanitize data members.
			if (name == null )
				this.name = "";
			else
				this.name = name;
			if (import_key == null)
				this.importKey = "";
			else
				this.importKey = import_key;
			if (email == null)
				this.email = "";
			else
				this.email = email;
			if (visitorGroupName == null)
				this.visitorGroupName = "";
			else
				this.visitorGroupName = visitorGroupName;
		}
		
		public synchronized String getEmail(){
			return email;
		}
		
		public synchronized String getImportKey(){
			return importKey;
		}

		public synchronized String getName(){
			return name;
		}
		

		public synchronized String getPassword(){
			return password;
		}
		
		public synchronized long getUserId(){
			return userId;
		}
		
		public synchronized String getUsername(){
			return username;
		}
		
		public synchronized String getVisitorGroupName(){
			return visitorGroupName;
		}
	}
	
	
	/**
	 * Held in memory only and not stored in preferences. signOut always clears it.
	 */
	private volatile static boolean guestModeEnabled = false;
	

	public static synchronized boolean canRecieveUpdates(Context context){
		// Updates are blocked only when the build offers proofing and the live-proofing preference
		// is on.
		boolean inProofingMode =
				context.getResources().getBoolean(R.bool.proofer_available) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("proofer_mode_live", false);
		return !inProofingMode;
	}
	
	/**
	 * Does all the security checks for the given activity context required for
	 * viewing and interacting with the user's favourites
	 * 
	 * @param activity
	 *            the UI activity context
	 * @return true if the user can view their list of favourites, false if they
	 *         are not authenticated
	 */
	public static synchronized boolean doCheckFavouriteSecurity(final Activity activity) {
		AppConfig config = DataStoreSingleton.getInstance(activity).getConfig(activity, false);

		// Each refusal shows a dialog and returns false, so callers only need to act on true.
		if(!config.isFavouritesEnabled()) {
			new AlertDialog.Builder(activity).setIcon(R.drawable.ic_launcher).setTitle(R.string.favorites_title)
				.setMessage((CharSequence) config.getLabels().get("favouritesDisabled")).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Do nothing.
					}
				}).create().show();
			return false;
		}
		if (config.isSecureFavourites() && !isVisitorAuthenticated(activity)) {
			new AlertDialog.Builder(activity).setIcon(R.drawable.ic_launcher).setTitle(R.string.favorites_title)
			.setMessage((CharSequence) config.getLabels().get("favouritesSecured"))
			.setPositiveButton(R.string.favourite_login_title, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					/* User clicked OK so open the login screen */
					Intent intent = new Intent(activity, LoginActivity.class);
					// Uses the same request code 2 as doGenericVisitorLogin. Keep them equal if
					// results are told apart by code.
					activity.startActivityForResult(intent, 2);
				}
			})

			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Do nothing.
				}
			}).create().show();
			return false;
		}
		return true;
		
	}

	/**
	 * Performs a generic login from the given {@link Activity} context,
	 * will result in the login screen displaying
	 * 
	 * @param activity
	 *            - the activity context
	 */
	public static synchronized void doGenericVisitorLogin(Activity activity) {
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivityForResult(intent, 2);
	}

	
	/**
	 * Gets the Basic Auth authentication string which goes into a HTTP header
	 * 
	 * @param context
	 *            generic context
	 * @param cmsUser
	 *            - true if the credentials required are for the cms_user (the
	 *            Account type), false for the Customer's visitor
	 * @return the authentication string or null if no value is available
	 */
	private static synchronized String getAuthString(Context context, boolean cmsUser) {
		final LoginCredentials credentials = getCredentials(context, cmsUser);
		// No stored credentials gives null, which isAuthenticated reads as signed out.
		if(credentials != null) {
			return NetworkHelper.generateBasicAuthString(credentials.getUsername(), credentials.getPassword());
		} else {
			return null;
		}
	}


	/**
	 * Returns the CMS user credential's basic auth string
	 * 
	 * @param context
	 *            the generic activity context
	 * @return the credentials or null if no value is currently stored
	 */
	public static synchronized String getCMSUserAuthString(Context context) {
		return getAuthString(context, true);
	}

	/**
	 * Just a convenience wrapper
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized LoginCredentials getCMSUserCredentials(Context context) {
		return getCredentials(context, true);
	}

	
	private static synchronized LoginCredentials getCredentials(Context context, boolean cmsUser) {
		LoginCredentials creds;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String enc_uname, enc_pass;
		String enc_name, enc_email, enc_visitorGroupName,enc_import_key;
		long user_id = 0L;
		// Fetch the username+password+etc data.
		
		final AppConfig appConfig = DataStoreSingleton.getInstance(context).getConfig(context, false);
		// Visitor logins are keyed by namespace, so each namespace keeps its own visitor. CMS user
		// keys are shared across namespaces.
		final String namespacePrefix = appConfig.getNamespace() + "_";
		// The CMS user stores only a username and password, so the other fields stay empty and
		// userId stays 0.
		if (cmsUser) {
			enc_uname = sp.getString("user_uname", "");
			enc_pass = sp.getString("user_pass", "");
			enc_email = "";
			enc_name = "";
			enc_import_key = "";
			enc_visitorGroupName = "";
		} else {

			enc_uname = sp.getString(namespacePrefix + "visitor_uname", "");
			enc_pass = sp.getString(namespacePrefix + "visitor_pass", "");
			enc_email = sp.getString(namespacePrefix + "visitor_email", "");
			enc_name = sp.getString(namespacePrefix + "visitor_name", "");
			enc_import_key = sp.getString(namespacePrefix + "visitor_importkey", "");
			enc_visitorGroupName = sp.getString(namespacePrefix + "visitor_visitorgroup", "");
			user_id = sp.getLong(namespacePrefix + "visitor_userid", 0L);
		}
		/* Decrypt the identification */
		try {

			// Nothing is decrypted unless both username and password are stored. Otherwise null is
			// returned.
			if (enc_uname.length() > 0) {
				enc_uname = EgCrypt.localDecrypt(context, enc_uname);
				if(enc_pass.length() > 0) {
					enc_pass = EgCrypt.localDecrypt(context, enc_pass);
					/* for some reason the email might be null */
					if (enc_email == null || enc_email.length() > 0) {
						enc_email = EgCrypt.localDecrypt(context, enc_email);
					} else {
						enc_email = "";
					}
					/* as can the import key */
					if (enc_import_key == null || enc_import_key.length() > 0) {
						enc_import_key = EgCrypt.localDecrypt(context, enc_import_key);
					} else {
						enc_import_key = "";
					}

					/* as can the name */
					if (enc_name == null || enc_name.length() > 0) {
						enc_name = EgCrypt.localDecrypt(context, enc_name);
					} else {
						enc_name = "";
					}
					/* and visitorgroupname */
					if (enc_visitorGroupName == null || enc_visitorGroupName.length() > 0) {
						enc_visitorGroupName = EgCrypt.localDecrypt(context, enc_visitorGroupName);
					} else {
						enc_visitorGroupName= "";
					}
					// Values that decrypt to empty strings also count as no credentials.
					if(!enc_uname.equals("") && !enc_pass.equals("")) {
						creds = new LoginCredentials(enc_uname, enc_pass, user_id, enc_name,enc_import_key,enc_email,enc_visitorGroupName);
					} else {
						creds = null;
					}
				} else {
					creds = null;
				}
			} else {
				creds = null;
			}
		} catch (Exception e) {
			e.printStackTrace(); // Decryption failed, so there are no usable credentials.
			creds = null;
		}

		return creds;
	}
	
	
	/**
	 * Returns the current vistor user's credentials
	 * 
	 * @param context
	 *            the generic activity context
	 * @return the credentials or null if no value is currently stored
	 */
	public static synchronized LoginCredentials getVisitorCredentials(Context context) {
		return getCredentials(context, false);
	}
	/**
	 * Returns the current vistor user's basic auth string
	 * 
	 * @param context
	 *            the generic activity context
	 * @return the credentials or null if no value is currently stored
	 */
	public static synchronized String getVistiorAuthString(Context context) {
		return getAuthString(context, false);
	}

	private static synchronized boolean isAuthenticated(Context context, boolean cmsUser) {
		String authString;
		if (cmsUser) {
			authString = getCMSUserAuthString(context); // Fetch CMS users details.
		} else {
			authString = getVistiorAuthString(context); // Fetch visitor(customer) details.
		}
		return authString != null;
	}

	public static synchronized boolean isCMSUserAuthenticated(Context context) {
		return isAuthenticated(context, true);
	}
	
	public static synchronized boolean isGuestModeEnabled(){
		return guestModeEnabled;
	}
	
	
	public static synchronized boolean isVisitorAuthenticated(Context context) {
		return isAuthenticated(context, false);
	}
	
	/**
	 * Resets the local app's data
	 * 
	 * @param context
	 *            generic activity context
	 */
	public static synchronized void resetLocalData(Context context) {
		// Clear the database

		AlleRioDatabase egdb = DataStoreSingleton.getInstance(context).getDB();
		Message tempMsg = new Message();
		// Only messages with a type above 1 are deleted; the rest survive the reset. All meetings
		// are removed.
		tempMsg.doSQLiteDelete(egdb.getWritableDatabase(), "type>?", new String[] {"1"});
		Meeting meeting = new Meeting();
		meeting.doSQLiteDeleteAll(egdb.getWritableDatabase());

		// Reset all the favourites
		final String[] favable = LocalUserDataSyncHelper.getFavouritableEntities();
		for (String key : favable) {
			// Emptying and saving each queue drops pending favourite changes along with the stored
			// favourites.
			RequestQueue favQueue = new RequestQueue(context, "fav_" + key);
			favQueue.removeAll();
			favQueue.save();
			egdb.favouritesDeleteAll(key);
		}
	}

	/**
	 * Set the credentials for the CMS User
	 * 
	 * @param context
	 *            generic activity context
	 * @param credentials
	 *            CMS User login details
	 */
	public static synchronized void setCMSUserCredentials(Context context, LoginCredentials credentials) {
		setCredentials(context, true, credentials);
	}
	
	private static synchronized void setCredentials(Context context, boolean cmsUser, LoginCredentials credentials) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		String enc_uname = null, enc_pass = null, enc_name = null, enc_email = null, enc_import_key = null, enc_visitorGroup = null;

		// Null credentials write empty strings rather than removing the keys. getCredentials reads
		// either case as signed out.
		boolean doBlank = credentials == null ? true : false;

		/*
		 * Encrypt the identification - If this faults, the stored
		 * credentials are blanked out.
		 */
		if (doBlank == false) {
			try {
				enc_uname = EgCrypt.localEncrypt(context, credentials.getUsername());
				enc_pass = EgCrypt.localEncrypt(context, credentials.getPassword());
				enc_email = EgCrypt.localEncrypt(context, credentials.getEmail());
				enc_import_key = EgCrypt.localEncrypt(context, credentials.getImportKey());
				enc_name = EgCrypt.localEncrypt(context, credentials.getName());
				enc_visitorGroup = EgCrypt.localEncrypt(context, credentials.getVisitorGroupName());
			} catch (Exception e) {
				Log.e("MitaTia", "^ LOGIN: Error encypting uname/pass for db: " + e.getMessage());
				e.printStackTrace();
				// A failed encryption blanks every stored field, so the user ends up signed out
				// rather than keeping older credentials.
				doBlank = true;
			}
		}

		if (doBlank == true) {
			Log.d("MitaTia", "^ LOGIN: Removing Credentials: "+cmsUser);
			enc_pass = "";
			enc_uname = "";
			enc_email = "";
			enc_import_key = "";
			enc_name = "";
			enc_visitorGroup = "";
		}

		AppConfig config = DataStoreSingleton.getInstance(context).getConfig(context, false);
		String namespacePrefix = config.getNamespace() + "_";
		// The keys written here must match the ones getCredentials reads, including the namespace
		// prefix for visitor fields.
		if (cmsUser) {
			edit.putString("user_uname", enc_uname);
			edit.putString("user_pass", enc_pass);
		} else {
			edit.putString(namespacePrefix + "visitor_uname", enc_uname);
			edit.putString(namespacePrefix + "visitor_pass", enc_pass);
			edit.putString(namespacePrefix + "visitor_email", enc_email);
			edit.putString(namespacePrefix + "visitor_importkey", enc_import_key);
			edit.putString(namespacePrefix + "visitor_name", enc_name);
			edit.putString(namespacePrefix + "visitor_visitorgroup",enc_visitorGroup);
			// userId is 0 only when credentials are null. After an encryption failure it still
			// comes from the given credentials.
			edit.putLong(namespacePrefix + "visitor_userid", credentials == null ? 0L : credentials.getUserId());
		}

		// Access rules are rebuilt on every credential change, whether signing in or out.
		Acl.getInstance(context).buildAclManager(context);

		SharedPreferencesCompat.apply(edit);
	}
	
	public static synchronized void setGuestModeEnabled(boolean guestModeState){
		guestModeEnabled =	guestModeState;
		
	}
	
	/**
	 * Set the login details for the visitor
	 * 
	 * @param context
	 *            generic activity context
	 * @param credentials
	 *            visitor login details
	 */
	public static synchronized void setVisitorCredentials(Context context, LoginCredentials credentials) {
		setCredentials(context, false, credentials);

	}
	
	/**
	 * Log's out the specified user
	 * 
	 * @param context
	 *            the generic activity context
	 * @param isVisitorUser
	 *            true to log out the visitor, false otherwise
	 * @param isCmsUser
	 *            true to log out the CMS user false otherwise
	 */
	public static synchronized void signOut(Context context, boolean isVisitorUser, boolean isCmsUser) {
		// Guest mode is cleared whichever user is signed out.
		LoginManager.setGuestModeEnabled(false);
		if(isCmsUser) {
			setCMSUserCredentials(context, new LoginCredentials("", ""));
		}if(isVisitorUser) {
			// Analytics is told before the visitor's local data and credentials are cleared.
			Analytics.notifyLoginStateChange(context, false);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = prefs.edit();
			// The session id is replaced on every visitor sign-out, so it changes even if the same
			// visitor logs in again.
			edit.putString("user_session_uid", EgCrypt.createUID());
			SharedPreferencesCompat.apply(edit);
			resetLocalData(context);
			setVisitorCredentials(context, new LoginCredentials("", ""));
			UrbanAirshipControl.updateUrbanAirshipAlias(context);
			
			Acl.getInstance(context).buildAclManager(context);
		}
		
		// Sent even when both flags are false.
		Intent intent = new Intent("com.allerio.android.USER_LOGOUT");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	/**
	 * Asynchronous class used for trying to log users in.
	 * 
	 * arg[0] = Authorization String,
	 * 
	 * arg[1] = URL to query
	 * 
	 * arg[2] = VisitorGroup endpoint (without id)
	 * 
	 * arg[3] = Namespace.
	 * 
	 */
	public static class AttemptLoginTask extends AsyncTask<String, Void, NetworkResultAuth> {

		
		/**
		 * Expects at least four args. A null args[3] skips the visitor-group request and the
		 * namespace header, so the result holds the profile alone.
		 */
		@Override
		protected NetworkResultAuth doInBackground(String... args) {
			String auth_string = args[0];
			String url = args[1];
			String visitorGroupURL = args[2];
			String namespace = args[3];
			Log.d("MitaTia", "^ LOGIN: " + url);
			NetworkResultAuth netResult = new NetworkResultAuth();

			// Get the client with automatic parsing of gzip responses
			IgnitedHttp http = NetworkDownloader.getHttpClient(null, false);

			// Create the request and all the appropriate headers
			IgnitedHttpRequest req = http.post(url, NetworkHelper.getDummyPostEntity());
			
			req.unwrap().addHeader("Authorization",auth_string);
			req.unwrap().addHeader("Accept-Encoding", "gzip"); // The http client, IgnitedHTTP will parse the response properly.
			if (namespace != null){// Set namespace header, of the customer.
				req.unwrap().addHeader("EGNamespace", namespace);
			}

			// Execute the request
			int code = -1;
			try {
				// code stays -1 if sending fails before any status arrives.
				IgnitedHttpResponse res = req.send();
				code = res.getStatusCode();
				Log.d("MitaTia", "^ LOGIN: HTTP code         : " + code);
				if (code == HttpURLConnection.HTTP_OK) {
					JSONObject jsonObjUserProfile=	 new JSONObject(res.getResponseBodyAsString());
					// Now Get visitor group ID, then VisitorGroups endpoint, with specified id.
					if (namespace == null){
						netResult.setIsSuccesfull(true, code, null);
						netResult.setJsonObject(jsonObjUserProfile);
						netResult.setVisitorGroupJSONObject(null);
					}else{// // Request Visitor groups
						// Parse out the VisiorGroup _id.
						final JSONObject jsonVisitor = jsonObjUserProfile.getJSONObject("data");
						final JSONObject jsonVisitorGroup = jsonVisitor.getJSONObject("visitorGroup");
						final String idVisitorGroup = jsonVisitorGroup.getString("_id");	
						
						// The id is appended to args[2] with no separator, so args[2] must already
						// end where the id belongs.
						final String urlVisitorGroups = visitorGroupURL + idVisitorGroup;
						// Create the request and all the appropriate headers
						IgnitedHttpRequest reqVisitorGroup = http.get(urlVisitorGroups);
						reqVisitorGroup.unwrap().addHeader("Authorization",auth_string);
						reqVisitorGroup.unwrap().addHeader("Accept-Encoding", "gzip"); // The http client, IgnitedHTTP will parse the response properly.
						if (namespace != null){// Set namespace header, of the customer.
							reqVisitorGroup.unwrap().addHeader("EGNamespace", namespace);
						}

						// Execute the request
						IgnitedHttpResponse resVisitorGroup= reqVisitorGroup.send();
						code = resVisitorGroup.getStatusCode();
						// The login succeeds only if both requests return 200. Otherwise the
						// result carries the visitor-group status and no profile.
						if (code == HttpURLConnection.HTTP_OK) {
							// If get visitor Group was successful, save visitor data.
							netResult.setIsSuccesfull(true, code, null);
							netResult.setJsonObject(jsonObjUserProfile);
							JSONObject jsonVisitorGroups= new JSONObject(resVisitorGroup.getResponseBodyAsString());
							netResult.setVisitorGroupJSONObject(jsonVisitorGroups);
						}else {
							Log.d("^ LOGIN: ", "Could not retrieve visitor group, ERROR code:"+ code);
							netResult.setIsSuccesfull(false, code,NetworkResult.EgInternalErrorCode.HTTP_NOT_200);
						}	
					}
				} else {
					netResult.setIsSuccesfull(false, code, NetworkResult.EgInternalErrorCode.HTTP_NOT_200);
				}
			} catch (ConnectException e) {
				Log.e("MitaTia", "^ LOGIN: attemptUserLogin(): ConnectException: " + e.getMessage());
				netResult.setIsSuccesfull(false, code, NetworkResult.EgInternalErrorCode.CONNECTION_EXCEPTION);
				e.printStackTrace();
			} catch (JSONException e) {
				Log.e("MitaTia", "^ LOGIN: attemptUserLogin(): JSONException: " + e.getMessage());
				netResult.setIsSuccesfull(false, code, NetworkResult.EgInternalErrorCode.JSON_EXCEPTION);
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("MitaTia", "^ LOGIN: attemptUserLogin(): IOException:" + e.getMessage());
				netResult.setIsSuccesfull(false, code, NetworkResult.EgInternalErrorCode.IO_EXCEPTION);
				e.printStackTrace();
			}
			return netResult;
		}
	}

}
