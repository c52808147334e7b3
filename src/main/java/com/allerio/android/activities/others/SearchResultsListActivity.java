package com.allerio.android.activities.others;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioEntityDetailsActivity;
import com.allerio.android.activities.base.AlleRioListActivity;
import com.allerio.android.adapters.entity.AdapterManager;
import com.allerio.android.adapters.entity.AppsAdapter;
import com.allerio.android.adapters.entity.VisitorEndlessAdapter;
import com.allerio.android.container.Param;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.datastore.Datastore;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.net.container.NetworkResultJsonContent;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.help.MultiEventHelper;
import com.allerio.android.utils.help.SessionUtils;
import com.allerio.android.utils.intents.IntentFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search screen for local entities and network visitor lookups. The query and the target come from
 * an ACTION_SEARCH intent, and the results are shown either as one merged list or as a
 * network-backed visitor list.
 */
public class SearchResultsListActivity extends AlleRioListActivity implements AdapterView.OnItemClickListener {
	
	public static final String SEARCH_TARGET_EXTRA = "search_target";
	
	// local search to search target mapping, to be used as the value for specifying where we want to search
	public static final int TARGET_GLOBAL = 0;
	/**
	 * These values arrive through the SEARCH_TARGET_EXTRA int in the search APP_DATA bundle. If
	 * the key is absent, Bundle.getInt returns 0, which selects TARGET_GLOBAL.
	 */
	public static final int TARGET_EXHIBITORS = 1;
	public static final int TARGET_SPEAKERS = 2;
	public static final int TARGET_SESSIONS = 3;
	public static final int TARGET_VISITORS = 4;
	public static final int TARGET_PRODUCTS = 5;
	public static final int TARGET_APPS = 6;
	public static final int TARGET_POI = 7;
	
	// visitors has a special target which searches over the network for recommendations only
	public static final int TARGET_VISITORS_RECOMMENDED = 8;	
	
	/**
	 * Queries shorter than this, for example one character, are rejected unless the target is a
	 * visitor search.
	 */
	public static final int MINIMUM_QUERY_STRING_LENGTH = 2;
	
	TextView empty;
	
	private AlleRioDatabase db;
	private Cursor exhibitors;
	private Cursor sessions;
	private Cursor speakers;
	private Cursor products;
	private Cursor apps;
	private Cursor pois;
	private String queryString;
	private MergeAdapter mergeAdapter;
	
	
	private TextView header;
	JSONArray networkData;
	private ListAdapter networkAdapter;
	
	/**
	 * Stays TARGET_GLOBAL when the search intent carries no APP_DATA bundle.
	 */
	private int target = TARGET_GLOBAL;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list); 
		getActionbar().setTitle(getString(R.string.search_results));
		
		this.header = (TextView)findViewById(R.id.list_header);
		this.empty = (TextView)findViewById(android.R.id.empty);
		
		// get the intent, verify the action and get the query
		Intent intent = getIntent();
		final String action = intent.getAction();
		if (Intent.ACTION_SEARCH.equals(action))
			doSearchQuery(intent);
	}
	
	
	/**
	 * Builds the result list for one query. Visitor targets load asynchronously from the network;
	 * every other target queries the local database synchronously and fills mergeAdapter before it
	 * is attached.
	 */
	private void doSearchQuery(Intent queryIntent){
		this.queryString = queryIntent.getStringExtra(SearchManager.QUERY);
		
		Bundle appData = queryIntent.getBundleExtra(SearchManager.APP_DATA);
		if (appData != null) target = appData.getInt(SEARCH_TARGET_EXTRA);

		if (queryString.length() < MINIMUM_QUERY_STRING_LENGTH && 
				(target != TARGET_VISITORS && 
				target != TARGET_VISITORS_RECOMMENDED)) {
			// visitor searches are exempt from the minimum query length
			UserNotifications.showLongToast(this, getString(R.string.search_invalid), false);
			finish();
		}

		empty.setText(String.format(getString(R.string.search_none), queryString));

		// setup the mergeadapter
		mergeAdapter = new MergeAdapter();

		// get handle to database
		this.db = getDataStore(this).getDB();

		// Visitor targets never touch the local cursors, so those fields stay null for this
		// search.
		if (target == TARGET_VISITORS){
			// do search for visitors via networkload
			MixPanel.breadCrumbUpdate("findpeople", "list");
			
			empty.setText(getString(R.string.search_no_result));
			getNetworkResults(queryString, TARGET_VISITORS);
		}
		else if (target == TARGET_VISITORS_RECOMMENDED){
			// fetch recommended visitors
			getActionbar().setTitle(getString(R.string.title_recommendations));
			empty.setText(getString(R.string.find_people_no_recommended));
			getNetworkResults(queryString, TARGET_VISITORS_RECOMMENDED);
		}
		else{
			// do everything else locally in the database
			
			// get local configuration for naming etc
			AppConfig cfg = getConfig();

			/**
			 * Exhibitors
			 */
			if (target == TARGET_GLOBAL || target == TARGET_EXHIBITORS){
				// Each local section runs its query, logs the search and adds a section only when
				// rows match. In a global search the sections appear in this order: exhibitors,
				// sessions, speakers, products, POI.
				exhibitors = this.db.getExhibitorsPlainList(null,null,false,null,false,this.queryString,null,null,false,false);
				MixPanel.action("searched", new Param("search_term", queryString));
				addExhibitorListSection(exhibitors, createLabel(cfg, exhibitors, "exhibitors", this.queryString), mergeAdapter);
			}

			/**
			 * Sessions
			 */
			if (target == TARGET_GLOBAL || target == TARGET_SESSIONS){
				sessions = this.db.getSchedule(null,null,this.queryString,false,null);
				MixPanel.action("searched", new Param("search_term", queryString));
				addSessionListSection(sessions, createLabel(cfg, sessions, "sessions", this.queryString), mergeAdapter);
			}

			/**
			 * Speakers
			 */
			if (target == TARGET_GLOBAL || target == TARGET_SPEAKERS){
				speakers = this.db.getSpeaker(-1, this.queryString, false);
				MixPanel.action("searched", new Param("search_term", queryString));
				addSpeakerListSection(speakers, createLabel(cfg, speakers, "speakers", this.queryString), mergeAdapter);
			}

			/**
			 * Products
			 */
			if (target == TARGET_GLOBAL || target == TARGET_PRODUCTS){
				products = this.db.getProducts(null,null,this.queryString,false);
				MixPanel.action("searched", new Param("search_term", queryString));
				addProductListSection(products, createLabel(cfg, products, "products", this.queryString), mergeAdapter);
			}
			/**
			 * POI
			 */
			if (target == TARGET_GLOBAL || target == TARGET_POI){
				pois = this.db.getPois(null,null,false,null,false,this.queryString,false);
				MixPanel.action("searched", new Param("search_term", queryString));
				addPoiListSection(pois, createLabel(cfg, pois, "poi", this.queryString), mergeAdapter);
			}
			/**
			 * Apps
			 */
			if (target == TARGET_APPS){ 
				MixPanel.action("searched", new Param("search_term", queryString));
				// App references live in datastore instance 0, not in the current event's
				// database. The db field stays pointed at that store after this line.
				this.db = this.getDataStore(this).getDB(Datastore.DATA_INSTANCE_PRIMARY);                                                                                    // get shared database
				apps = this.db.getAppRefs(null, this.queryString, false);
				addAppsListSection(apps, createLabel(cfg, apps, "multievent", this.queryString), mergeAdapter);
			}
			// The merged list is attached only after every section has been added, so the list
			// view sees the complete adapter.
			getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			getListView().setAdapter(mergeAdapter);
			getListView().setOnItemClickListener(this);	
		}
	}

	/**
	 * The cursors back the adapters for the whole life of the screen, so they are closed only
	 * here.
	 */
	@Override
	protected void onDestroy() {
		// close the various cursors
		close(this.exhibitors);
		close(this.sessions);
		close(this.speakers);
		close(this.products);
		close(this.apps);
		close(this.pois);
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		setIntent(newIntent);
		Intent queryIntent = getIntent();
		final String action = queryIntent.getAction();
		if (Intent.ACTION_SEARCH.equals(action))
			doSearchQuery(queryIntent);
	}

	/**
	 * Creates a search 'label' from the passed types information, using the localised strings
	 * @param cfg The app configuration
	 * @param c The cursor containing the data
	 * @param key The key from the config to be used for singular/plural noun retrieval
	 * @param queryString The value the query was performed with
	 * @return A string representing the localized label
	 */
	private String createLabel(AppConfig cfg, Cursor c, String key, String queryString){
		// A null cursor gives an empty label. A non-null cursor gives the count, the noun and the
		// matching text. For example, 3 rows gives "3 " + getNoun(key, 1) + search_matching.
		// Counts of 0 or 1 use getNoun(key, 0).
		if(c == null) return "";
		else{

			StringBuffer buf = new StringBuffer();
			buf.append(c.getCount());
			buf.append(" ");

			// plural/singular name is based on the count of this type 
			if(c.getCount()>1)	buf.append(cfg.getNoun(key, 1));
			else buf.append(cfg.getNoun(key, 0));

			buf.append(String.format(getString(R.string.search_matching), queryString));
			return buf.toString();	
		}
	}

	/**
	 * Adds a 'multievent' section to the overall adapter, prefixed with a section header.
	 * @param c The cursor interfacing to the database containing app data
	 * @param header The section header label
	 * @param mergeAdapter The overall adapter
	 */
	private void addAppsListSection(Cursor c, String header, MergeAdapter mergeAdapter){
		// Empty results add neither a header nor an adapter, so each header appears only above at
		// least one row.
		if(c.getCount()>0){
			ListAdapter appsListAdapter = new AppsAdapter(this, c, getConfig().getNamespace());
			mergeAdapter.addView(SessionUtils.getListSectionHeader(header, this));
			mergeAdapter.addAdapter(appsListAdapter);
		}
	}

	/**
	 * Adds a 'session' section to the overall adapter, prefixed with a section header.
	 * @param c The cursor interfacing to the database containing session data
	 * @param header The section header label
	 * @param mergeAdapter The overall adapter
	 */
	private void addSessionListSection(Cursor c, String header, MergeAdapter mergeAdapter){
		if(c.getCount()>0){
			ListAdapter sessionListAdapter = AdapterManager.getSessionListAdapter(this, getConfig(), c, true);
			mergeAdapter.addView(SessionUtils.getListSectionHeader(header, this));
			mergeAdapter.addAdapter(sessionListAdapter);
		}
	}

	/**
	 * Adds a 'speaker' section to the overall adapter, prefixed with a section header.
	 * @param c The cursor interfacing to the database containing speaker data
	 * @param header The section header label
	 * @param mergeAdapter The overall adapter
	 */
	private void addSpeakerListSection(Cursor c, String header, MergeAdapter mergeAdapter){
		if(c.getCount()>0){
			ListAdapter speakerListAdapter = AdapterManager.getSpeakerListAdapter(this,  getConfig(), speakers);
			mergeAdapter.addView(SessionUtils.getListSectionHeader(header, this));
			mergeAdapter.addAdapter(speakerListAdapter);
		}
	}

	/**
	 * Adds a 'exhibitor' section to the overall adapter, prefixed with a section header.
	 * @param c The cursor interfacing to the database containing exhibitor data
	 * @param header The section header label
	 * @param mergeAdapter The overall adapter
	 */
	private void addExhibitorListSection(Cursor c, String header, MergeAdapter mergeAdapter){
		if(c.getCount()>0){
			ListAdapter listAdapter = AdapterManager.getExhibitorListAdapter(this, getConfig(), exhibitors, false);
			mergeAdapter.addView(SessionUtils.getListSectionHeader(header, this));
			mergeAdapter.addAdapter(listAdapter);
		}
	}

	/**
	 * Adds a 'product' section to the overall adapter, prefixed with a section header.
	 * @param c The cursor interfacing to the database containing product data
	 * @param header The section header label
	 * @param mergeAdapter The overall adapter
	 */
	private void addProductListSection(Cursor c, String header, MergeAdapter mergeAdapter){
		if(c.getCount()>0){
			ListAdapter listAdapter = AdapterManager.getProductsListAdapter(this, getConfig(), products);
			mergeAdapter.addView(SessionUtils.getListSectionHeader(header, this));
			mergeAdapter.addAdapter(listAdapter);
		}
	}

	
	/**
	 * Adds a 'POI' section to the overall adapter, prefixed with a section header.
	 * @param c The cursor interfacing to the database containing POI data
	 * @param header The section header label
	 * @param mergeAdapter The overall adapter
	 */
	private void addPoiListSection(Cursor c, String header, MergeAdapter mergeAdapter){
		if(c.getCount()>0){
			ListAdapter listAdapter = AdapterManager.getPoiListAdapter(this, getConfig(), pois);
			mergeAdapter.addView(SessionUtils.getListSectionHeader(header, this));
			mergeAdapter.addAdapter(listAdapter);
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// custom handle events for multievent (app row) 
		if (v.getId() == R.id.app_row){
			// With TARGET_APPS, the apps section is the only one in the merged list. Its header
			// view takes position 0, so the clicked position minus 1 is the cursor row. Clicking
			// the first app (position 1) reads row 0.
			this.apps.moveToPosition(position-1);
			MultiEventHelper helper = new MultiEventHelper(this);
			helper.tryToChangeEvent(this.apps);
		}
		else if (v.getId() == R.id.visitor_row){
			// JSON object
			Intent intent = IntentFactory.getEntityDetailsIntent(this, "visitors", id, new String[] {((JSONObject)networkAdapter.getItem(position)).toString()});
			startActivityCarefully(this, intent);
		}
		else{
			// otherwise let the generic entity handler deal with it
			AlleRioEntityDetailsActivity.onEntityItemClick(this, parent, v, position, id);
		}
	}

	@Override
	public String getCurrentWidget() {
		// this is not a tab activity, so returns null
		return null;
	}
	
	
	
	
	
	// *********************************** Network loading logic
	
	
	/**
	 * Look for a network return data from orientation changes and display if accordingly.
	 * If it's not available load the relevant information from the network.
	 * @param query The search keywords
	 * @param target The search target identifying which network look up to perform
	 */
	private void getNetworkResults(String query, int target){
		// The array retained across a configuration change is reused, so rotating the screen does
		// not repeat the network request. Passing -1, -1 shows a plain adapter with no paging and
		// no result-count header.
		Object resoredData = getLastNonConfigurationInstance();
		if(resoredData == null){
			showIndicator(true,false);
			// The empty view is hidden while the request runs so that the "no results" text does
			// not show before data arrives.
			empty.setVisibility(View.INVISIBLE);
			if(target == TARGET_VISITORS) new SearchVisitorsTask().execute(query); 
			else if (target == TARGET_VISITORS_RECOMMENDED) new GetRecommendedVisitorsTask().execute();
		}
		else{
			// re-use the previous results
			networkData = (JSONArray)resoredData;
			onSearchVisitorResponse(networkData, -1, -1);
		}
	}
	
	
	/**
	 * Hands the last network result to the next instance after a configuration change. It is null
	 * when nothing has loaded yet.
	 */
	@Override
	public Object onRetainNonConfigurationInstance(){
		return networkData;
	}
	
		
	class SearchVisitorsTask extends AsyncTask<String,Integer,NetworkResultJsonContent> {
		@Override
        protected NetworkResultJsonContent doInBackground(String... params) {
			String keywords = params[0];
			NetworkDownloader net = new NetworkDownloader(SearchResultsListActivity.this);
			return net.getVisitors(keywords, 0); 
        }
		
        /**
         * Runs on the UI thread. It restores the empty view hidden in getNetworkResults and stores
         * the array so that it can be retained.
         */
        @Override
        protected void onPostExecute(NetworkResultJsonContent result) {
        	showIndicator(false, false);
        	empty.setVisibility(View.VISIBLE);
        	
        	if (result.isSuccesfull()){
        		networkData = result.getJsonArray();
        		onSearchVisitorResponse(result.getJsonArray(), result.getNextRangeStart(), result.getRangeMax());
        	}
        	else{
        		UserNotifications.showDefaultToast(SearchResultsListActivity.this, result.getUserErrorMessage(SearchResultsListActivity.this), true);
        	}
        }
	}
		
	
	/**
	 * A rangeStart of 0 or more wraps the list in an endless adapter that continues from that
	 * offset with the current query. A negative rangeStart shows only the rows given. A rangeMax
	 * of -1 means no total is known, so no header is set.
	 */
	private void onSearchVisitorResponse(JSONArray networkData, int rangeStart, long rangeMax){
		if (networkData.length()>0){
			
			ListAdapter listAdapter = AdapterManager.getVisitorListAdapter(this, getConfig(), networkData);
			
			getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			if (rangeStart >= 0){
				// set as endless adapter
				networkAdapter = new VisitorEndlessAdapter(this, listAdapter, rangeStart, queryString);
				getListView().setAdapter(networkAdapter);
			}
			else{
				networkAdapter = listAdapter;
				getListView().setAdapter(networkAdapter);
			}
			
			getListView().setOnItemClickListener(this);
			if (rangeMax != -1){
				// we've got Range header data, set a header with number of results
				AppConfig cfg = getConfig();
				StringBuffer buff = new StringBuffer();
				// Uses the same singular/plural rule as createLabel. For example, a rangeMax of 1
				// gives "1 " + getNoun("visitors", 0).
				buff.append(rangeMax+" ");
				if (rangeMax >1) buff.append(cfg.getNoun("visitors",1));
				else buff.append(cfg.getNoun("visitors",0));
				header.setText(buff.toString());
				header.setVisibility(TextView.VISIBLE);
			}
		}
		else {
			// no results found
			empty.setVisibility(View.VISIBLE);
			header.setVisibility(View.GONE);
		}	
	}
	
	
	
	
	// *********************************** Recommended visitors
	
	class GetRecommendedVisitorsTask extends AsyncTask<Void,Integer,NetworkResultJsonContent> {
		@Override
        protected NetworkResultJsonContent doInBackground(Void... params) {
			NetworkDownloader net = new NetworkDownloader(SearchResultsListActivity.this);
			return net.getRecommendedVisitors(); 
        }
		
        /**
         * Same handling as the search task, but with no keywords.
         */
        @Override
        protected void onPostExecute(NetworkResultJsonContent result) {
        	showIndicator(false, false);
        	
        	if (result.isSuccesfull()){
        		networkData = result.getJsonArray();
        		onSearchVisitorResponse(result.getJsonArray(), result.getNextRangeStart(), result.getRangeMax());
        	}
        	else{
        		UserNotifications.showDefaultToast(SearchResultsListActivity.this, result.getUserErrorMessage(SearchResultsListActivity.this), true);
        	}
        }
	}
	
}
