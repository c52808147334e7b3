/*
 * Lists articles from the local database, optionally limited to one article group, and draws the
 * first row as a larger featured item. A refresh, requested through the SubActivityRefreshable
 * interface, downloads deletions and articles changed since latestArticleTime. It then requeries
 * the cursor and takes that time again from the first row's modifiedDate. A local broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, starts a live-data sync when a
 * server check finishes and no sync is running. The hosting activity must be a NewsBlogActivity,
 * because refresh and GetArticlesTask cast getParent() to it.
 */
package com.allerio.android.activities.newsandsocial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.activities.base.AlleRioListActivity;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.services.LiveSyncService;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.help.ImageUrlResizeUtils;
import com.allerio.android.utils.help.ScheduleUtils;
import com.allerio.android.utils.help.UIUtils;
import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.string.StringUtils;

public class ArticleListActivity extends AlleRioListActivity implements AdapterView.OnItemClickListener, NewsBlogActivity.SubActivityRefreshable{

	private AlleRioDatabase db;
	private Cursor articleCursor;
	/**
	 * Null when the list was empty at creation; the download then receives null as its time.
	 */
	private String latestArticleTime;
	private ArticleAdapter adapter;
	/**
	 * One downloader is shared by every GetArticlesTask this activity starts.
	 */
	private NetworkDownloader net;
	public static final String ARTICLE_GROUP_EXTRA = "article_group";
	/**
	 * Null when the extra is absent, which selects articles of every group.
	 */
	private String articleGroup;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list);
        getActionbar().setTitle(getString(R.string.news_blog_title));
        getActionbar().displayRefresh(true);
        net = new NetworkDownloader(this);
        
        Bundle b = this.getIntent().getExtras();
        if(b != null){
	        // check for an article group parameter
	        articleGroup = b.getString(ARTICLE_GROUP_EXTRA);
        }

        // hide the action bar for this activity
        View actionBar = this.findViewById(R.id.action_bar);
    	actionBar.setVisibility(View.GONE);        
        db = getDataStore(this).getDB();
        // get the data
        if(articleGroup == null){
        	articleCursor = db.getArticles(null, null, false);
        } else {
        	articleCursor = db.getArticles(null, articleGroup, false);
        }
        // Taken from the row the cursor is on, reformatted with jsonFormat. With no rows it stays
        // null.
        if(articleCursor.getCount() > 0){        	
            latestArticleTime = ScheduleUtils.doFormat(ScheduleUtils.jsonFormat, articleCursor.getString(articleCursor.getColumnIndexOrThrow("modifiedDate")));
        }
        
        this.populateUI();
        
        // Adverts show unless the extra hide_advert is true, including when there are no extras at
        // all.
        boolean hideAdvert = b != null && b.getBoolean("hide_advert", false);
        if(!hideAdvert){
        	showAdvert();
    	}
        

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.allerio.android.LIVE_SYNC_COMPLETED");
        intentFilter.addAction("com.allerio.android.BROADCAST_SERVER_CHECK_COMPLETED");
        // lssReceiver is an instance field, so it is already set when onCreate registers it.
        LocalBroadcastManager.getInstance(this).registerReceiver(lssReceiver, intentFilter);
    }
    
    @Override protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onDestroy(){
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(lssReceiver);
    	// adapter is always set by populateUI in onCreate, so stopping its loader here cannot hit
    	// null.
    	close(articleCursor);
    	adapter.imageLoader.stopThread();
    	super.onDestroy();
    } 
    
    // receive message when the live sync service has completed a sync
	private BroadcastReceiver lssReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// A completed live sync is only logged; the list is not requeried here.
			if(intent.getAction().equals("com.allerio.android.LIVE_SYNC_COMPLETED")){
				// live data has been synced
				Log.d("MitaTia", "^ MULTI: Live Sync Completed");
			} else if(intent.getAction().equals("com.allerio.android.BROADCAST_SERVER_CHECK_COMPLETED")){
				//if we're not already updating, sync with server now.
				if( !LiveSyncService.isRunning() && !AlleRioActivity.isDataServiceUpdating() ) {
					// LocalBroadcastManager delivers on the main thread, so this Handler is bound
					// to the main looper.
					AlleRioActivity.syncLiveData(ArticleListActivity.this, new Handler());
				}
			}
			
		}		
	};
    
    private void populateUI() {
    	adapter = new ArticleAdapter(this, articleCursor, this.getConfig().getNamespace());		
		
		setListAdapter(adapter);
		getListView().setOnItemClickListener(this);

	}
    
	@Override
	public void refresh(){
    	// only check for new data if we have a network connection
		// show useful UI error messages if we need a network connection and one doesn't exist
		if(NetworkDownloader.isConnected(this)){
			// Throws ClassCastException unless the host is a NewsBlogActivity; onPostExecute hides
			// the indicator again.
			NewsBlogActivity parent = (NewsBlogActivity)getParent();
	    	parent.showIndicator(true);
	    	
	    	GetArticlesTask getArticlesTask = new GetArticlesTask();
	    	getArticlesTask.execute(false);
		} else {
			UserNotifications.showNoNetworkToast(this);
		} 
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = IntentFactory.getEntityDetailsIntent(this, "articles", id, null);
        startActivityCarefully(this, intent);
	}
	
	@Override
	public String getCurrentWidget() {
		return "news";
	}
	
	/**
	 * Custom adapter to display the articles, the first one as a featured item
	 */
	private static class ArticleAdapter extends CursorAdapter
	{
		private LayoutInflater mInflater;
		private Cursor mCursor;
		public ImageLoader imageLoader;
	
		/**
		 * Computed once per adapter and passed to alterArticleUrl for every image URL.
		 */
		private final int mSmallestWidth;
		
		public ArticleAdapter(Activity activity, Cursor cursor, long namespace)
		{
			super(activity, cursor);
			mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mCursor = cursor;
			imageLoader = new ImageLoader(activity.getApplicationContext(), ""+ namespace);
			
			mSmallestWidth =  UIUtils.calculateSmallestWidth(activity);
		}
		
		@Override
		protected void finalize() throws Throwable {
			// Backup stop for the loader thread; onDestroy already stops it explicitly.
			imageLoader.stopThread();
			super.finalize();
		}
		
		/**
		 * Inflates the view for each item and fills it from the cursor.
		 * 
		 * We use a different view for the first item, as it's featured.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// getView is fully overridden, so the cursor must be moved here before any column is
			// read.
			mCursor.moveToPosition(position);
			
			int viewID = 0;
			if (position == 0) {
				viewID = R.layout.list_item_article_featured;
			} else {
				viewID = R.layout.list_item_article;
			}
			
			ViewHolder holder = null;
			// A recycled view is reused only when its id equals the layout id chosen for this
			// position. Otherwise a fresh view is inflated and given a new holder.
			if (convertView == null || convertView.getId() != viewID){
				convertView = mInflater.inflate(viewID, null);
	
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.message_subject);
				holder.timestamp = (TextView) convertView.findViewById(R.id.message_timestamp);
				holder.image = (ImageView) convertView.findViewById(R.id.photo);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.title.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("name")));
			String time = mCursor.getString(mCursor.getColumnIndexOrThrow("timestamp"));
			holder.timestamp.setText(ScheduleUtils.doLocalTimeFormat(ScheduleUtils.longDayFormat, time));
			
			// The featured row at position 0 uses mainImage, and every other row uses thumbImage.
			String thumbImage = mCursor.getString(mCursor.getColumnIndexOrThrow((position == 0) ? "mainImage" : "thumbImage"));
			
			// Resetting to the placeholder keeps a recycled view from showing the previous row's
			// image.
			holder.image.setImageResource(R.drawable.image_placeholder);
			
			if (StringUtils.has(thumbImage)) {
				// Only non-empty URLs are rewritten for the device's smallest width.
				thumbImage = ImageUrlResizeUtils.alterArticleUrl(thumbImage, mSmallestWidth);
			}
			
			if (thumbImage != null && thumbImage.length() > 0){
				holder.image.setTag(thumbImage);
				imageLoader.displayImage(thumbImage, holder.image);
			} else {
				// Clearing the tag leaves no stale URL on a recycled view whose new row has no
				// image.
				holder.image.setTag(null);
			}
			return convertView;
		}
		
		@Override
		public void bindView(View v, Context c, Cursor cursor)
		{
			// Must be defined to use base class implementation.
			// Not used because we override all views.
		}
		
		@Override
		public View newView(Context c, Cursor cursor, ViewGroup parent)
		{
			// Must be defined to use base class implementation.
			// Not used because we override all views.
			
			return null;
		}
		
		
		/* Common */
		static class ViewHolder
		{
			/**
			 * Cached child views of one row layout, stored in the row view's tag.
			 */
			TextView timestamp;
			TextView title;
			ImageView image;
		}
		
	}

	// inner class to fetch the articles from the server
	class GetArticlesTask extends AsyncTask<Boolean, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Boolean... params) { 
			Log.i("MitaTia", "starting GetArticlesTask...");

	        // Deletes are requested with a null time, so latestArticleTime does not limit them,
	        // unlike the download below. No transaction wraps these two calls.
	        net.getLiveDeletes("articles", null, db.getWritableDatabase());
            
	        // download all the data
            net.downloadLiveData("articles", null, null, false, latestArticleTime, db.getWritableDatabase());
	            
			// Always true; onPostExecute ignores the value.
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			((NewsBlogActivity)getParent()).showIndicator(false);
			// requery the articles cursor
			requery(articleCursor);			
			// The cursor is moved to the first row explicitly after the requery. With no rows, the
			// previous latestArticleTime is kept.
			if(articleCursor.getCount() > 0){
				articleCursor.moveToFirst();
		        latestArticleTime = ScheduleUtils.doFormat(ScheduleUtils.jsonFormat, articleCursor.getString(articleCursor.getColumnIndexOrThrow("modifiedDate")));
			}
		}
	}

	
}
