/*
 * Builds a paged search form for finding other visitors, gated first on network and visitor login,
 * then on the user's profile flags. populateView either shows a retry page or calls getProfile,
 * which reuses profile and group data retained across a configuration change or fetches them in
 * GetProfileTask; updateUI then turns that data into pages held in mViewAdapter and shown through
 * mViewPager and mIndicator. The pages are a keyword page, a visitor-group checklist and one
 * checklist per tag parent read from the local database. On search, buildQuery reads each page
 * back by its title and builds the query string handed to the results activity. Login and logout
 * broadcasts and a return from the profile screen rebuild the pages.
 */
package com.allerio.android.activities.findpeople;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioViewPagerActivity;
import com.allerio.android.activities.myprofile.MyProfileActivity;
import com.allerio.android.activities.others.SearchResultsListActivity;
import com.allerio.android.adapters.base.ViewPagerAdapter;
import com.allerio.android.adapters.entity.CategoryFilterAdapter;
import com.allerio.android.container.GenericObjectContainer;
import com.allerio.android.container.Param;
import com.allerio.android.db.DbHelper;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.widgets.FindPeopleConfig;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.analytics.mitatia.Analytics;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.net.container.NetworkResultJsonContent;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.string.StringUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FindPeopleFragment - Displays search criteria for retrieving other guests.
 * Login enforced. (Visitor)
 * Networking disabled if My Profile not configured.
 */
public class FindPeopleFragmentActivity extends AlleRioViewPagerActivity
        implements TextView.OnEditorActionListener {

	// The following feature may be turned on by setting this flag
	public final boolean	FORCE_SHOW_RECOMENDED_BUTTON	= false;

	/**
	 * Keys under which onRetainCustomNonConfigurationInstance stores the profile and groups;
	 * getProfile reads them back with the same keys, so both sides must keep using these
	 * constants.
	 */
	private static final String	CONTAINER_KEY_PROFILE	= "profile_data";
	private static final String	CONTAINER_KEY_GROUPS	= "group_data";

	/**
	 * Request code passed to startActivityForResult by onProfileClick and matched in
	 * onActivityResult.
	 */
	public static final int	REQUEST_PROFILE	= 2;
    private AlleRioDatabase mDb;
    private FindPeopleConfig mCfg;

    /**
     * After updateUI runs, mProfile may hold the nested "data" object rather than the fetched
     * response; mGroups comes from the group fetch and may be null.
     */
    private JSONObject mProfile;
    private JSONArray mGroups;

    /**
     * Pages are stored with titles, and buildQuery and onResetClick tell pages apart by title
     * alone, so titles must match the string resources they compare against.
     */
    private ViewPagerAdapter mViewAdapter;
    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;

    /**
     * Adds one checklist page per tag-parent row, titled with the parent's name; the loop reads
     * from the cursor's current position without moving to the first row, so it relies on the
     * returned cursor already being on its first row.
     */
    private void addInterestPages(JSONObject profile, ViewPagerAdapter adapter) {
        if (mCfg.searchByInterest()) {
        	Cursor cParents = mDb.getTagParents();
        	while ( !cParents.isAfterLast() ) {
        		String parent = DbHelper.getStringFromDb(cParents, "name");

        		adapter.addView( addInterestsPage(parent), parent );
        		cParents.moveToNext();
        	}
        	cParents.close();
        }
    }

    /**
     * Returns a multi-choice checklist of the parent's child tag names, or null when the cursor is
     * null or empty; the cursor is closed on both paths.
     */
    private View addInterestsPage(String parent) {
    	View page = null;
    	Cursor c = mDb.getTagChildren(parent);
        if (c != null && c.getCount() >= 1) {
        	page = getLayoutInflater().inflate(R.layout.page_generic_list, null, false);
            ListView list = (ListView) page.findViewById(R.id.list);

            // Multiple choice lets buildQuery read every checked row through
            // getCheckedItemPositions, and unfocusable items keep row taps going to the list so
            // they toggle checks.
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            list.setItemsCanFocus(false);

            ArrayList<String> arrayList = new ArrayList<String>();
            while (!c.isAfterLast()) {
            	arrayList.add(c.getString(c.getColumnIndex("name")));
                c.moveToNext();
            }

            list.setAdapter(new CategoryFilterAdapter(this,
                    android.R.layout.simple_list_item_multiple_choice, arrayList));
            // The list is tagged with its parent name, matching the page title given by
            // addInterestPages.
            list.setTag(parent);
            c.close();
        } else {
        	close(c);
        }

        return page;
    }

    /**
     * Returns null unless at least one of keyword, last-name or company search is enabled.
     * Disabled fields are hidden, not removed, so buildQuery can still look them up by id.
     */
    private View addKeywordSearchPage(JSONObject profile, String tag) {
    	View page = null;

        if (mCfg.searchByCompany()
            || mCfg.searchByKeyword() || mCfg.searchByLastName()) {
        	page = getLayoutInflater().inflate(R.layout.page_visitor_search, null, false);
            TextView copy = (TextView) page.findViewById(R.id.search_copy);
            EditText searchByKeyword = (EditText) page.findViewById(R.id.search_keyword);
            EditText searchByLastName = (EditText) page.findViewById(R.id.search_lastname);
            EditText searchByCompany = (EditText) page.findViewById(R.id.search_company);

            setVisibility(searchByKeyword, mCfg.searchByKeyword());
            setVisibility(searchByLastName, mCfg.searchByLastName());
            setVisibility(searchByCompany, mCfg.searchByCompany());

            copy.setText(mCfg.getFindPeopleDesc());

            // Routing each field's editor action to this activity makes the keyboard's action key
            // start a search through onEditorAction.
            searchByKeyword.setOnEditorActionListener(this);
            searchByLastName.setOnEditorActionListener(this);
            searchByCompany.setOnEditorActionListener(this);

            page.setTag(tag);
        }

        return page;
    }

    /**
     * Shows a message with a button that opens My Profile; the bottom bar is hidden because search
     * and reset have no pages to act on.
     */
    private void addNetworkingNotEnabledPage(String message) {
    	View page = getLayoutInflater().inflate(R.layout.page_generic_text_and_button, null, false);
        ((TextView)page.findViewById(R.id.text)).setText(message);
        Button b = ((Button)page.findViewById(R.id.button));
        b.setText(R.string.actionbar_buttons_my_profile);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileClick(v);
            }
        });
        mViewAdapter.addView(page, "Not Enabled");
        getBottomActionbar().setActionBarVisibility(false);
    }

    /**
     * Shows a message with a retry button; populateView re-checks network and login before
     * deciding what to show next.
     */
    private void addNotLoggedInPage(String message) {
    	View page = getLayoutInflater().inflate(R.layout.page_generic_text_and_button, null, false);
    	((TextView)page.findViewById(R.id.text)).setText(message);
    	Button b = ((Button)page.findViewById(R.id.button));
    	b.setText(getString(R.string.pull_to_refresh_tap_label));
    	b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				populateView();
			}
		});
    	mViewAdapter.addView(page, "Login issues");
    	getBottomActionbar().setActionBarVisibility(false);
    }

    /**
     * Returns a sorted checklist of non-empty group names, or null when group search is disabled,
     * groups is null or no entry has a name. Example: [{"name":"B"}, {}, {"name":"A"}] skips the
     * entry without a name and lists A then B.
     */
    private View addVisitorGroupPage(JSONArray groups, String tag) {
    	View page = null;
        if (mCfg.searchByVisitorGroup() && groups != null) {
        	int max = groups.length();
        	if (max >= 1) {
        		ArrayList <String> groupList = new ArrayList <String>();
        		for (int i = 0; i < max; i++) {
        			JSONObject group = groups.optJSONObject(i);
        			if (group != null) {
        				String name = group.optString("name", "");
        				if (name.length() > 0) {
        					groupList.add(name);
        				}
        			}
        		}

        		if (groupList.size() > 0) {
        			Log.d("MitaTia", "^ SEARCHP: Groups: " + groupList.size());
                	Collections.sort(groupList);

                	page = getLayoutInflater().inflate(R.layout.page_generic_list, null, false);
                    ListView list = (ListView) page.findViewById(R.id.list);

                    list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    list.setItemsCanFocus(false);

                    list.setAdapter(new CategoryFilterAdapter(this,
                            android.R.layout.simple_list_item_multiple_choice, groupList));
                    list.setTag(tag);
        		}
        	}
        }
        return page;
    }

    /**
     * Reads every page back into query values. The keyword page gives three texts; the group page
     * and every other page, treated as an interest list, give one string of checked labels joined
     * with "||". Example: keyword "ann", Sports page with Golf and Tennis checked, Music page with
     * Jazz checked gives interests ["Golf||Tennis", "Jazz"] and a result of "keywords=" plus
     * encoded "ann", then "&tags=" plus the encoded strings joined by an encoded "&&".
     */
    public String buildQuery() {
        String queryCompany = "";
        String queryLastName = "";
        String queryKeyword = "";
        ArrayList<String> interests = new ArrayList<String>();
        ArrayList<String> groups = new ArrayList<String>();

        // Loop through our view adapter once and collate results
        int max = mViewAdapter.getCount();
        for(int i=0; i < max; i++) {
            String title = mViewAdapter.getPageTitle(i);
            View view = (View)mViewAdapter.getItem(i);

            // Titles are compared case-insensitively with resource strings, so an interest parent
            // whose name equals one of these titles is parsed as that page instead.
            if ( getString(R.string.find_people_page_keywords).equalsIgnoreCase(title) ) {
                // Search fields
                Log.d("MitaTia", "^ SEARCHP: Parsing " + getString(R.string.find_people_page_keywords));
                queryKeyword = ((EditText) view.findViewById(R.id.search_keyword)).getText().toString();
                queryLastName = ((EditText) view.findViewById(R.id.search_lastname)).getText().toString();
                queryCompany = ((EditText) view.findViewById(R.id.search_company)).getText().toString();
            } else if ( getString(R.string.find_people_page_visitor_group).equalsIgnoreCase(title) ) {
                // Visitor group tags
                Log.d("MitaTia", "^ SEARCHP: Parsing " + getString(R.string.find_people_page_visitor_group));
                String tags = "";
                ListView list = (ListView) view.findViewById(R.id.list);
                int len = list.getCount();
                // SparseBooleanArray.get returns false for positions never checked, so unchecked
                // rows are skipped.
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int j = 0; j < len; j++) {
                    if (checked.get(j)) {
                        if (!tags.equals("")) {
                            tags += "||";
                        }
                        tags += list.getItemAtPosition(j).toString();
                    }
                }
                // A page adds an entry only when at least one row is checked, so pages with
                // nothing selected add nothing to the query.
                if(tags!=null && tags.length() > 0){
                	groups.add(tags);
                }
            } else {
                // Interest tags
                Log.d("MitaTia", "^ SEARCHP: Parsing " + title);
                String tags = "";
                ListView list = (ListView) view.findViewById(R.id.list);
                int len = list.getCount();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int j = 0; j < len; j++) {
                    if (checked.get(j)) {
                        if (!tags.equals("")) {
                            tags += "||";
                        }
                        tags += list.getItemAtPosition(j).toString();
                    }
                }
                if(tags!=null && tags.length() > 0){
                	interests.add(tags);
                }
            }
        }

        // Build the URL query string from collated results
        String searchArg = "";
        // Analytics slots: 0 for keyword, 1 for last name and 2 for company; slot 3 is never set
        // here, and any slot whose field was not used stays null.
        Param []params = new Param[4];

        // Each clause needs both non-empty text and its config flag; "&" is added only when
        // something already precedes it, so the first parameter has no leading separator.
        if (!queryKeyword.equals("") && mCfg.searchByKeyword()) {
            if (!searchArg.equals("")) {
                searchArg += "&";
            }
            searchArg += "keywords="
                    + StringUtils.urlEncode(queryKeyword);
            params[0] = new Param ( "by_keywords",
            		StringUtils.urlEncode(queryKeyword) );
        }

        if (!queryLastName.equals("") && mCfg.searchByLastName()) {
            if (!searchArg.equals("")) {
                searchArg += "&";
            }
            searchArg += "lastNames="
                    + StringUtils.urlEncode(queryLastName);
            params[1] = new Param ( "by_last_name",
            		StringUtils.urlEncode(queryLastName) );
        }

        if (!queryCompany.equals("") && mCfg.searchByCompany()) {
            if (!searchArg.equals("")) {
                searchArg += "&";
            }
            searchArg += "companyName="
                    + StringUtils.urlEncode(queryCompany);
            params[2] = new Param ( "by_company_name",
            		StringUtils.urlEncode(queryCompany) );
        }

        // "||" separates choices within one page and an encoded "&&" separates pages, so the
        // server can tell which selections came from the same page.
        if(groups.size() > 0 && mCfg.searchByVisitorGroup()){
        	if(!searchArg.equals("")){
                searchArg += "&";
            }
            searchArg += "visitorGroup=";

            boolean firstRun = true;
            for (String group: groups) {
                if (!firstRun) {
                	searchArg += StringUtils.urlEncode("&&");
                }
                firstRun = false;
                searchArg += StringUtils.urlEncode(group);
            }
        }

        // Interest strings follow the same joining rule as groups, one string per interest page
        // that has checks.
        if (interests.size() > 0 && mCfg.searchByInterest()) {
            if (!searchArg.equals("")) {
                searchArg += "&";
            }
            searchArg += "tags=";

            boolean firstRun = true;
            for (String interestString : interests) {
                if (!firstRun) {
                	searchArg += StringUtils.urlEncode("&&");
                }
                firstRun = false;
                searchArg += StringUtils.urlEncode(interestString);
            }
        }

        // The analytics event carries only the three text fields; group and interest selections
        // are not in params.
        MixPanel.action("searched", params);

        Log.d("MitaTia", "^ SEARCHP: QUERY = '" + searchArg + "'");
        return searchArg;
    }

    @Override
	public String getCurrentWidget() {
		return "findpeople";
	}

    /**
     * Refresh the profile data. (Reset pages to similar state).
     */
    private void getProfile() {
    	// Hides the bottom bar and empties the pager so stale pages are not shown while data
    	// loads; updateUI or a message page decides the bar's visibility afterwards.
    	getBottomActionbar().setActionBarVisibility(false);
    	if ( mViewAdapter == null )
    		mViewAdapter = new ViewPagerAdapter();
    	else
    		mViewAdapter.clear();
        notifyViewAdaptorChanged();
        // Non-null only after a configuration change, when onRetainCustomNonConfigurationInstance
        // handed over the profile and groups. When a profile was retained the network fetch is
        // skipped and the pages are rebuilt from the retained data.
        Object restoredData = getLastCustomNonConfigurationInstance();
        if ( restoredData == null
                || ((GenericObjectContainer)restoredData).get(CONTAINER_KEY_PROFILE) == null ) {
            // The profile button and loading indicator are restored in
            // GetProfileTask.onPostExecute on both success and failure.
            getActionbar().displayProfile(false);
            showIndicator(true, false);
            new GetProfileTask().execute();
        } else {
            // Running activity resumed - reload fields
        	GenericObjectContainer container = (GenericObjectContainer)restoredData;
        	Object value = container.get(CONTAINER_KEY_PROFILE);
        	// The casts assume the container holds a JSONObject and a JSONArray, as
        	// onRetainCustomNonConfigurationInstance stores them.
        	mProfile = (value!=null)? (JSONObject)value: null;
        	value = container.get(CONTAINER_KEY_GROUPS);
        	mGroups = (value!=null)? (JSONArray)value: null;
        	updateUI();
        }
    }

    /**
     * Setting the adapter again makes the pager rebuild its pages before the tab indicator
     * refreshes; the indicator is hidden whenever the adapter asks for it.
     */
    private void notifyViewAdaptorChanged() {
    	mViewPager.setAdapter(mViewAdapter);
    	mViewAdapter.notifyDataSetChanged();
        mIndicator.notifyDataSetChanged();
        if(mViewAdapter.shouldHideIndicator()){
        	mIndicator.setVisibility(View.GONE);
        }
        else{
        	mIndicator.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-cancelled profile result replaces mProfile with the returned "profile_json"; if
        // parsing fails, the previous profile stays.
        switch (requestCode) {
            case REQUEST_PROFILE:

                if (resultCode == RESULT_CANCELED ) {
                	if(!data.getExtras().getBoolean("is_manual_edit", true)){
                	}
                } else {
                    String json = data.getExtras().getString("profile_json");
                    try {
                        mProfile = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }
        // For any request code, an authenticated visitor gets the pages rebuilt through
        // getProfile.
        if ( LoginManager.isVisitorAuthenticated(this) )
    		getProfile();
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Activity lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager_findpeople);

        // Config is read first because the profile button, title and every page depend on its
        // flags.
        mCfg = getWidgetConfig().getFindPeople();
        if ( mCfg.enableMyProfile() ) {
        	getActionbar().displayProfile(true);
        }
        mDb = getDataStore(this).getDB();
        mViewAdapter = new ViewPagerAdapter();
        mViewPager = getViewPager();
        mIndicator = getTabPageIndicator();
        // The indicator is bound to the pager here, before notifyViewAdaptorChanged calls its
        // notifyDataSetChanged.
        mViewPager.setAdapter(mViewAdapter);
        mIndicator.setViewPager(getViewPager());

        getActionbar().setTitle(mCfg.getTitle());

        IntentFilter userStatusFilter = new IntentFilter();
        userStatusFilter.addAction("com.allerio.android.USER_LOGIN");
        userStatusFilter.addAction("com.allerio.android.USER_LOGOUT");
        // The receiver registered here is unregistered in onDestroy, so the pair covers the
        // activity's lifetime.
        LocalBroadcastManager.getInstance(this).registerReceiver(findPeopleReceiver, userStatusFilter);

        Log.d("MitaTia", "^ SEARCHP : Recommendations? " + mCfg.enableRecommendations());

        // Populate the view
        populateView();
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(findPeopleReceiver);
	}

	@Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// An editor action starts a search, once for a hardware Enter (on its key-down); returning
		// true consumes it, so the field does not handle the key itself.
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			onSearchClick(null);
		}
        return true;
    }

	/**
	 * After login the network and login checks of populateView are skipped and data loads straight
	 * away.
	 */
	@Override
	protected void onLoginSuccess() {
		getProfile();
	}

    /**
     * Does nothing until a profile has loaded; the edited profile comes back through
     * onActivityResult under REQUEST_PROFILE.
     */
    public void onProfileClick(View v) {
		if ( mProfile != null ) {
			Analytics.notifyWidgetOpen(this, "myprofile");
			Intent intent = new Intent(this, MyProfileActivity.class);
			Bundle b = new Bundle();
			b.putString("profile_json", mProfile.toString());
			b.putBoolean("is_manual_edit", true);
			intent.putExtras(b);

			startActivityForResult(intent, FindPeopleFragmentActivity.REQUEST_PROFILE);
		}
	}

    /**
     * Returns to the first tab, clears the keyword fields, unchecks every row on every other page
     * and marks each page unaltered; with no pages nothing happens.
     */
    public void onResetClick(View v) {
		int max = mViewAdapter.getCount();
		if (max >= 1) {
            mIndicator.onPageSelected(0);
	        for(int i=0; i < max; i++) {
	            String title = mViewAdapter.getPageTitle(i);
	            View view = (View)mViewAdapter.getItem(i);
	
	            if ( getString(R.string.find_people_page_keywords).equalsIgnoreCase(title) ) {
	                // Search fields
	                Log.d("MitaTia", "^ SEARCHP: Parsing " + getString(R.string.find_people_page_keywords));
	                // clear fields
	                ((EditText) view.findViewById(R.id.search_keyword)).setText("");
	                ((EditText) view.findViewById(R.id.search_lastname)).setText("");
	                ((EditText) view.findViewById(R.id.search_company)).setText("");
	            } else {
	                // Uncheck all lists
	                ListView list = (ListView) view.findViewById(R.id.list);
	                int count = list.getAdapter().getCount();
	
	                for (int j = 0; j < count; j++) {
	                    list.setItemChecked(j, false);
	                }
	            }
	            mViewAdapter.setItemAltered(i, false);
	    	}
		}
    }

	/**
	 * Only the profile and group data survive a configuration change; the pages are rebuilt from
	 * them by updateUI through getProfile.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		GenericObjectContainer container = new GenericObjectContainer();
		container.add(CONTAINER_KEY_PROFILE, mProfile);
		container.add(CONTAINER_KEY_GROUPS, mGroups);
		return container;
	}

    /**
     * The query is built from the pages at click time; without a connection only a toast is shown.
     */
    @Override
    public void onSearchClick(View v) {
        if (NetworkDownloader.isConnected(this)) {
            // Search
            Intent intent = new Intent(Intent.ACTION_SEARCH, null, this, SearchResultsListActivity.class);
            intent.putExtra(SearchManager.QUERY, buildQuery());

            Bundle appDataBundle = new Bundle();
            // The search_target extra tells the results activity to search visitors.
            appDataBundle.putInt("search_target", SearchResultsListActivity.TARGET_VISITORS);
            intent.putExtra(SearchManager.APP_DATA, appDataBundle);

            startActivity(intent);
        } else {
            UserNotifications.showNoNetworkToast(this);
        }
    }

    /**
     * The system search key opens the search UI with no initial query but the same visitor target.
     */
    @Override
    public boolean onSearchRequested() {
        Bundle appDataBundle = new Bundle();
        appDataBundle.putInt("search_target", SearchResultsListActivity.TARGET_VISITORS);
        startSearch(null, false, appDataBundle, false);
        return true;
    }

    /**
     * Uses a fixed query string with the recommended-visitors target, so buildQuery and the page
     * selections play no part.
     */
    public void onShowRecommendedPeopleClick(View v) {
        if (NetworkDownloader.isConnected(this)) {
            // Show recommended
            Intent intent = new Intent(Intent.ACTION_SEARCH, null, this, SearchResultsListActivity.class);
            intent.putExtra(SearchManager.QUERY, "dummy_query");

            Bundle appDataBundle = new Bundle();
            appDataBundle.putInt("search_target", SearchResultsListActivity.TARGET_VISITORS_RECOMMENDED);

            intent.putExtra(SearchManager.APP_DATA, appDataBundle);

            startActivity(intent);
        } else {
            UserNotifications.showNoNetworkToast(this);
        }
    }

    /**
     * Network is checked before login, and both failures show the retry page with different
     * messages.
     */
    private void populateView() {
    	mViewAdapter.clear();
    	// Networking required
        if(!NetworkDownloader.isConnected(this)) {
            addNotLoggedInPage(getString(R.string.msg_requires_network));
        } else if (!LoginManager.isVisitorAuthenticated(this)) {
        	addNotLoggedInPage(getString(R.string.login_signin_visitor));
        } else {
        	getProfile();
        }
	}

    /**
     * The Boolean argument is unboxed, so a null value would throw.
     */
    private void setVisibility(View v, Boolean visible) {
        if (visible) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the pages from mProfile and mGroups. Search pages appear only when hasSetProfile and
     * showMe are both true; otherwise a message page links to My Profile. Example: hasSetProfile
     * true with showMe false shows the update message followed by the enable message.
     */
    private void updateUI() {
    	Log.d("MitaTia", "^ FINDP: Updating UI");
    	// Unwrapping overwrites mProfile, so a later call on the same object finds no "data"
    	// unless the inner object holds one too.
    	if ( mProfile.optJSONObject("data") != null ) {
    		mProfile = mProfile.optJSONObject("data");
    	}

    	boolean showMe = mProfile.optBoolean("showMe", false);
    	boolean hasSetProfile = mProfile.optBoolean("hasSetProfile", false);
    	Log.d("MitaTia", "^ FINDP: SM: " + showMe + " PR:" + hasSetProfile);

    	mViewAdapter.clear();
    	if (hasSetProfile && showMe) {
        	Log.d("MitaTia", "^ FINDP: Adding Pages. Current Count: " + mViewAdapter.getCount());
        	// Page order is keywords, visitor groups, then interests, and reset selects the first
        	// page.
        	mViewAdapter.addView ( addKeywordSearchPage(mProfile, getString(R.string.find_people_page_keywords)), getString(R.string.find_people_page_keywords) );
    		mViewAdapter.addView ( addVisitorGroupPage(mGroups, getString(R.string.find_people_page_visitor_group)), getString(R.string.find_people_page_visitor_group) );
            addInterestPages(mProfile, mViewAdapter);
            getBottomActionbar().displayResetWithText(true);
            getBottomActionbar().displaySearchWithText(true);
            if(mCfg.enableRecommendations()){
            	getBottomActionbar().displayShowRecommendedPeople(true);
            }

            getBottomActionbar().setActionBarVisibility(true);
        }else {
        	String displayString;
        	if(!hasSetProfile){
        		displayString = getString(R.string.profile_msg_update);
        	}else{
        		displayString = getString(R.string.profile_msg_update) + getString(R.string.profile_msg_enable);
        	}
        	addNetworkingNotEnabledPage(displayString);
        }

        // Called on both branches so the pager shows either the search pages or the message page.
        notifyViewAdaptorChanged();
    }

	// Reloads the pages when the visitor logs in or out
	private BroadcastReceiver findPeopleReceiver = new BroadcastReceiver() {
		// populateView adds message pages without refreshing the pager, so the refresh here makes
		// them appear; the getProfile path refreshes on its own.
		@Override
		public void onReceive(Context context, Intent intent) {
			populateView();
			notifyViewAdaptorChanged();
		}
	};

    //-------------------------------------------------------------------------
    
    class GetProfileTask extends AsyncTask<Void, Integer, Boolean> {
    	/**
    	 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
    	 * results visible on the UI thread.
    	 */
    	NetworkResultJsonContent profile;
    	NetworkResultJsonContent groups;

    	@Override
        protected Boolean doInBackground(Void... params) {
            Log.d("MitaTia", "^ FINDP: Getting info...");
            NetworkDownloader net = new NetworkDownloader(FindPeopleFragmentActivity.this);
            profile = net.getUserProfile();
            // Profile and groups are fetched one after the other; the task always returns true, so
            // success is judged only by the profile result.
            groups = net.getEntityCollection("visitorgroups");

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d("MitaTia", "^ FINDP: OnPostExecute...");
        	showIndicator(false, false);
            getActionbar().displayProfile(true);
            // Groups are taken whenever the profile fetch succeeds; a failed profile fetch shows
            // the error toast and closes the activity.
            if ( profile.isSuccesfull() ) {
            	mProfile = profile.getJsonObject();
            	mGroups = groups.getJsonArray();
                updateUI();
            } else {
                UserNotifications.showDefaultToast(FindPeopleFragmentActivity.this, profile.getUserErrorMessage(FindPeopleFragmentActivity.this), true);
        		finish();
            }
        }
    }
};
