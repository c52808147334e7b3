/*
 * Builds a tabbed news screen in which each tab hosts its own list activity, launched through an
 * intent. An extra flag picks the source: the RSS-feed widget config, giving one RSS list tab per
 * feed that has a URL, or the news config, where each feed becomes either an RSS list tab or an
 * article-group tab checked against the local database. Tab switches are reported to MixPanel. The
 * action-bar refresh button forwards to whichever tab activity is current.
 */
package com.allerio.android.activities.newsandsocial;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioTabActivity;
import com.allerio.android.container.Param;
import com.allerio.android.db.DbHelper;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.widgets.NewsConfig;
import com.allerio.android.db.config.widgets.RssFeedConfig;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.string.StringUtils;

import java.util.ArrayList;

/**
 * Directory for NEWS and BLOGS
 *
 */
public class NewsBlogActivity extends AlleRioTabActivity {

	/**
	 * Interface we can use to determine whether the tab allows
	 * for action bar refresh
	 *
	 */
	public interface SubActivityRefreshable {
		/**
		 * onRefreshClick casts the current tab's activity to this type before calling it.
		 */
		void refresh();
	}

	// Extras
	public static final String EXTRA_IS_RSSFEED_WIDGET = "extra_rssfeed_widget";

	// Vars
	private AlleRioDatabase db;
	/**
	 * Reused for each article-group feed in turn; every cursor is closed before the next query
	 * replaces it.
	 */
	private Cursor feedsCursor;
	/**
	 * Stays false when the intent carries no extras, so the news-config branch is the default.
	 */
	private boolean mIsRssFeedWidget;
	private ArrayList<NewsConfig.NewsFeed> mNewsFeeds;
	private ArrayList<RssFeedConfig.RssFeed> mRssFeeds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the layout
		setContentView(R.layout.generic_tabs_top_scrollable);

		// Title
		getActionbar().setTitle(getWidgetConfig().getNews().getTitle());

		// Show the refresh button
		getActionbar().displayRefresh(true);

		// Get the inputs
		Bundle myBundle = getIntent().getExtras();
		if (myBundle != null) {

			// Show the advert on this screen, if not disabled
			mIsRssFeedWidget = myBundle.getBoolean(EXTRA_IS_RSSFEED_WIDGET, false);
			// Adverts are shown by default and are skipped only when the caller passes hide_advert
			// as true.
			if (!myBundle.getBoolean("hide_advert", false))
				showAdvert();
		}
		db = getDataStore(this).getDB();

		TabHost tabHost = getTabHost();

		// RSS feed widget: one tab per RSS feed
		if (mIsRssFeedWidget) {

			// Fill the news tabs
			mRssFeeds = getWidgetConfig().getRssFeed().getFeeds();
			
			for (RssFeedConfig.RssFeed feed : mRssFeeds)
			{
				Log.d("MitaTia", "^ NEWS: Loading RSS feed '" + feed.getName() + "'");
				// Feeds with a null or empty URL get no tab, and the title is set on each pass, so
				// the last feed with a URL ends up as the action-bar title.
				if (feed.getUrl() != null && feed.getUrl().length() > 0) {
					
					// Set the title
					getActionbar().setTitle(feed.getName());
	
					Intent intent = new Intent(this, RSSFeedListActivity.class);
					Bundle b = new Bundle();
					// The feed-specific keys are written after the inherited extras, so they
					// replace any inherited value under the same key.
					b = addInheritedExtras(b);
					b.putString("feed_url", feed.getUrl());
					b.putString("extra_default_thumb", feed.getThumbnail());
					b.putBoolean("hide_actionbar", true);
					b.putBoolean(EXTRA_IS_RSSFEED_WIDGET, true);
					intent.putExtras(b);
	
					// The feed name is the tab id, which onTabChanged reports as the filter name.
					// A lone tab later has its tab strip hidden.
					tabHost.addTab(tabHost.newTabSpec(feed.getName()).setIndicator(buildTopScrollableNarrowIndicator(feed.getName())).setContent(intent));
				}
			}

			// If a single tab, make it go away
			if(tabHost.getTabWidget().getChildCount() == 1)
				tabHost.getTabWidget().setVisibility(View.GONE);

		} else {

			// Fill the news tabs
			mNewsFeeds = getWidgetConfig().getNews().getFeeds();
			for (NewsConfig.NewsFeed feed : mNewsFeeds) {

				Log.d("MitaTia", "^ NEWS: Loading NEWS feed '" + feed.getName() + "'");
				// Non-RSS feeds refer to an article group stored in the local database.
				if(feed.isRss()) {

					// Add an RSS (atom/xml) feed
					if(StringUtils.has(feed.getRssUrl())) {
						Intent intent = new Intent(this, RSSFeedListActivity.class);
						Bundle b = new Bundle();
						b = addInheritedExtras(b);
						b.putString("feed_url", feed.getRssUrl());
						b.putBoolean("hide_actionbar", true);
						intent.putExtras(b);
	
						tabHost.addTab(tabHost.newTabSpec(feed.getName()).setIndicator(buildTopScrollableNarrowIndicator(feed.getName())).setContent(intent));
					}

				} else {

					// Add the unique feed
					feedsCursor = db.getArticlesGroup(feed.getArticleGroupName());
					// An empty cursor means the group has no local record, so no tab is added for
					// it.
					if (feedsCursor.getCount() > 0) {

						// Groups flagged as dashboard-featured-only stay off this screen.
						if (!DbHelper.getBooleanFromDb(feedsCursor, "isDashboardFeaturedOnly")) {
							Intent intent = new Intent(this, ArticleListActivity.class);
							Bundle b = new Bundle();
							b = addInheritedExtras(b);
							b.putString("article_group", feed.getArticleGroupName());
							// The article list is told to hide its own advert.
							b.putBoolean("hide_advert", true);
							intent.putExtras(b);

							tabHost.addTab(tabHost.newTabSpec(feed.getName()).setIndicator(buildTopScrollableNarrowIndicator(feed.getName())).setContent(intent));
						}
					}
					// Closed whether or not a tab was added.
					feedsCursor.close();

				}
			}
		}

		// Track tab changes
        getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            @Override
            public void onTabChanged(String tabId)
            {
                MixPanel.action(
                	"filter",
                	new Param("name", tabId),
					new Param("type", "segment")
                );
            }
        });
	}
	
	@Override
	protected void onResume() {
		MixPanel.breadCrumbUpdate("news", "list");		
		super.onResume();
	}

	/**
	 * Refresh the current activity, whichever it happens to be
	 * @param v
	 */
	public void onRefreshClick(View v) {
		// Without a connection the tab is left as is and only a no-network toast appears.
		if(NetworkDownloader.isConnected(this)) {
			SubActivityRefreshable activity = (SubActivityRefreshable) getCurrentActivity();
			try {
				activity.refresh();
			} catch(Exception e) {
				// Refresh failures are only logged; the user sees nothing.
				Log.e("MitaTia", "^ NEWS: Error refreshing: " + e.getMessage());
			}
		} else {
			UserNotifications.showNoNetworkToast(this);
		}
	}

	/**
	 * Show or hide the progress indicator
	 */
	public void showIndicator(boolean show) {
		getActionbar().displayRightIndicator(show);
	}
	
	@Override
	public String getCurrentWidget() {
		return "news";
	}
}
