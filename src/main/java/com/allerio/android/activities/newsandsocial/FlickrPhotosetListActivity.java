package com.allerio.android.activities.newsandsocial;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioListActivity;
import com.allerio.android.adapters.newsandsocial.FlickrPhotosetAdapter;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.social.Flickr;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.UserNotifications;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Photo set activity class for display all photo set.
 *
 */
public class FlickrPhotosetListActivity extends AlleRioListActivity implements AdapterView.OnItemClickListener {

	// Vars
	private List data;
	private SimpleAdapter adapter;
	private String userId;
	private Flickr.UserInfo userInfo;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the layout
		setContentView(R.layout.generic_list);

		// Hide the 'no data' view for now
		findViewById(android.R.id.empty).setVisibility(View.GONE);

		// Initialize the image loader
		imageLoader = new ImageLoader(this, false, getConfig().getNamespace()+"");

		// Set up the data
		userId = getWidgetConfig().getFlickr().getUser();

		// Set the window title
		getActionbar().setTitle(getWidgetConfig().getFlickr().getTitle());

		// Get the photo sets
		getPhotosets();
	}

	@Override
	protected void onResume() {
		MixPanel.breadCrumbUpdate("flickr", "list");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		imageLoader.stopThread();
		super.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// This lets a rotation reuse the built rows instead of fetching again; it is null if the
		// task has not finished.
		return data;
	}

	/**
	 * Get the photo sets, render from the network,
	 * or restore from a previous instance
	 *
	 */
	private void getPhotosets() {
		Object resoredData = getLastNonConfigurationInstance();
		if(resoredData == null) {
			// Start the slow process in the background
			showIndicator(true, false);
			new GetPhotosetsTask().execute();
		} else {
			// Get values from saved instance
			data = (List) resoredData;
			populateList();
		}
	}

	/**
	 * Once the data has been retrieved from the network, or
	 * restored from last time, display the list
	 */
	private void populateList() {
		adapter = new FlickrPhotosetAdapter(
				this,
				data,
				R.layout.list_item_photoset,
				new String[] {
			        "title",
					"photo",
					"count"
			    },
				new int[] {
					R.id.title,
					R.id.photo,
					R.id.count
			    },
			    getConfig().getNamespace()
		);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(this);
	}

	/**
	 * Get a list object for use in the simple adapter, given the arraylist
	 * of photosets
	 * @return A list of data objects, one for each photoset
	 */
	protected List getListData(ArrayList<Flickr.Photoset> sets) {
		List listData = new ArrayList();
		String fmt = getString(R.string.media_photo_count_format);
		int i = 0;

		// Make an 'all images' photoset
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("id", i);
		item.put("photoset_id", null);
		item.put("title", getString(R.string.media_photos_recent));
		// userInfo is assigned by GetPhotosetsTask, so this method may only run after that task
		// has fetched it. Row 0 is the "recent" entry with a null photoset_id, which makes the
		// photo screen load the user's whole stream.
		item.put("photo", userInfo.getBuddyIconUrl());
		item.put("count", getString(R.string.media_photos_recent_sub));
		listData.add(item);
		i++;

		// Add all the other ones
		for (Flickr.Photoset set : sets) {
			item = new HashMap<String, Object>();
			item.put("id", i );
			item.put("photoset_id", set.getId());
			item.put("title", set.getTitle());
			item.put("photo", set.getPrimaryUrl(Flickr.PhotoSize.THUMBNAIL));
			// The count is passed as a string, so for 12 photos the format receives "12".
			item.put("count", String.format(fmt, "" + set.getPhotoCount()));
			listData.add(item);
			i++;
		}

		return listData;
	}

	/**
	 * Photoset clicked
	 * @param parent
	 * @param v
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent intent = new Intent(this, FlickrGalleryActivity.class);
		
		//  Get the photoset and title
		ArrayList<HashMap<String, Object>> d = (ArrayList<HashMap<String, Object>>)data;
		// position indexes data directly, because data's rows are the adapter's rows in the same
		// order, with the "recent" entry at 0.
		String setId = (String)d.get(position).get("photoset_id");
		String title = (String)d.get(position).get("title");
		
		// This reuses FlickrPhotoActivity's key, so the photoset id reaches the photo screen under
		// the name it reads.
		intent.putExtra(FlickrPhotoActivity.PHOTOSET_ID_EXTRA, setId);
		intent.putExtra("window_title", title);
		startActivity(intent);
	}

	/**
	 * Task to get the data from the network
	 *
	 */
	class GetPhotosetsTask extends AsyncTask<Void, Void, ArrayList<Flickr.Photoset>> {
		@Override
		protected ArrayList<Flickr.Photoset> doInBackground(Void... arg0) {
			Flickr.User user = new Flickr.User(userId);
			userInfo = Flickr.get().getUserInfo(user, FlickrPhotosetListActivity.this, true);
			// userInfo is written on the background thread and read in onPostExecute via
			// getListData. AsyncTask makes doInBackground's writes visible there.
			return Flickr.get().getPhotosets(user, FlickrPhotosetListActivity.this, false);
		}

		@Override
		protected void onPostExecute(ArrayList<Flickr.Photoset> result) {
			// Only a null result counts as failure and shows the empty view. An empty set list
			// still yields the single "recent" row.
			if(result != null) {
				data = getListData(result);
				populateList();
			} else {
				UserNotifications.showNoNetworkToast(FlickrPhotosetListActivity.this);
    			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			}
			showIndicator(false, false);
		}
	}

	@Override
	public String getCurrentWidget() {
		return "flickr";
	}
}
