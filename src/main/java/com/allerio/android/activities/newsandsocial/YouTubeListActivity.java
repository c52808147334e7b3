/*
 * Lists videos from the configured YouTube user, optionally narrowed by a tag filter, and opens
 * YouTubeDetailsActivity for the tapped row. onCreate reads the user and tag from the widget
 * config, normalises the tag into comma-separated form, then getVideos either reuses a list
 * retained across a configuration change or starts GetVideosTask. The task fetches off the UI
 * thread and, in onPostExecute, turns the result into adapter maps via getListData. The data field
 * is shared by the adapter, the click handler and onRetainNonConfigurationInstance, so all three
 * see the same list.
 */
package com.allerio.android.activities.newsandsocial;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioListActivity;
import com.allerio.android.adapters.newsandsocial.YouTubeVideoAdapter;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.social.YouTube;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.UserNotifications;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YouTubeListActivity extends AlleRioListActivity implements AdapterView.OnItemClickListener {

	private SimpleAdapter adapter;
	private ImageLoader imageLoader;
	/**
	 * Holds the ArrayList of maps built by getListData; onItemClick indexes it by list position.
	 */
	private List data;
    private String userName;
    private String tagFilter;
    private String tagExclude;

    /**
     * Entries tagged with tagExclude are dropped, so "id" keeps the index in vids rather than the
     * row position; after one exclusion, row 3 may have id 4. "object" carries the entry itself
     * for the details screen.
     */
    protected List getListData(YouTube.VideoList vids) {
    	List<Map> list = new ArrayList<Map>();
    	for (int i=0; i < vids.getCount(); i++) {
    		YouTube.VideoEntry vid = vids.get(i);
    		if (tagExclude == null || !vid.hasTag(tagExclude)) {
    			HashMap<String, Object> item = new HashMap<String, Object>();
    			item.put("id", i);
    			item.put("title", vid.getTitle());
    			item.put("thumb", vid.getThumbnailLarge());
    			item.put("duration", vid.getDurationSeconds());
    			item.put("date", vid.getDate());
    			item.put("object", vid);
    			list.add(item);
    		}
    	}
        return list;
    }
    
    /**
     * Data retained over a rotation is shown at once, without a second network fetch or progress
     * indicator.
     */
    private void getVideos() {
    	Object resoredData = getLastNonConfigurationInstance();
    	if (resoredData == null) {
    		showIndicator(true, false);
    		new GetVideosTask().execute();
    	} else{
    		data = (List) resoredData;
    		populateList();
    	}
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView( R.layout.generic_list );
        findViewById( android.R.id.empty ).setVisibility( View.GONE );
        imageLoader = new ImageLoader(this, false, getConfig().getNamespace()+"");

        userName = getWidgetConfig().getYouTube().getUser();
        tagFilter = getWidgetConfig().getYouTube().getTag();
        
		// treat an empty tag filter as no filter
		if(tagFilter != null && tagFilter.equals("")) tagFilter = null;

		// trim surrounding whitespace from user name and tag filter
        if(userName != null) userName = userName.trim();
        if(tagFilter != null) tagFilter = tagFilter.trim();

		// replace multiple spaces with single spaces
        while(tagFilter != null && tagFilter.contains("  ")) {
        	tagFilter = tagFilter.replaceAll("  ", " ");
        }

		// replace single spaces in tag filter with commas
        if(tagFilter != null) tagFilter = tagFilter.replace(" ", ",");

		getActionbar().setTitle(getWidgetConfig().getYouTube().getTitle());
		
		getVideos();
	}

	@Override
    public String getCurrentWidget() {
	    return "youtube";
	}

	@Override
	protected void onDestroy() {
		imageLoader.stopThread();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Intent intent = new Intent(this, YouTubeDetailsActivity.class);
        // The cast holds because data is only ever set from getListData's ArrayList, directly or
        // via the retained instance.
        ArrayList<HashMap<String, Object>> d = (ArrayList<HashMap<String, Object>>)data;
        HashMap<String, Object> item = d.get(position);
        YouTube.VideoEntry vid = (YouTube.VideoEntry)item.get("object");
        intent.putExtra(YouTubeDetailsActivity.VIDEO_ENTRY_EXTRA, vid);
        startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		MixPanel.breadCrumbUpdate("youtube", "list");
		super.onResume();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the current list to the next instance created after a configuration change; it is
		// null if the fetch has not finished yet.
		return data;
	}
	
	//----------------------------------- HELPER METHODS --------------------------------------
	
	private void populateList() {
		// The key array and view-id array pair up by position: title, thumbnail, duration and
		// date.
		adapter = new YouTubeVideoAdapter(this, data, R.layout.list_item_video,
	             new String[] { "title", "thumb", "duration", "date" },
	             new int[] { R.id.title, R.id.video, R.id.duration, R.id.date },
	             getConfig().getNamespace());
        setListAdapter(adapter);
        getListView().setOnItemClickListener(this);
	}
	
	//------------------------------------- Async TASKS ------------------------------------
	class GetVideosTask extends AsyncTask<Void, Void, YouTube.VideoList> {

		@Override
		protected YouTube.VideoList doInBackground(Void... arg0) {
			// Runs on a background thread, so it only reads the already-normalised userName and
			// tagFilter.
			return YouTube.get().getVideos(userName, tagFilter, 0, 0, YouTubeListActivity.this, false);
		}
		
		@Override
		protected void onPostExecute(YouTube.VideoList result) {
			// A null result and a list with no videos are both shown as a network failure with the
			// empty view; the indicator is hidden in either case.
			if(result != null && result.hasVideos()) {
				data = getListData(result);
				populateList();
			} else {
				UserNotifications.showNoNetworkToast(YouTubeListActivity.this);
				findViewById( android.R.id.empty ).setVisibility( View.VISIBLE );
			}
	        showIndicator(false, false);
		}
	}
}
