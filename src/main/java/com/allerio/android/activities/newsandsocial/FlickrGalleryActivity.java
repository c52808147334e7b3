/*
 * Shows a grid of Flickr photo thumbnails, either from the photoset named in the intent or,
 * without one, from the user set in the Flickr widget config. onCreate calls getPhotos, which
 * reuses the list retained across a configuration change or else starts GetPhotoListTask for the
 * first page. populateGrid stores the list so that onRetainNonConfigurationInstance can hand it
 * over again. Tapping a cell opens FlickrPhotoActivity with the position and photoset id, and
 * onDestroy stops the image loader thread.
 */
package com.allerio.android.activities.newsandsocial;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.adapters.newsandsocial.FlickrAdapter;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.social.Flickr;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.UserNotifications;

/**
 * Flickr Gallery
 */
public class FlickrGalleryActivity 
	extends AlleRioActivity
	implements AdapterView.OnItemClickListener {
	
	public static final String PHOTOSET_ID_EXTRA = "photoset_id";
	/**
	 * Page size sent to Flickr; the task is only ever executed with page 1.
	 */
	private static final int PHOTO_COUNT = 100; 
	
	// Activity-scoped so it can be set in handlers and kept between orientation changes.
	private Flickr.PhotoList data;

	private GridView mGrid;
	private FlickrAdapter adapter;
	private ImageLoader imageLoader;
	private String photosetId;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_gallery);

		this.mGrid = (GridView)findViewById(R.id.grid_gallery);
		this.mGrid.setOnItemClickListener(this);
		
		imageLoader = new ImageLoader(this, false, "" + getConfig().getNamespace());
		
		Bundle extras = getIntent().getExtras();
		// The extras are read without a null check, so the starting intent must carry extras.
		this.photosetId = extras.getString(PHOTOSET_ID_EXTRA);
		this.userId = getWidgetConfig().getFlickr().getUser();
		
		getActionbar().setTitle(extras.getString("window_title"));
		getWindow().getAttributes().format = PixelFormat.RGBA_8888;
		
		getPhotos();

	}
	
	@Override
	protected void onResume() {
		MixPanel.breadCrumbUpdate("flickr", "details", photosetId);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		imageLoader.stopThread();
		super.onDestroy();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return this.data;
	}
	
	private void getPhotos() {
		// A non-null value is the list returned by onRetainNonConfigurationInstance before a
		// configuration change, so no network fetch is needed.
		Object resoredData = getLastNonConfigurationInstance();
		if (resoredData == null) {
			getActionbar().displayIndicator(true);
			new GetPhotoListTask().execute(1);
		} else {
			populateGrid((Flickr.PhotoList)resoredData);
		}
	}

	private void populateGrid(Flickr.PhotoList data) {
		
		this.data = data;
		this.adapter = new FlickrAdapter(this.data, this, FlickrAdapter.AdapterType.PICTURES_GRIDVIEW_THUMBS, imageLoader);
		this.mGrid.setAdapter(this.adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		Intent intent = new Intent(this, FlickrPhotoActivity.class);
		intent.putExtra("photo_number", position);
		intent.putExtra(PHOTOSET_ID_EXTRA, this.photosetId);
		startActivity(intent);
	}
	
	@Override
	public String getCurrentWidget() {
		return "flickr";
	}
	
	class GetPhotoListTask extends AsyncTask<Integer, Void, Flickr.PhotoList> {

		@Override
		protected Flickr.PhotoList doInBackground(Integer... params) {
			
			Flickr.PhotoList publicPhotos;
			// A null photoset id falls back to fetching the configured user's public photos.
			if (photosetId != null) {
				publicPhotos = Flickr.get().getPublicPhotos(photosetId, PHOTO_COUNT, params[0], FlickrGalleryActivity.this, false);
			} else {
				 Flickr.User user = new Flickr.User(userId);
				 publicPhotos = Flickr.get().getPublicPhotos(user, PHOTO_COUNT, params[0], FlickrGalleryActivity.this, false);
			}
			
			return publicPhotos;
		}
		
		@Override
		protected void onPostExecute(Flickr.PhotoList result) {
			// A list with photos fills the grid. An empty list shows a no-photos toast when
			// connected, or a no-network toast otherwise. A null result shows nothing. The
			// indicator is cleared in every case.
			if (result != null && result.hasPhotos()) {
				populateGrid(result);
			} else if (result != null && !result.hasPhotos()) {
				if (NetworkDownloader.isConnected(FlickrGalleryActivity.this)) {
					UserNotifications.showLongToast(FlickrGalleryActivity.this, getString(R.string.msg_no_photos), false);
				} else {
					UserNotifications.showNoNetworkToast(FlickrGalleryActivity.this);
				}
			}
			getActionbar().displayIndicator(false);
		}
		
	}

}
