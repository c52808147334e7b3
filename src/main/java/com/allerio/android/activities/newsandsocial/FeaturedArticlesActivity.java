/*
 * Shows the dashboard screen: a grid of featured articles read from the local database, an
 * optional latest-message banner, and a background chosen from config. onCreate opens the article
 * cursor and builds the UI. onResume reloads the newest dashboard message off the main thread. On
 * the top-level screen, when no data sync is running, onResume also starts a live sync whose
 * handler refreshes either the messages or the article cursor. The grid adapter reads rows from
 * that same cursor by position, and onDestroy stops the adapter's image loader thread and closes
 * the cursor.
 */
package com.allerio.android.activities.newsandsocial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.activities.others.SearchResultsListActivity;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.services.LiveSyncService;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.ImageUrlResizeUtils;
import com.allerio.android.utils.help.ProoferUtils;
import com.allerio.android.utils.help.ScheduleUtils;
import com.allerio.android.utils.help.UIUtils;
import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.string.StringUtils;

public class FeaturedArticlesActivity 
	extends AlleRioActivity 
	implements AdapterView.OnItemClickListener {
	
	private GridView mGrid1;
	private AlleRioDatabase db;
	private Cursor articleCursor;
	private View msgContainer;
	private TextView msgSubject;
	private TextView msgBody;
	/**
	 * Id of the message shown in the banner; it stays 0 until UpdateMessageTask finds a row, and
	 * onMessageClick ignores taps while it is 0.
	 */
	long latestMessageId = 0;
	
	@Override
	public String getCurrentWidget() {
		return "news";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_dashboard_featured_articles);
		
		// With no extras, or no "window_title" extra, the action bar shows the search control
		// instead of a custom title.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String title = extras.getString("window_title");
			if (title != null) {
				getActionbar().setTitle(title);
			} else {
				setHomeActionBarTitle();
			}
		} else {
			setHomeActionBarTitle();
		}		
		
		//Now do the main stuff
		this.db = getDataStore(this).getDB();
		// This cursor lives as long as the activity: the adapter reads it directly, the sync
		// handler requeries it, and onDestroy closes it.
		this.articleCursor = db.getArticlesForHome();
		this.msgSubject = (TextView) findViewById(R.id.message_subject);
		this.msgBody = (TextView) findViewById(R.id.message_body);
		this.msgContainer = findViewById(R.id.dashboard_message_container);

		populateUI();
	}
	
	/**
	 * mGrid1 and its FeaturedArticlesAdapter are set in populateUI, which onCreate calls
	 * unconditionally, so the cast here finds that adapter.
	 */
	@Override
	protected void onDestroy() {
		((FeaturedArticlesAdapter) mGrid1.getAdapter()).imageLoader.stopThread();
		close(this.articleCursor);
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The id is the row's "id" column, supplied by the adapter's getItemId.
		Intent intent = IntentFactory.getEntityDetailsIntent(this, "articles", id, null);
		startActivityCarefully(this, intent);
	}
	
	public void onMessageClick(View v) {
		if (latestMessageId > 0) {
			// Display the message details on a different activity.
			Intent intent = IntentFactory.getEntityDetailsIntent(this, "messages", latestMessageId, null);
			startActivityCarefully(this, intent);
		}
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onResume() {
		
		// The message banner is reloaded on every resume, even when no sync is started below.
		new UpdateMessageTask().execute();
		
		//refresh the data only if no refresh is taking place
		if( getActionbar().isHome() && !isDataServiceUpdating() ){ //Home activity
			
			// The handler is created on the main thread, so sync results arrive on the UI thread.
			// arg1 says which data set changed, and the indicator is hidden after any message,
			// including codes the switch does not match.
			Handler updatedHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch( msg.arg1 ){
					case LiveSyncService.MESSAGES_UPDATED : new UpdateMessageTask().execute();
						break;
					// The cursor is requeried in place before notifyDataSetChanged, so the grid
					// reads the new count and rows from the same cursor object.
					case LiveSyncService.ARTICLES_UPDATED: requery(articleCursor);
						((BaseAdapter) mGrid1.getAdapter()).notifyDataSetChanged();
						break;
					}//end switch
					showIndicator(false);
				}
			};
	
			// The indicator stays on until the handler receives a message from the sync.
			showIndicator(true);
			syncLiveData(this, updatedHandler );
		}
        super.onResume();
	}
	
	@Override
	public boolean onSearchRequested() {
		Bundle appDataBundle = new Bundle();
		// The app-data bundle travels with the search request, so the results activity receives
		// TARGET_GLOBAL as its "search_target".
		appDataBundle.putInt("search_target", SearchResultsListActivity.TARGET_GLOBAL);

		startSearch(null, false, appDataBundle, false);
		return true;
	}
		
	
	private void populateUI() {
		
		LinearLayout win = (LinearLayout)findViewById(R.id.dashboard_window);
		ImageView bg = (ImageView)findViewById(R.id.bg_image);
		
		// Live artwork is used when the proofer flag is set or several events are active. In that
		// case the stored dashboard background is skipped in favour of the background colour, and
		// ProoferUtils then loads preview artwork.
		boolean getLiveArtwork = getResources().getBoolean(R.bool.proofer_available) || getDataStore(this).isMultiEventActive();
		
		// Apply the background.
		if (getConfig().getArtwork().hasDashboardBackgroundArtwork() && !getLiveArtwork){
			bg.setImageResource(R.drawable.custom_background);
		} else {
			win.setBackgroundColor(getConfig().getArtwork().getBackgroundColour().getColour());
		}
		
		if (getLiveArtwork){
			ProoferUtils.getProoferPreviewArtwork(this, 
												 getConfig(), 
												 false, 
												 true, 
												 false);	
		}
		
		//Only show message and advert in the Home activity (top level)
		if (!getActionbar().isHome() || !getWidgetConfig().getDashboard().isLatestMessageDisplayed()) {
			// The banner is hidden on screens below the top level and when the dashboard config
			// turns it off; UpdateMessageTask still fills its text views.
			msgContainer.setVisibility(View.GONE);
		}
		
		
		if (getActionbar().isHome()) {
			showAdvert(getWidgetConfig().getDashboard());
		}
		
		// Setup the main block of articles as a gridview
		mGrid1 = (GridView)findViewById(R.id.dashboard_grid_1);
		mGrid1.setAdapter(new FeaturedArticlesAdapter(this, articleCursor, getConfig().getNamespace()));
		mGrid1.setOnItemClickListener(this);

	}
	
	private void setHomeActionBarTitle() {
		getActionbar().displaySearch(true);
	}
	
	/**
	 * Hiding the indicator also hides the refresh control, while showing it leaves the refresh
	 * control as it was.
	 */
	public void showIndicator(boolean show) {
		getActionbar().displayRightIndicator(show);
		if (!show) {
			getActionbar().displayRefresh(show);
		}
	}
	
	/**
	 * Runs the dashboard message query off the main thread and fills the banner in onPostExecute
	 * on the UI thread. An empty result leaves the earlier text and latestMessageId unchanged, and
	 * the cursor is closed either way.
	 */
	class UpdateMessageTask extends AsyncTask<Void, Integer, Cursor> {

		@Override
		protected Cursor doInBackground(Void... params) {
			Log.i("MitaTia", "Querying messages...");
			return db.getMessagesForDashboard();
		}
		
		@Override
		protected void onPostExecute(Cursor result) {
			if (result.getCount() > 0) {
				msgSubject.setText(result.getString(result.getColumnIndexOrThrow("subject")));
				msgBody.setText(result.getString(result.getColumnIndexOrThrow("body")));
				latestMessageId = result.getLong(result.getColumnIndexOrThrow("id"));
			}
			result.close();
		}
		
	}
	
	/**
	 * Binds grid cells by moving the activity's cursor to the requested position before each read,
	 * so the cursor must stay open while the grid is shown. getItem returns null; a row's identity
	 * comes from getItemId via the "id" column.
	 */
	private static class FeaturedArticlesAdapter extends BaseAdapter {
			
		private LayoutInflater mInflater;
		private Cursor mCursor;
		public ImageLoader imageLoader;
		private final int mSmallestWidth;
		
		public FeaturedArticlesAdapter(Activity activity, Cursor cursor, long namespace) {
			this.mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mCursor = cursor;
			this.imageLoader = new ImageLoader(activity.getApplicationContext(), "" + namespace);
			// Screen width figure passed to ImageUrlResizeUtils so that article image URLs are
			// rewritten for this device.
			mSmallestWidth = UIUtils.calculateSmallestWidth(activity);
		}
		
		@Override
		protected void finalize() throws Throwable {
			//Make extra sure that the image loader thread is stopped properly
			imageLoader.stopThread();
			super.finalize();
		}

		public int getCount() {
			return  mCursor.getCount();
		}
		
		public Object getItem(int position) {
			return null;
		}
		
		public long getItemId(int position) {
			mCursor.moveToPosition(position);
			return mCursor.getLong(mCursor.getColumnIndexOrThrow("id"));
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			int layoutId = R.layout.list_item_article_featured;
			
			// A recycled view is reused only when its id matches the layout id; any other view is
			// replaced by a freshly inflated cell with a new holder.
			if ((convertView != null) && (convertView.getId() == layoutId) ) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(layoutId, null);

				// Use a ViewHolder to save time
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.message_subject);
				holder.timestamp = (TextView)convertView.findViewById(R.id.message_timestamp);
				holder.image = (ImageView)convertView.findViewById(R.id.photo);
				convertView.setTag(holder);
			}

			// Update the UI from the cursor
			mCursor.moveToPosition(position);
			holder.title.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("name")));
			
			String timestamp = mCursor.getString(mCursor.getColumnIndexOrThrow("timestamp"));
			holder.timestamp.setText(ScheduleUtils.doLocalTimeFormat(ScheduleUtils.longDayFormat, timestamp));

			
			String thumbnailUrl = mCursor.getString(mCursor.getColumnIndexOrThrow("thumbImage"));
			String mainImageUrl = mCursor.getString(mCursor.getColumnIndexOrThrow("mainImage"));
			
			String imageUrlToUse;
			// mainImage takes priority whenever it has text. For example, an empty mainImage with
			// a thumbImage URL gives the thumbnail URL, which is then rewritten for
			// mSmallestWidth.
			if (StringUtils.has(mainImageUrl)) {
				imageUrlToUse = mainImageUrl;
			} else {
				imageUrlToUse = thumbnailUrl;
			}
			// Resize the image to fit the smallest screen width
			if (StringUtils.has(imageUrlToUse)) {
					imageUrlToUse =  ImageUrlResizeUtils.alterArticleUrl(imageUrlToUse, mSmallestWidth);
			}
			
			// Load the bitmap
			holder.image.setImageResource(R.drawable.image_placeholder);
			if (imageUrlToUse != null && imageUrlToUse.length() > 0) {
				holder.image.setTag(imageUrlToUse);
				imageLoader.displayImage(imageUrlToUse, holder.image);
			}
			
			return convertView;
		}
		
		static class ViewHolder {
			TextView title;
			TextView timestamp;
			ImageView image;
		}
	}

}
