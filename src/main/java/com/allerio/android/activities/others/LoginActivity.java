/*
 * Shows a login screen that checks a username and password against the REST server, either as a
 * CMS user or as a visitor, stores the credentials, and then sends the user on. onCreate reads the
 * intent extras, then populateUI binds the views, sets which optional sections are visible and
 * prefills any stored credentials. onLoginClick validates the input, builds the whoami URL for the
 * login type and runs LoginManager.AttemptLoginTask. On success it broadcasts USER_LOGIN and saves
 * the credentials, and the visitor path also uploads favourites and syncs local data before
 * calling doRedirect. doRedirect either reopens the parent tab activity or returns
 * LOGIN_RESULT_AUTHENTICATED, while the back button returns LOGIN_RESULT_CANCELLED.
 */
package com.allerio.android.activities.others;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.activities.base.AlleRioSimpleActionbarActivity;
import com.allerio.android.activities.base.AlleRioTabActivity;
import com.allerio.android.activities.multievent.AppsMultiEventResetActivity;
import com.allerio.android.activities.multievent.HolderPageActivity;
import com.allerio.android.container.Param;
import com.allerio.android.container.TextItemPair;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.db.datastore.acl.Acl;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.MyReachabilityManager;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.NetworkHelper;
import com.allerio.android.net.analytics.mitatia.Analytics;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.net.container.NetworkResult;
import com.allerio.android.net.container.NetworkResultAuth;
import com.allerio.android.push.UrbanAirshipControl;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.SyncLocalUserDataTask;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.help.LocalUserDataSyncHelper;
import com.allerio.android.utils.help.MultiEventHelper;
import com.allerio.android.utils.help.NetworkingUtils;
import com.allerio.android.utils.help.SessionUtils;
import com.allerio.android.utils.string.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginActivity extends AlleRioSimpleActionbarActivity implements AdapterView.OnItemSelectedListener {
	/**
	 * Login types, read from LOGIN_TYPE_EXTRA with visitor as the default. Any other value leaves
	 * url null in onLoginClick and skips both branches of the switches in populateUI and
	 * setOptionalPartsVisibility.
	 */
	public static final int LOGIN_TYPE_CMS_USER = 1;
	public static final int LOGIN_TYPE_VISITOR = 2;
	
	/**
	 * Result codes passed to setResult: back press gives cancelled (2) and doRedirect outside a
	 * tab gives authenticated (1).
	 */
	public static final int LOGIN_RESULT_CANCELLED = 2;
	public static final int LOGIN_RESULT_AUTHENTICATED = 1;
	
	public static final int LOGIN_REQUEST_ACTIVITY = 1;
	public static final int LOGIN_REQUEST_FUNCTION = 2;
	
	/**
	 * Extra keys read in onCreate; the home flag is read under the literal key "is_home".
	 */
	public static final String TARGET_TAB_EXTRA = "target_intent";
	public static final String INSIDE_TAB_EXTRA = "inside_tab";
	public static final String LOGIN_TYPE_EXTRA = "login_type";
	
	private EditText mEditPassword;
	private EditText mEditUsername;
	private Button mBtnLogin;
	private TextView mTvForgotPassword;
	private Datastore mDataStore;
	/**
	 * When true, doRedirect restarts the parent tab activity instead of finishing with a result.
	 */
	private boolean mInsideTab = false;
	private boolean mIsForHomeActivity = false; // to display "continue as guest" "continue as new user" options etc
	/**
	 * Tag passed on as "default_tab_tag" when redirecting inside a tab.
	 */
	private String mTargetTab;
	private int mLoginType = LOGIN_TYPE_VISITOR;
	private Spinner mServerSpinner;
	/**
	 * Built only by populateServerList, so it stays null unless the login type is CMS user.
	 */
	ArrayList<TextItemPair<Integer>> mServerList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// On a proofer build the custom logo is never used, and the title shows the event name
		// instead.
		boolean proofer = getResources().getBoolean(R.bool.proofer_available);
		mDataStore = DataStoreSingleton.getInstance(this);
		if (getConfig().getArtwork().hasNavBarLogoArtwork() && !proofer) {
			getActionbar().setLogo(R.drawable.custom_logo);
		}else{
			getActionbar().setTitle(getConfig().getEventName());
		}
		AlleRioActivity.advertBarProcess(this);
		// Without extras all the defaults hold: no target tab, not inside a tab, visitor login,
		// not from home.
		Bundle b = getIntent().getExtras();
		if (b!=null) {
			mTargetTab = b.getString(TARGET_TAB_EXTRA);
			mInsideTab = b.getBoolean(INSIDE_TAB_EXTRA, false);
			mLoginType = b.getInt(LOGIN_TYPE_EXTRA, LOGIN_TYPE_VISITOR);
			mIsForHomeActivity = b.getBoolean("is_home", false);
		}
		Log.d("MitaTia", "^ Login: is from home? "+mIsForHomeActivity);
		// Must come after the extras are read, because populateUI and setOptionalPartsVisibility
		// branch on mLoginType and mIsForHomeActivity.
		populateUI();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The reset and proofer items exist only on development builds, and onOptionsItemSelected
		// handles them.
		if (this.getResources().getBoolean(R.bool.development)) {
			MenuInflater inflater = new MenuInflater(this);
			inflater.inflate(R.menu.login_dev, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true only for the two dev items; every other item returns false without calling
		// super.
		boolean out = true;
		if (item.getItemId() == R.id.menu_reset) {
			if (mDataStore.isMultiEventActive()) {
				Intent intent = new Intent(this, AppsMultiEventResetActivity.class);
				startActivity(intent);
			} else {
				UserNotifications.showDefaultToast(this, "Nothing to reset!", false);
			}
		} else if (item.getItemId() == R.id.menu_proofer) {
			Intent intent = new Intent(this, ProoferAppSelection.class);
			startActivity(intent);
		} else {
			out = false;
		}
		return out;
	}
	
	@Override
	protected void onResume() {
		// Records the breadcrumb before delegating to the base class.
		MixPanel.breadCrumbUpdate("application");
		super.onResume();
	}
	
	/**
	 * Adds one pair (server name, id) per id in SERVER_LIST_ORDER, keeping that order, then
	 * selects the entry for the server set currently in use.
	 */
	private void populateServerList() {
		mServerList= new ArrayList<TextItemPair<Integer>>();
		for (int i=0; i < MyReachabilityManager.SERVER_LIST_ORDER.length; i++) {
			int id = MyReachabilityManager.SERVER_LIST_ORDER[i];
			String name = MyReachabilityManager.getInstance().getServerName(id);
			mServerList.add(new TextItemPair<Integer>(name, id));
		}
		ArrayAdapter<TextItemPair<Integer>> adapter = new ArrayAdapter<TextItemPair<Integer>>(this, android.R.layout.simple_spinner_item, mServerList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mServerSpinner.setAdapter(adapter);
		// If the current server set is not in the list, getServerIndex yields -1 and that index is
		// passed straight to setSelection.
		mServerSpinner.setSelection(getServerIndex(MyReachabilityManager.getInstance().getSelectedServerSet()));
	}
	
	/**
	 * Linear search that unboxes each Integer item to compare it with the int; returns the first
	 * matching position, or -1 if none matches.
	 */
	private int getServerIndex(int serverValue) {
		for (int i = 0; i < mServerList.size(); i++) {
			if (mServerList.get(i).getItem() == serverValue) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Back always reports cancelled and finishes without calling super, so the caller can tell a
	 * back press from a successful login.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(LOGIN_RESULT_CANCELLED, intent);
		finish();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Reads the server id of the chosen pair; for example, choosing the entry with id 3 calls
		// useServerSet(this, 3), while negative ids are ignored.
		Integer i = ((TextItemPair<Integer>)mServerSpinner.getItemAtPosition(position)).getItem();
		Log.d("MitaTia", "^ LOGIN: Switching server to "+i);
		if(i >= 0){
			MyReachabilityManager.getInstance().useServerSet(this, i);
		}
	}
	
	/**
	 * When the feature is enabled, opens the REST server's forgotten password page with appId set
	 * to the namespace, using ACTION_VIEW. Otherwise it shows the configured HTML message in
	 * HolderPageActivity.
	 */
	public void onForgotPasswordClick(View v) {
		MixPanel.action("opened", new Param("level2", "forgot_password"));
		if (getConfig().isForgottenPasswordEnabled()) {
			String url = NetworkDownloader.getRestServer(this, "onForgotPasswordClick()")+"/login/forgottenpassword.jsp?appId="+getConfig().getNamespace();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, HolderPageActivity.class);
			intent.putExtra("extra_html", getConfig().getLabels().get("forgottenPasswordDisabledMessage"));
			startActivity(intent);
		}
	}
	
	/**
	 * Guest mode sends the same USER_LOGIN broadcast as a real login but stores no credentials
	 * before redirecting.
	 */
	public void onGuestLoginClick(View v) {
		LoginManager.setGuestModeEnabled(true);
		Intent intent = new Intent("com.allerio.android.USER_LOGIN");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		doRedirect();
	}
	
	public void onLoginClick(View v) {
		// On failure validateInput has already shown a toast and moved focus, so nothing more
		// happens here.
		if (validateInput()) {
			// Trimmed the same way as in validateInput, so a whitespace-only field never reaches
			// the request.
			final String uname = mEditUsername.getText().toString().trim();
			final String pass = mEditPassword.getText().toString().trim();
			String auth_string = NetworkHelper.generateBasicAuthString(uname, pass);
			String url = null;
			String visitorGroupURL = null;
			final String namespace;
			// Only visitor logins send a namespace; CMS logins pass null as the fourth task
			// argument.
			if (mLoginType == LOGIN_TYPE_VISITOR) {
				namespace =""+mDataStore.getConfig(this, false).getNamespace();
			}else{
				namespace = null;
			}
			// Both endpoints are built from getRestServer, so they follow the server set chosen in
			// the spinner; the visitor case also passes the bare server base as visitorGroupURL.
			switch (mLoginType) {
				case LOGIN_TYPE_CMS_USER:
					url = NetworkDownloader.getRestServer(this, "onLoginClick()")+"/secure/rest/users/rpc/whoami";
					break;
				case LOGIN_TYPE_VISITOR:
					url = NetworkDownloader.getRestServer(this, "onLoginClick()")+"/secure/rest/visitors/rpc/whoami";
					visitorGroupURL = NetworkDownloader.getRestServer(this, "onLoginClick()");
					break;
			}
			
			// display label that we are working on "logging in"
			getActionbar().displayRightIndicator(true);
			
			// disable login button to prevent multiple click
			final Button b = (Button)v;
			// Only the failure path turns the button back on; on success the screen redirects or
			// finishes instead.
			b.setEnabled(false);
			
			// Arguments go in the order auth string, whoami URL, visitor group URL, namespace;
			// onPostExecute runs on the UI thread once the request ends.
			new LoginManager.AttemptLoginTask() {
				@Override
				protected void onPostExecute(NetworkResultAuth result) {
					// The USER_LOGIN broadcast goes out before the credentials are stored, in both
					// login types.
					if (result.isSuccesfull()) {
						Intent intent = new Intent("com.allerio.android.USER_LOGIN");
						LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(intent);
						switch (mLoginType) {
							case LOGIN_TYPE_CMS_USER:
								// CMS users keep only the username and password.
								LoginManager.LoginCredentials credentials = new LoginManager.LoginCredentials(uname, pass);
								LoginManager.setCMSUserCredentials(LoginActivity.this, credentials);
								doRedirect();
								break;
							case LOGIN_TYPE_VISITOR:
								MixPanel.action("login", new Param("status", "ok"));
								// optJSONObject returns null when a key is missing, and visitor is
								// dereferenced on the next line.
								JSONObject visitor = result.getJsonObject().optJSONObject("data");
								JSONObject contact = visitor.optJSONObject("contact");
								JSONObject visitorGroup = result.getVisitorGroupJSONObject();
								
								// optLong gives 0 when "id" is absent.
								long userId = visitor.optLong("id");
								String importKey = NetworkingUtils.optString(visitor, "importKey");
								String name = NetworkingUtils.getVisitorFullName(visitor);
								String email = NetworkingUtils.optString(contact, "email");
								String visitorGroupName = NetworkingUtils.optString(visitorGroup, "name");
								
								LoginManager.LoginCredentials loginCredentials = new LoginManager.LoginCredentials(uname, pass, userId, name, importKey, email, visitorGroupName);
								LoginManager.setVisitorCredentials(LoginActivity.this, loginCredentials);
								
								UrbanAirshipControl.updateUrbanAirshipAlias(LoginActivity.this);

								// Queues an upload of favourites for each favouritable entity
								// before the sync task starts.
								AlleRioDatabase egdb = mDataStore.getDB();
								String[] array = LocalUserDataSyncHelper.getFavouritableEntities();
								for (String entity : array) {
									egdb.favouritesUpload(entity);
								}
								// The redirect waits for the local data sync to finish, and the
								// message download is started just before it.
								new SyncLocalUserDataTask(LoginActivity.this) {
							      	@Override
							        protected void onPostExecute(Boolean result) {
										new GetMessagesTask().execute();
							      		doRedirect();
							        }
							    }.execute();
							    // The ACL build and the analytics notice run at once, without
							    // waiting for the sync task.
							    Acl.getInstance(LoginActivity.this).buildAclManager(LoginActivity.this);
							    Analytics.notifyLoginStateChange(LoginActivity.this, true);
								break;
						}
					} else {
						// Failure undoes the busy state: it hides the indicators and turns the
						// button back on so the user can retry.
						getActionbar().displayRightIndicator(false);
						getActionbar().displayRefresh(false);
						b.setEnabled(true);
						UserNotifications.showDefaultToast(LoginActivity.this, R.string.login_failed, true);
						MixPanel.action("login", new Param("status", "failed"));
					}
				}
			}.execute(auth_string, url, visitorGroupURL, namespace);
		}
	}
	
    /**
     * Downloads "messages" live data newer than the latest stored message timestamp. It skips the
     * download and returns null when another thread holds the database lock.
     */
    class GetMessagesTask extends AsyncTask<Void, Integer, Boolean> {   
    	@Override
        protected Boolean doInBackground(Void... params) {
    		Boolean b = null;
    		Log.i("MitaTia", "starting GetMessagesTask...");
        	AlleRioDatabase db = mDataStore.getDB();
        	NetworkDownloader net = new NetworkDownloader(LoginActivity.this);
        	if (db.getWritableDatabase().isDbLockedByOtherThreads() == false) {
	        	String latestMessageTime = db.getLatestMessageTimestamp();
	        	NetworkResult result = net.downloadLiveData("messages", null, null, false, latestMessageTime, db.getWritableDatabase());
	        	b = result.isSuccesfull();
        	}else{
        		Log.w("MitaTia", "GetMessagesTask: database locked!");
        	}
        	return b;
        }
    }
	
	/**
	 * The username is checked first, so when both fields are empty only the username toast shows
	 * and the username field gets focus.
	 */
	private boolean validateInput() {
		boolean valid = false;
		String uname = mEditUsername.getText().toString().trim();
		String pass = mEditPassword.getText().toString().trim();
		if (uname.length()>0) {
			if (pass.length() > 0) {
				valid = true;
			} else {
				UserNotifications.showDefaultToast(this, getString(R.string.login_invalid_password), true);
				mEditPassword.requestFocus();
			}
		} else {
			UserNotifications.showDefaultToast(this, getString(R.string.login_invalid_username), true);
			mEditUsername.requestFocus();
		}
		return valid;
	}
	
	public void onMultiEventReturnClick (View v) {
		MultiEventHelper.onMultiEventReturnClick(this);
	}
	
	/**
	 * Clears the busy indicators on every path, including guest login.
	 */
	private void doRedirect() {
		getActionbar().displayRightIndicator(false);
		getActionbar().displayRefresh(false);
		if (mInsideTab) {
			// Inside a tab the parent must be an AlleRioTabActivity. A new instance of the
			// parent's class is started with CLEAR_TOP and the target tab tag.
			AlleRioTabActivity parentActivity = (AlleRioTabActivity) (this.getParent());
			Intent intent = new Intent(this, parentActivity.getClass());
			Bundle b = new Bundle();
			b.putString("default_tab_tag", mTargetTab);
			intent.putExtras(b);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else{
			Intent intent = new Intent();
			setResult(LOGIN_RESULT_AUTHENTICATED, intent);
			finish();
		}
	}
	
    /**
     * Views are bound before setOptionalPartsVisibility runs, because populateServerList uses
     * mServerSpinner.
     */
    public void populateUI() {
    	mEditPassword 		= (EditText)findViewById(R.id.password);
    	mEditUsername 		= (EditText)findViewById(R.id.username);
    	mBtnLogin			= (Button)findViewById(R.id.login_button);
    	mTvForgotPassword	= (TextView)findViewById(R.id.forgot_password);
    	mServerSpinner		= (Spinner)findViewById(R.id.server_spinner);  	
    	mServerSpinner.setOnItemSelectedListener(this);
    	// The keyboard's done action submits the form. A null event (a soft keyboard action) or
    	// ACTION_DOWN triggers it, which stops the key-up from submitting a second time. The event
    	// is always consumed.
    	mEditPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
				// A disabled button means a request is already running, so the action does
				// nothing.
				if (mBtnLogin.isEnabled() && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
					onLoginClick(mBtnLogin);
				}
				return true;
			}
		});
    	setOptionalPartsVisibility();
    	LoginManager.LoginCredentials cred = null;
    	// CMS login uses a fixed sign-in string, hides forgot password and blanks the title;
    	// visitor login takes its labels from the config.
    	switch (mLoginType) {
    		case LOGIN_TYPE_CMS_USER:
    			TextView signin		= (TextView)findViewById(R.id.label_signin);
    			signin.setText(R.string.login_signin_cms_user);
    			mTvForgotPassword.setVisibility(View.INVISIBLE);
    			getActionbar().setTitle("");
    			cred = LoginManager.getCMSUserCredentials(this);
    			break;
    		case LOGIN_TYPE_VISITOR:
    			setTextViewLabel(R.id.label_signin, getConfig().getLabels().get("pleaseLogIn"));
    			setTextViewLabel(R.id.label_continueAsGuest, getConfig().getLabels().get("continueAsGuest"));
    			setTextViewLabel(R.id.label_pleaseRegister, getConfig().getLabels().get("pleaseRegister"));
    			setTextViewLabel(R.id.label_username, getConfig().getLabels().get("username"));
    			setTextViewLabel(R.id.label_password, getConfig().getLabels().get("password"));
    			setTextViewLabel(R.id.label_registrationUrl, getConfig().getRegistrationUrl());
    			// The forgot password text is formatted with the configured "password" label.
    			mTvForgotPassword.setText(getString(R.string.login_forgot_password, getConfig().getLabels().get("password")));
    			cred = LoginManager.getVisitorCredentials(this);
    			break;
    	}
    	// Stored credentials for the current login type prefill both fields.
    	if (cred != null) {
    		mEditUsername.setText(cred.getUsername());
    	    mEditPassword.setText(cred.getPassword());
    	}
    }
    
    /**
     * Both headers start hidden and are shown only when a section below them becomes visible; the
     * multi-event return shows only when multi-event is active and the screen was opened from
     * home.
     */
    private void setOptionalPartsVisibility() {
    	if (mDataStore.isMultiEventActive() && mIsForHomeActivity) {
    		getActionbar().displayMultiEventReturn(true);
    	}
    	View headerLogin = findViewById(R.id.headerLogin);
    	View headerGuestLogin = findViewById(R.id.headerGuestLogin);
    	SessionUtils.setHeaderVisibility(headerLogin, View.GONE, this);
    	SessionUtils.setHeaderVisibility(headerGuestLogin, View.GONE, this);
    	SessionUtils.setHeaderText(headerLogin, getConfig().getLabels().get("pleaseLogInTitle"), this);
    	SessionUtils.setHeaderText(headerGuestLogin, getConfig().getLabels().get("pleaseRegisterTitle"), this);
    	switch (mLoginType) {
	    	case LOGIN_TYPE_CMS_USER:
	    		findViewById(R.id.server_selection_container).setVisibility(View.VISIBLE);
	    		populateServerList();
	    		break;
	    	case LOGIN_TYPE_VISITOR:
	    		boolean guestEnabled = getConfig().isContinueAsGuestEnabled();
	    		boolean pleaseRegisterEnabled = getConfig().isPleaseRegisterEnabled();
	    		// From home, the guest and register sections follow their own config flags;
	    		// elsewhere only registration can appear.
	    		if (mIsForHomeActivity) {
					if (guestEnabled || pleaseRegisterEnabled) {
						SessionUtils.setHeaderVisibility(headerLogin, View.VISIBLE, this);
						SessionUtils.setHeaderVisibility(headerGuestLogin, View.VISIBLE, this);
					}
					if (guestEnabled) {
						View v = findViewById(R.id.section_continoueAsGuest);
						v.setVisibility(View.VISIBLE);
					}
					if (pleaseRegisterEnabled) {
						View v = findViewById(R.id.section_pleaseRegister);
						v.setVisibility(View.VISIBLE);
					}
	    		}else{
	    			if (pleaseRegisterEnabled) {
	    				SessionUtils.setHeaderVisibility(headerLogin, View.VISIBLE, this);
						SessionUtils.setHeaderVisibility(headerGuestLogin, View.VISIBLE, this);
						View v = findViewById(R.id.section_pleaseRegister);
						v.setVisibility(View.VISIBLE);
	    			}
	    		}
	    		break;
	    	}
    }
    
    /**
     * Absent or empty text leaves the label from the layout unchanged.
     */
    private void setTextViewLabel(int tvId, String text) {
    	if (StringUtils.has(text)) {
    		TextView t = (TextView)findViewById(tvId);
    		t.setText(text);
    	}
    }
	
	/**
	 * Clearing the selection leaves the current server set unchanged.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
