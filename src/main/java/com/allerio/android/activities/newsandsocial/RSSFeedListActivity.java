/*
 * Lists the items of one RSS feed with an optional header made from the feed's description and
 * thumbnail. onCreate reads the extras for the feed URL, widget mode, action bar hiding and a
 * default thumbnail, restores the header strings from saved state and picks a density-based
 * default thumbnail. It then calls getFeed. getFeed either reuses the list kept across a
 * configuration change or starts AsyncGetFeedTask. That task parses the feed in the background,
 * turns it into row maps through getListData and calls populateUi, which builds the header and the
 * RssAdapter. While loading, the busy indicator is shown on this action bar, or on the parent
 * activity's when the action bar is hidden.
 */
package com.allerio.android.activities.newsandsocial;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioListActivity;
import com.allerio.android.adapters.newsandsocial.RssAdapter;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.social.rss.RssChannel;
import com.allerio.android.social.rss.RssFeedParser;
import com.allerio.android.social.rss.RssItem;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.string.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RSSFeedListActivity extends AlleRioListActivity implements
        AdapterView.OnItemClickListener, NewsBlogActivity.SubActivityRefreshable {
    
	/**
	 * Keys of the intent extras read in onCreate.
	 */
	public final static String FEED_URL_EXTRA = "feed_url";
	public final static String HIDE_ACTIONBAR_EXTRA = "hide_actionbar";
	public final static String IS_RSSFEED_WIDGET_EXTRA = "extra_rssfeed_widget";
	public final static String FEED_DEFAULT_THUMB_EXTRA = "extra_default_thumb";

	private SimpleAdapter adapter;
	private boolean hideActionBar = false;
	/**
	 * Density-dependent default thumbnail from the app artwork config, used as the last fallback
	 * in decideThumbnailToUse.
	 */
	private String thumbUrl;

	private String mFeedDescription;
	private String mFeedThumbUrl;
	private String mFeedLink;
	private ImageView mIvFeedThumb;
	private TextView mTvFeedDescription;
	private View mViewHeader;
	/**
	 * Each row map holds id, title, thumb, date and object; the adapter binds the first three to
	 * views, and object carries the RssItem used on click.
	 */
	private ArrayList<HashMap<String, Object>> mRssFeedItemList;
	private ImageLoader mImageLoader;
	private NewsBlogActivity parentActivity;
	private String mFeedDefaultThumb;
	private String mFeedUrl;
	private boolean mIsRssFeedWidget = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list_with_detailed_header);

		// The empty view starts hidden so that "no items" does not flash during loading;
		// onPostExecute shows it when no feed is returned.
		findViewById(android.R.id.empty).setVisibility(View.GONE);

		mTvFeedDescription = (TextView) findViewById(R.id.list_description);
		mIvFeedThumb = (ImageView) findViewById(R.id.list_thumbnail);
		mViewHeader = findViewById(R.id.list_header);

		mImageLoader = new ImageLoader(getApplicationContext(), getConfig()
				.getNamespace() + "");

		// Only the header strings come from saved state; the item list comes back through the
		// retained instance in getFeed.
		if (savedInstanceState != null) {
			mFeedDescription = savedInstanceState.getString("feed_desc");
			mFeedThumbUrl = savedInstanceState.getString("feed_thumb");
			mFeedLink = savedInstanceState.getString("feed_link");
		}

		try {
			// A parent of another type makes the cast throw, which is caught so parentActivity
			// ends up null; having no parent also leaves it null.
			parentActivity = (NewsBlogActivity) getParent();
		} catch (Exception e) {
			parentActivity = null;
		}
		
		float scale = getResources().getDisplayMetrics().density;
		// For example, a density of 1.5 selects the high-dpi default thumbnail and 1.0 selects the
		// normal one.
		boolean isHighDpi = scale > 1.0f ? true : false;

		thumbUrl = getConfig().getArtwork().getDefaultNewsThumbnailUrl(isHighDpi);
		
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		mIsRssFeedWidget = b.getBoolean(IS_RSSFEED_WIDGET_EXTRA, false);
		mFeedUrl = b.getString(FEED_URL_EXTRA);
		// When this is true, busy indicator updates go to parentActivity instead of this action
		// bar.
		hideActionBar = b.getBoolean(HIDE_ACTIONBAR_EXTRA, false);
		mFeedDefaultThumb = b.getString(FEED_DEFAULT_THUMB_EXTRA);
		
		if (hideActionBar) {
			View actionBar = findViewById(R.id.action_bar);
			actionBar.setVisibility( View.GONE );
		} else {
			// Set custom title bar for EG app
			getActionbar().setTitle( getString(R.string.news_tab_title) );
			getActionbar().displayRefresh(true);
		}

		// The first load passes true as the parser's forceCache argument; both refresh paths pass
		// false.
		getFeed(true);
	}

	@Override
	protected void onDestroy() {
		// Stops the loader's worker thread with the activity.
		mImageLoader.stopThread();
		super.onDestroy();
	}

	public void onHeaderClick(View v) {
		if (shouldOpenFeedUrl()) {
			Intent intent = IntentFactory.getViewIntent(this, mFeedLink, null);
			startActivityCarefully(this, intent);
		}
	}
	
	/**
	 * Decides whether the Feed link may be opened: it must not be empty and
	 * must not look like a link to the raw feed.
	 * 
	 * @return true if it should be opened
	 */
	private boolean shouldOpenFeedUrl() {
		boolean shouldOpen = false;
		if (StringUtils.has(mFeedLink)) {
			// Any one of these four markers blocks opening; a link containing "rss=1" logs a
			// warning and the method returns false.
			if (mFeedLink.contains("rssgenerator") || mFeedLink.contains("rss=1") || mFeedLink.contains("rss=true") || mFeedLink.contains("-feed.yospace")) {
				Log.w("MitaTia", "^ RSS: Will not open Feed link as it will redirect to the raw feed");
			} else {
				shouldOpen = true;
			}
		}
		return shouldOpen;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The position indexes mRssFeedItemList, which is the same list the adapter was built
		// from.
		RssItem item = (RssItem) mRssFeedItemList.get(position).get("object");

		String thumburl = null;
		View view = v.findViewById(R.id.photo);
		if (view != null) {
			// The photo view's tag is used as the thumbnail for the details screen only when it is
			// a String; otherwise null is passed.
			Object tag = ((ImageView) view).getTag();
			if (tag != null && tag instanceof String) {
				thumburl = (String) tag;
			}
		}

		Intent intent = IntentFactory.getOpenIntent(this, item, thumburl);
		startActivityCarefully(this, intent);
	}

	public void onRefreshClick(View v) {
		if (NetworkDownloader.isConnected(this)) {
			// Show busy wheels
			getActionbar().displayRightIndicator( true );
			// Refreshes pass false to the parser, unlike the initial load; onPostExecute hides the
			// indicator again.
			new AsyncGetFeedTask().execute(false);
		} else {
			UserNotifications.showNoNetworkToast(this);
		}
	}

	/**
	 * Save the data maintained by this Activity during orientation changes.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returned to getFeed through getLastNonConfigurationInstance after a rotation, so the
		// feed is not fetched again.
		return mRssFeedItemList;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved separately because the retained object carries only the row list, not the header
		// fields.
		outState.putSerializable("feed_desc", mFeedDescription);
		outState.putSerializable("feed_thumb", mFeedThumbUrl);
		outState.putSerializable("feed_link", mFeedLink);
	}

	class AsyncGetFeedTask extends AsyncTask<Boolean, Void, RssChannel> {

		@Override
		protected RssChannel doInBackground(Boolean... params) {
			// Runs off the UI thread; params[0] is the forceCache flag passed to execute.
			return RssFeedParser.get().getFeed(mFeedUrl,
					RSSFeedListActivity.this, params[0]);
		}

		@Override
		protected void onPostExecute(RssChannel result) {
			// On a null result the existing list is left as it is, the no-network toast appears
			// only when offline, and the empty view is shown.
			if (result != null) {
				mRssFeedItemList = getListData(result);
				populateUi();
			} else {
				if (!NetworkDownloader.isConnected(RSSFeedListActivity.this)) {
					UserNotifications.showNoNetworkToast(RSSFeedListActivity.this);
				}

				// Show no Items screen, with message
				findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
			}
			
			// hide busy wheels
			if (hideActionBar) {
				parentActivity.showIndicator(false);
			} else {
				getActionbar().displayRightIndicator( false );
			}
		}
	}

	private void getFeed(boolean forceCache) {
		// Non-null only when the activity was recreated after a configuration change.
		Object restoredData = getLastNonConfigurationInstance();
		if (restoredData == null) {
			// Show busy wheels
			if (hideActionBar) {
				parentActivity.showIndicator(true);
			} else {
				getActionbar().displayRightIndicator( true );
			}

			new AsyncGetFeedTask().execute(forceCache);
		} else {
			// The cast matches what onRetainNonConfigurationInstance returned.
			mRssFeedItemList = (ArrayList<HashMap<String, Object>>) restoredData;
			populateUi();
		}
	}

	private void populateUi() {
		// Before creating the adapter, set the description on the header for the list.
		String feedThumb = getFeedThumbnail();
		
		if (mIsRssFeedWidget) {
			// The header is managed only in widget mode, and only when the description has text
			// after stripping HTML and trimming; "<p> </p>" hides it.
			if (StringUtils.has(mFeedDescription) && Html.fromHtml(mFeedDescription).toString().trim().length() > 0) {
				mTvFeedDescription.setText(Html.fromHtml(mFeedDescription));
	
				if (StringUtils.has(feedThumb)) {
					mIvFeedThumb.setTag(feedThumb);
					mImageLoader.displayImage(feedThumb, mIvFeedThumb);
				} else {
					mIvFeedThumb.setVisibility(View.GONE);
				}
	
				mViewHeader.setVisibility(View.VISIBLE);
			} else {
				mViewHeader.setVisibility(View.GONE);
			}
		}
		
		// The key and view arrays pair by position: title goes to R.id.title, date to R.id.date
		// and thumb to R.id.photo.
		adapter = new RssAdapter(this, mRssFeedItemList,
				R.layout.list_item_rss, new String[] { "title", "date", "thumb" },
				new int[] { R.id.title, R.id.date, R.id.photo }, mIsRssFeedWidget, getConfig().getNamespace());
		setListAdapter(adapter);
  
		getListView().setOnItemClickListener(this);
	} 

	private String getFeedThumbnail() {
		String thumb = null;
		// The feed's own thumbnail wins; the default thumbnail from the extras is used only in
		// widget mode.
		if (mFeedThumbUrl != null && mFeedThumbUrl.length() > 0) {
			thumb = mFeedThumbUrl;
		} else if (mIsRssFeedWidget && mFeedDefaultThumb != null && mFeedDefaultThumb.length() > 0) {
			thumb = mFeedDefaultThumb; 
		}
		return thumb;
	}

	@Override
	public void refresh() {
		if (NetworkDownloader.isConnected(this)) {
			parentActivity.showIndicator(true);
			MixPanel.action("refreshed");
			new AsyncGetFeedTask().execute(false);
		} else {
			UserNotifications.showNoNetworkToast(this);
		}
	}

	protected ArrayList<HashMap<String, Object>> getListData(RssChannel feed) {
		ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

		if (feed != null) {
			// Besides building rows, this sets the header fields used by populateUi and
			// onSaveInstanceState; a null feed clears them.
			mFeedThumbUrl = feed.getThumbnail();
			mFeedDescription = feed.getDescription();
			mFeedLink = feed.getLink();
			// A null or empty description falls back to the feed title.
			if ((mFeedDescription == null) || (mFeedDescription.length() == 0)) {
				mFeedDescription = feed.getTitle();
			}

			for (int i = 0; i < feed.getCount(); i++) {
				RssItem rss = feed.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();

				// id is the item's index in the feed.
				map.put("id", i);
				map.put("title", rss.getTitle());
				map.put("thumb", decideThumbnailToUse(feed.getThumbnail(), rss.getThumbnailUrl())); 
				map.put("date", rss.getPubDate()); 
				map.put("object", rss);

				listData.add(map);
			}
		} else {
			mFeedThumbUrl = null;
			mFeedDescription = null;
			mFeedLink = null;
		}
		return listData;
	}

	/**
	 * Tries the item thumbnail, then the feed thumbnail, then the default from the extras, then
	 * the app default (outside widget mode only), and otherwise returns null; for example, a blank
	 * item thumb and a feed thumb " a.png " return "a.png".
	 */
	private String decideThumbnailToUse(String feedThumb, String itemThumb) {
		// Prefer Item thumb if valid...
		if (itemThumb != null && itemThumb.trim().length() > 0) {
			return itemThumb.trim();
		}

		// Failing that use Feed Thumb if valid...
		if (feedThumb != null && feedThumb.trim().length() > 0) {
			return feedThumb.trim();
		}

		// Failing that use Feed Default Thumb if valid...
		if (mFeedDefaultThumb != null && mFeedDefaultThumb.trim().length() > 0) {
			return mFeedDefaultThumb.trim();
		}
		
		// Failing that use Default EG Thumb if valid (and not using the RSS Feed Widget for this Feed)...
		if (!mIsRssFeedWidget && thumbUrl != null && thumbUrl.trim().length() > 0) {
			return thumbUrl.trim();
		}

		return null;
	}
	
	@Override
	public String getCurrentWidget() {
		// The widget name depends on the mode: "rssfeed" in widget mode, otherwise "news".
		return mIsRssFeedWidget ? "rssfeed" : "news";
	}
}
