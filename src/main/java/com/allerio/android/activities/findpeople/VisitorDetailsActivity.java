/*
 * Shows one visitor's profile: a header with photo, one list that merges info, contact and
 * interest sections, and a bottom bar for meeting and message requests. The visitor JSON comes
 * from an intent extra. If that extra is missing or unparseable, it is downloaded by id in
 * `GetVisitorTask`, and both paths end in `updateUI`. `updateUI` stores the JSON in `data`, which
 * `isThisVisitorMe` and both click handlers read, so they work only after it has run. Interests
 * are grouped under parent tags looked up in the local database. The image loader's thread is
 * stopped in `onDestroy`.
 */
package com.allerio.android.activities.findpeople;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioTabActivity;
import com.allerio.android.activities.networking.MeetingComposeActivity;
import com.allerio.android.activities.networking.MessageComposeActivity;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.widgets.FindPeopleConfig;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.net.container.NetworkResultJsonContent;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.help.MapUtils;
import com.allerio.android.utils.help.NetworkingUtils;
import com.allerio.android.utils.help.PersonContactUtils;
import com.allerio.android.utils.help.SessionUtils;
import com.allerio.android.utils.help.UIUtils;
import com.allerio.android.utils.help.VisitorUtils;
import com.allerio.android.utils.string.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorDetailsActivity extends AlleRioTabActivity {

	/**
	 * The extra under which a caller passes the visitor JSON; when it parses, no network fetch is
	 * made.
	 */
	public static final String VISITOR_JSON_EXTRA = "visitor_json";

    /**
     * Any interest group key containing this marker has it replaced by the interests label when
     * the section headers are built.
     */
    private static final String TAGS_WITH_NO_PARENT_GROUP = "      ==  ==  NO PARENT ##*";
	
    /**
     * The key of the only labelled tab; its index in `mTabsList` is what the section builders
     * receive as `tab`.
     */
    private static final String TAB_INFO = "tab_info";
    
    private ArrayList<String> mTabsList = new ArrayList<String>();
	private JSONObject data;
	/**
	 * Read from the `entity_id` extra, which `Bundle.getLong` returns as 0 when absent; it is used
	 * for the fetch and the analytics breadcrumb.
	 */
	private long visitorId;
	private ListView infoListView;
	private MergeAdapter infoMergeAdapter;
	private ImageView mPhoto;
    private ImageLoader imageLoader;
	private FindPeopleConfig config;
    /**
     * Maps an uppercased parent tag name to the interest names under it;
     * `populateInternalInterestsListTree` replaces it on each call.
     */
    Map<String, Set<String>> mInterestListTree;
    
	private void addContactListSection(JSONObject visitorObject, String addSectionName, MergeAdapter mergeAdapter, int tab) {
	    
		if( visitorObject != null ) {
		    
		    View infoView = getLayoutInflater().inflate(R.layout.contact_details_block, null);
	        // The return value decides whether the block is shown at all, so a visitor with
	        // nothing visible adds neither header nor block.
	        boolean visible = PersonContactUtils.populateContactDetails(this, infoView, visitorObject, config);
	        
	        if( visible ) {
	            
    	        // An empty section name adds the block without a header.
    	        if( addSectionName.length() > 0) {
    
    	        	View v = SessionUtils.getListSectionHeader(addSectionName, this );
    	        	mergeAdapter.addView(v);
    	        	
    	        }
    
    	        mergeAdapter.addView(infoView);
	        
	        }
		}
	}
	
	
	public void onMugshotClick(View view){
	}
	
	
	/**
	 * Builds the info block from an organisation table, biography and reason for attending, hiding
	 * each part separately. The block is added to the list only if at least one part is visible.
	 */
	private void addInfoListSection(JSONObject visitorObject, String addSectionName, MergeAdapter mergeAdapter, int tab) {
		VisitorUtils vUtils = new VisitorUtils(this, config);
		
		// INFO BLOCK
		View info_block = getLayoutInflater().inflate(R.layout.visitor_info_block, null);
		
		View blockBio = info_block.findViewById(R.id.bio_layout);
		View blockReason = info_block.findViewById(R.id.reason_layout);
		
		//Organisation, if populated
		TableLayout tableOrganisation = (TableLayout)info_block.findViewById(R.id.tableOrganisation);
		// `populateTable` reports whether anything was shown, and `toggleHeader` uses that to show
		// or hide the organisation header.
		boolean isOrganisationVisible = vUtils.populateTable(tableOrganisation, null, visitorObject, true);	
		vUtils.toggleHeader(isOrganisationVisible, info_block.findViewById(R.id.header_organisation), R.string.contact_details_organisation, tableOrganisation);
		
		setVisitorInfoItem((TextView) info_block.findViewById(R.id.bio), "fullDescription", blockBio, visitorObject, config);
		setVisitorInfoItem((TextView) info_block.findViewById(R.id.reasonForAttending), "reasonForAttending", blockReason, visitorObject, config);
        
		// Set labels (or hide, if empty), otherwise headers can be orphan and label up the wrong box
		if(blockReason.getVisibility() == View.GONE)
			SessionUtils.setHeaderVisibility(info_block.findViewById(R.id.reason_header), View.GONE, this);
		else
			SessionUtils.setHeaderText(info_block.findViewById(R.id.reason_header), R.string.reason_for_attending_label, this);
		
		// These checks must follow the `setVisitorInfoItem` calls, because those calls are what
		// set the blocks to `GONE`.
		if(blockBio.getVisibility() == View.GONE)
			SessionUtils.setHeaderVisibility(info_block.findViewById(R.id.biography_header), View.GONE, this);
		else
			SessionUtils.setHeaderText(info_block.findViewById(R.id.biography_header), R.string.bio_label, this);
		
		// Finally, if there's anything in the Info block, add it to the merge list
		if(isOrganisationVisible || blockBio.getVisibility() != View.GONE || blockReason.getVisibility() != View.GONE)		
			mergeAdapter.addView(info_block);
		
	}
	
	private void addInterestsListSection(JSONObject visitorObject, MergeAdapter mergeAdapter, int tab) {
	    // Nothing is added when config hides interests or the visitor has no `interests` array.
	    if(PersonContactUtils.isFieldVisible("interests", visitorObject, config)) {
	        JSONArray interests = visitorObject.optJSONArray("interests");
	        if(interests != null) {
    	        populateInternalInterestsListTree(interests);
    	        // The tree can be empty when no interest has a parent tag in the database, and
    	        // then no section appears.
    	        if( mInterestListTree != null && mInterestListTree.size() > 0 ) {
                    Iterator<Map.Entry<String, Set<String>>> it = mInterestListTree.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Set<String>> pairs = it.next();
                        // Key
                        mergeAdapter.addView( SessionUtils.getListSectionHeader( pairs.getKey().replace(TAGS_WITH_NO_PARENT_GROUP, getString(R.string.visitor_tab_interests)), this ) );
                        // Value
                        for( String tagName : pairs.getValue() ){
                            // Each group adds its header first, then one text row per tag, so the
                            // groups appear in the map's key order.
                            mergeAdapter.addView( SessionUtils.getText(tagName, this) );
                        }
                    }
                }
	        }
	    }
	}
    
    
   
    
    @Override
	public String getCurrentWidget() {
		return "findpeople";
	}
	
	
	/**
	 * Returns false when there are no credentials, and compares against -1 when `data` has no
	 * `id`; `data` must already be set.
	 */
	private boolean isThisVisitorMe() {
	    final LoginManager.LoginCredentials cred = LoginManager.getVisitorCredentials(this);
        return cred != null && cred.getUserId() == data.optLong("id", -1);
	}
	
	
	@SuppressWarnings("deprecation")
    @Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_visitor);
		
		// The config drives every field-visibility check, so it must be set before `updateUI` runs
		// on either path.
		config = getWidgetConfig().getFindPeople();
		
		getActionbar().setTitle(String.format(getString(R.string.details_title_format), getConfig().getNoun("visitors", 0)));
		
		imageLoader = new ImageLoader(getApplicationContext(), "" + getConfig().getNamespace());
		final Bundle b = getIntent().getExtras();
		if(b != null) {
            visitorId = b.getLong("entity_id");
            final String json = b.getString(VISITOR_JSON_EXTRA);
            // Invalid JSON leaves `data` null, which falls through to the network fetch below.
            if(json != null) {
                try {
                    data = new JSONObject(json);
                } catch (final JSONException e) {
                    data = null;
                    e.printStackTrace();
                }
            }
		}
		
        if(data == null) {
            showIndicator(true, false);
            new GetVisitorTask().execute();
        }
        else {
            updateUI(data);
        }

	}
	
	class GetVisitorTask extends AsyncTask<Void, Integer, NetworkResultJsonContent> {
		@Override
		protected NetworkResultJsonContent doInBackground(final Void... params) {
			final NetworkDownloader net = new NetworkDownloader(VisitorDetailsActivity.this);
			// With no extras, `visitorId` is 0 here.
			return net.getEntity("visitors", visitorId);
		}
		
		@Override
		protected void onPostExecute(final NetworkResultJsonContent result) {
			showIndicator(false, false);
			// On failure the error is shown as a toast and the screen closes, since there is
			// nothing to display.
			if(result.isSuccesfull()) {
				updateUI(result.getJsonObject());
			}
			else {
				UserNotifications.showDefaultToast(VisitorDetailsActivity.this, result.getUserErrorMessage(VisitorDetailsActivity.this), true);
				VisitorDetailsActivity.this.finish();
			}
		}
	}
    

		
	@Override
	protected void onDestroy() {
	    // Stops the image loader's thread before the activity is torn down.
	    imageLoader.stopThread();
		super.onDestroy();
	}

    public void onMeetingClick(View view) {
		final Intent intent = new Intent(this, MeetingComposeActivity.class);
    	final Bundle b = new Bundle();
    	// Both handlers send the same extras: an id of -1 when missing, and a name built as first
    	// names, a space, then last names.
    	b.putLong("message_to_id", data.optLong("id", -1));
    	b.putString("message_to_name", UIUtils.optString(data,"firstNames") + " " + UIUtils.optString(data, "lastNames"));
    	b.putString("message_to_photo", UIUtils.optString(data, "mugShotUrl"));
    	b.putString("message_to_company", UIUtils.optString(data, "companyName"));
    	intent.putExtras(b);
    	startActivity(intent);
	}
	
    public void onMessageClick(View view) {
    	final Intent intent = new Intent(this, MessageComposeActivity.class);
    	final Bundle b = new Bundle();
    	b.putLong("message_to_id", data.optLong("id", -1));
    	b.putString("message_to_name", UIUtils.optString(data,"firstNames") + " " + UIUtils.optString(data, "lastNames"));
    	b.putString("message_to_photo", UIUtils.optString(data, "mugShotUrl"));
    	b.putString("message_to_company", UIUtils.optString(data, "companyName"));
    	intent.putExtras(b);
    	startActivity(intent);
    }
	
	
	
	@Override
	protected void onResume() {
		// Records a details breadcrumb for this visitor each time the screen resumes.
		MixPanel.breadCrumbUpdate("findpeople", "details", visitorId);
		super.onResume();
	}
	
	
    /**
     * For each interest object with a non-empty `name`, the tag's parent is looked up in the local
     * database; tags without a parent are skipped. For example, tags `Java` and `Kotlin` whose
     * parent is `programming` both land under the key `PROGRAMMING`. The groups are then reordered
     * by key through `MapUtils.sortByKey`.
     */
    private void populateInternalInterestsListTree(final JSONArray array) {
        if (array != null) {
            final AlleRioDatabase db = getDataStore(this).getDB();

            mInterestListTree = new LinkedHashMap<String, Set<String>>();

            for (int i = 0; i < array.length(); i++) {
                final JSONObject tmpObject = array.optJSONObject(i);
                if (tmpObject != null) {
                    // A null default means a missing name yields null, which `StringUtils.has`
                    // filters out.
                    String tmpTag = tmpObject.optString("name", null);
                    if (StringUtils.has(tmpTag)) {
                        String tmpParent = db.getTagParent(tmpTag);
                        if (StringUtils.has(tmpParent)) {
                            // Uppercasing makes parents that differ only in case share one group.
                            tmpParent = tmpParent.toUpperCase();
                            if (mInterestListTree.containsKey(tmpParent)) {
                                mInterestListTree.get(tmpParent).add(tmpTag);
                            }
                            else {
                                // A `TreeSet` keeps each group's tags in natural string order and
                                // drops duplicates.
                                SortedSet<String> newSet = new TreeSet<String>();
                                newSet.add(tmpTag);
                                mInterestListTree.put(tmpParent, newSet);
                            }
                        }
                    }
                }
            }
            mInterestListTree = MapUtils.sortByKey(mInterestListTree, true);
        }
    }
	
	
	// a dynamic message bar for this view
    // hide the options as an alternative
    private void setupMessageBar() {
    	
    	// On the user's own profile the bottom bar is hidden and the own-profile indicator stays
    	// visible. Otherwise the indicator is hidden and the meeting and message buttons follow
    	// the find-people config. When both are disabled the bar is hidden as well.
    	View ownProfileIndicator = findViewById(R.id.own_profile_indicator);
    	if(isThisVisitorMe()) {
	    	// this is the user's own profile, so hide the bar
    		getBottomActionbar().setActionBarVisibility(false);
	    }
	    else {
	    	// people find has an option to switch on and off the various messaging options
	    	// make sure we only show enabled ones
	    	ownProfileIndicator.setVisibility(View.GONE);
	    	FindPeopleConfig cfg = getWidgetConfig().getFindPeople();
	    	getBottomActionbar().displayMeeting(cfg.enableMeetings());
	        getBottomActionbar().displayMessage(cfg.enableMessages());
	        if(!cfg.enableMeetings() && !cfg.enableMessages() ){
	        	getBottomActionbar().setActionBarVisibility(false);
	        	ownProfileIndicator.setVisibility(View.GONE);
	        }
	    }
        
    }

	
	 /**
     * Create all the tabs (statically)
     */
	protected void setupTabs() {
	    // Adds one labelled tab and three with hidden indicators under the keys `2`, `3` and `4`,
	    // then lets `hideUnusedTabs` deal with the rest.
	    final TabHost tabHost = getTabHost();
	    
	    //Remember to ensure here the intented key order
	    mTabsList.add(TAB_INFO);
	    
	    // `get(0)` is `TAB_INFO`, which was just appended.
	    addTab(tabHost, mTabsList.get(0), getString(R.string.details_label), R.id.tab1);
	    
	    addTab(tabHost,
	            "2",
	            HIDDEN_TAB_INDICATOR,
	            R.id.tab2);
	    
	    
        addTab(tabHost,
                "3",
                HIDDEN_TAB_INDICATOR,
                R.id.tab3);
        
        addTab(tabHost,
                "4",
                HIDDEN_TAB_INDICATOR,
                R.id.tab4);
	    
	    hideUnusedTabs();
	    
	}

	
	
	/**
	 * Hides `layoutBlock` when config hides the field or its text is null or empty; otherwise it
	 * sets the text. Callers read the block's visibility afterwards.
	 */
	private void setVisitorInfoItem(TextView tv, String itemId, View layoutBlock, JSONObject visitorObject, FindPeopleConfig config){
		
		boolean visible = PersonContactUtils.isFieldVisible(itemId, visitorObject, config);
        if (visible) {
	        String text = NetworkingUtils.optString(visitorObject,itemId);
	        if(text!=null && text.length()>0)
	        	tv.setText(text);
	        else
	        	layoutBlock.setVisibility(View.GONE);
        }
        else {
        	layoutBlock.setVisibility(View.GONE);
        }
	}
	

	   // context specific
    private void updateUI(JSONObject visitorObject) {
        // Stored first so that `isThisVisitorMe`, called from `setupMessageBar` below, and the
        // click handlers see this visitor.
        data = visitorObject;
	        
		setupTabs();
		
		//Init MergeAdapter here
		infoListView =  (ListView) findViewById(R.id.merge_list1);
		// A new adapter is built on each call, so sections are not added twice to an old one.
		infoMergeAdapter = new MergeAdapter();
    
        // Hide the photo overlay
        findViewById(R.id.photo_overlay).setVisibility(View.GONE);

        View header = findViewById(R.id.header_visitor);
        
        header.setVisibility(View.VISIBLE);
        VisitorUtils vUtils = new VisitorUtils(this, config);
        vUtils.populateVisitorHeader(header, visitorObject, false);

        mPhoto = (ImageView) header.findViewById(R.id.photo);
        // The photo loads only when config shows `mugShotUrl` and the URL is non-empty; the view's
        // tag is set to the URL before loading.
        boolean enableMugShot = PersonContactUtils.isFieldVisible("mugShotUrl", visitorObject, config);
        
        if (enableMugShot) {
			String url = NetworkingUtils.optString(visitorObject, "mugShotUrl");
	        if (url != null && url.length() > 0) {
	        	mPhoto.setTag(url);
	        	imageLoader.displayImage(url, mPhoto);
	        }
		}
        
        // Setup of the message bar so that the user can start sending messages
    	setupMessageBar();  

    	// The order of these calls is the order of the sections in the list: info, then contact,
    	// then interests.
    	addInfoListSection(visitorObject, getString(R.string.info), infoMergeAdapter, mTabsList.indexOf(TAB_INFO));
    	addContactListSection(visitorObject, getString(R.string.visitor_tab_contact), infoMergeAdapter, mTabsList.indexOf(TAB_INFO));
    	addInterestsListSection(visitorObject, infoMergeAdapter, mTabsList.indexOf(TAB_INFO));
    	
    	
    	
    	// A hidden text view with the not-shared message is added beside the list and set as its
    	// empty view, so it appears when every section was hidden.
    	View empty;
    	if(isThisVisitorMe()) {
            empty = new TextView(this);
    		((TextView) empty).setText(R.string.this_visitor_has_not_shared_any_information);
        }
        else {
            empty = new TextView(this);
            ((TextView) empty).setText(R.string.this_visitor_has_not_shared_any_information);
        }
        empty.setVisibility(View.GONE);
        ((ViewGroup) infoListView.getParent()).addView(empty);
        infoListView.setEmptyView(empty);        
        infoListView.setAdapter(infoMergeAdapter);
    	
        // Called again after the content is in place, as `setupTabs` also does.
        hideUnusedTabs();
        
    }
}
