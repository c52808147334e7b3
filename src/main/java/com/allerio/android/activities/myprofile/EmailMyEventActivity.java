/*
 * Lets the user email a chosen set of their event modules. On creation it keeps only configured
 * modules whose getNumberOfFav count is above zero, pre-fills the address field from the logged-in
 * visitor and device accounts, and shows the modules as a multi-choice list. Each text edit or row
 * tap re-runs toggleButton, which shows the send action only when the address fully matches
 * EMAIL_ADDRESS_PATTERN and a row is checked. onSendEmailClick checks connectivity and starts
 * SendEmail, which copies the address and checked rows on the UI thread, lets each checked module
 * add its form fields, posts the body built by getBody, then toasts the outcome and closes the
 * screen.
 */
package com.allerio.android.activities.myprofile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioListActivity;
import com.allerio.android.adapters.other.EmailMyEventAdapter;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.MitaTiaModule;
import com.allerio.android.db.config.widgets.MyEventConfig;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.MyReachabilityManager;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.NetworkSender;
import com.allerio.android.net.container.NetworkResult;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.string.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EmailMyEventActivity extends AlleRioListActivity{

	private ArrayList<MitaTiaModule> mModules;
	private EmailMyEventAdapter mAdapter;
	private AutoCompleteTextView mEmail;
	private MyEventConfig mCfg;
	private TextView mTvEmailMeMessage;
	private boolean isLogged;
	/**
	 * If the advert should be hidden or not
	 */
	private boolean hideAdvert = false;
	
	// Set up email REGEX
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
	        "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
	        "\\@" +
	        "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
	        "(" +
	        "\\." +
	        "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
	        ")+"
	);
	
	@Override
	public String getCurrentWidget() {
		return "myevent";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myevent_list);
		
		mCfg = getWidgetConfig().getMyEvent();
		// Modules are filtered before the checked array is sized below, so list positions, the
		// adapter and that array all index the same filtered list.
		mModules = removeUneededItems(getWidgetConfig().getModules(this, mCfg.getEmailMyEventWidgets(), "list"));
		
		List<String> userEmails = getUserEmails();
		mEmail = (AutoCompleteTextView)findViewById(R.id.autoCompleteEmail);
		mTvEmailMeMessage = (TextView)findViewById(R.id.emailme_message);
		mTvEmailMeMessage.setText(mCfg.getEmailMeMyEventDesc());
        // Only the first collected address is pre-filled, which is the visitor's own email when it
        // is valid, since getUserEmails adds it before any device account.
        if (!userEmails.isEmpty() && userEmails.get(0) != null) {
            mEmail.setText(userEmails.get(0));
        }
        
        TextWatcher tw = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				toggleButton();
			}
		};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item_text, R.id.text, userEmails);
		mEmail.setAdapter(adapter);
		mEmail.addTextChangedListener(tw);
		
		// Run once here so the send action starts hidden even when a valid address was pre-filled,
		// because no row is checked yet.
		toggleButton();
		
		// This array is shared with the adapter and flipped in the click listener;
		// isAnyItemSelected and SendEmail read the ListView's own checked positions instead.
		final boolean[] checked = new boolean[mModules.size()];
		
		mAdapter = new EmailMyEventAdapter(this, mModules, checked);
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		setListAdapter(mAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In multiple-choice mode the list view also toggles the row's checked state; this
				// array mirrors it for the adapter, and notifyDataSetChanged redraws the rows.
				checked[position] = !checked[position];
				toggleButton();
				mAdapter.notifyDataSetChanged();
			
			}
		});
		
		//Lookup for passing arguments (Hide advert)
		Bundle b = getIntent().getExtras();
		// The advert is shown unless the "hide_advert" extra is true; with no extras it defaults
		// to showing.
		if (b != null) {
			hideAdvert  = b.getBoolean("hide_advert", false);
		}
		if (!hideAdvert) {
			showAdvert();
		}
			
	}
	
	/**
	 * Left empty without calling super, so view state such as typed text and list checks is not
	 * restored through this method.
	 */
	@Override
    protected void onRestoreInstanceState(Bundle save){
      // do nothing
    };
	
	public void onSendEmailClick(View v) {
	    // Login state is captured at click time; SendEmail passes it to each module and to the
	    // post.
	    isLogged = LoginManager.isVisitorAuthenticated(this);
		if(NetworkDownloader.isConnected(this) && MyReachabilityManager.getInstance().isReady()) {
			new SendEmail().execute();
		} else {
			UserNotifications.showNoNetworkToast(this);
		}
		
	}
	
	public List<String> getUserEmails() {
		Pattern emailPattern = EMAIL_ADDRESS_PATTERN;
	    AccountManager manager = AccountManager.get(getApplicationContext());
	    Account[] accounts = manager.getAccounts();
	    Set<String> emails = new LinkedHashSet<String>();  // Keep order, remove duplicates
	    List<String> emailList = new ArrayList<String>();
	    
	    // Get logged in user
	    if(LoginManager.isVisitorAuthenticated(this)){
	    	LoginManager.LoginCredentials creds = LoginManager.getVisitorCredentials(this);
            if(creds != null) {
            	String email = creds.getEmail();
            	if(email != null && emailPattern.matcher(email).matches()) {
            		emails.add(email);
            	}
		   }
	    }
	    
	    //Get any linked account whose name is an email address
	    for (Account account : accounts) {
	        // Account names that are not full address matches are skipped, and one equal to the
	        // visitor's email is dropped by the set.
	        if (emailPattern.matcher(account.name).matches())
	            emails.add(account.name);
	    }
	    
	    for(String email: emails) {
	    	emailList.add(email);
	    }
	    
	    return emailList;
	}
	
	public boolean isAnyItemSelected() {
		boolean isChecked = false;
		// Positions that were checked and then unchecked can remain with a false value, so each
		// value is tested rather than relying on size().
		SparseBooleanArray checked = getListView().getCheckedItemPositions();
		if (checked != null) {
			for (int i = 0; i < checked.size(); i++){
				if (checked.valueAt(i)) {
					isChecked = true;	
					break;
				}
			}
		}
		return isChecked;
	}
	
	private ArrayList<MitaTiaModule> removeUneededItems(ArrayList<MitaTiaModule> modules) {
		ArrayList<MitaTiaModule> itemList = new ArrayList<MitaTiaModule>();
		final AlleRioDatabase db = getDataStore(this).getDB();
		final long namespace = getConfig().getNamespace();
		boolean loggedIn = LoginManager.isVisitorAuthenticated(this);
		// A "myinbox" module is counted under "messages" and only for a logged-in visitor; a
		// module with a null widget type keeps count 0, and every module with count 0 is dropped.
		for (MitaTiaModule module: modules){
			int count = 0;
			if ("myinbox".equals(module.getWidgetType())) {
				if (loggedIn) {
					count = db.getNumberOfFav("messages", namespace);
				}
			} else {
				if (module.getWidgetType() != null) {
					count = db.getNumberOfFav(module.getWidgetType(), namespace);
				}
			}			
			Log.d("MitaTia", "^ EMAIL: " + module.getWidgetType() + " count = " + count);
			if (count > 0) {
				itemList.add(module);
			}			
		}
		
		return itemList;
	}

	public void toggleButton() {
		// Toggle button/text
		Matcher res = EMAIL_ADDRESS_PATTERN.matcher(mEmail.getText().toString());
		if (res.matches()&& (isAnyItemSelected())) {
			getActionbar().displaySendEmail(true);
		} else {
			getActionbar().displaySendEmail(false);
		}
	}
	
    private class SendEmail extends AsyncTask<Boolean, Integer, Boolean> {
    	String message;
    	String email;
    	SparseBooleanArray selected;
    	@Override
        protected void onPreExecute(){
            getActionbar().displayIndicator(true);
            email = mEmail.getText().toString();
            // Copying on the UI thread gives doInBackground a fixed snapshot, so taps made while
            // sending cannot change what is posted.
            SparseBooleanArray live = getListView().getCheckedItemPositions();
            selected = new SparseBooleanArray();
            for (int i = 0; i < live.size(); i++) {
            	selected.put(live.keyAt(i), live.valueAt(i));
            }
        }
		@Override
		protected Boolean doInBackground(Boolean... params) {
			boolean success = false;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			try {
				nameValuePairs.add(new BasicNameValuePair( "email",StringUtils.urlEncode(email)));
			} catch (Exception uee) {
				Log.d("MitaTia", "^ URLEncoder - cannot encode URL");
				// If encoding throws, the literal "Invalid Email" is sent in place of the address.
				nameValuePairs.add(new BasicNameValuePair( "email",  "Invalid Email"));
				uee.printStackTrace();
			}
			
			SparseBooleanArray checked = selected;
			for (int i = 0; i < checked.size(); i++) {
				if (checked.valueAt(i)) {
					// Keys are positions in the filtered mModules list, so each checked module
					// appends its own pairs to the shared list.
					mModules.get(checked.keyAt(i)).toEmail(isLogged,nameValuePairs);
				}
			}
			
				// Connectivity is checked again since it can change after the click; a null result
				// leaves message null, so no toast appears.
				if (NetworkDownloader.isConnected(EmailMyEventActivity.this) && MyReachabilityManager.getInstance().isReady()) {
					if(nameValuePairs != null){
						NetworkSender net = new NetworkSender(EmailMyEventActivity.this);
						NetworkResult netRes =net.postEmailMyEvent(getBody(nameValuePairs), isLogged);
						if (netRes != null && netRes.isSuccesfull()) {
							success = true;
							message = mCfg.getEmailMeMyEventConfirmation();
						} else {
							if (netRes != null) {
								message = netRes.getUserErrorMessage(EmailMyEventActivity.this);
							}	
						}
					}
				} else {
					message = getString(R.string.msg_no_network);
				}
			
			return success;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {			
			
			// The last argument to showDefaultToast is false on success and true on failure; the
			// screen finishes whatever the outcome.
			if ((message != null) && (message.length() > 0)) {
				if (result) {
					UserNotifications.showDefaultToast(EmailMyEventActivity.this, message, false);
				} else {					
					UserNotifications.showDefaultToast(EmailMyEventActivity.this, message, true);
				}	
			}
			finish();		
		}
    }
    
    /**
     * Joins pairs as name=value with "&" between them, values added as given; pairs (email, v) and
     * (x, 1) give "email=v&x=1", and an empty list gives an empty string.
     */
    public final String getBody(List<NameValuePair> list) {
	    StringBuffer body = new StringBuffer();
	    for (int i=0; i < list.size(); i++) {
	        body.append(list.get(i).getName());
	        body.append("=");
	        body.append(list.get(i).getValue());
	        if (i < list.size() -1 ) {
	            body.append("&");
	        }
	    }

	    return body.toString();
	}
    
}
