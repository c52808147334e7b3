/*
 * Builds the tabbed news screen, with one feed list page per configured feed. onCreate sets the
 * layout and the action bar title and refresh button. It then reads the extras, which give the RSS
 * widget flag and whether to show an advert, opens the database and calls buildTabs. buildTabs
 * takes its feeds from either the RSS feed config or the news config, depending on that flag. It
 * adds an RssListFragment for each usable feed and binds the adapter to the pager and the tab
 * indicator. A refresh click is forwarded to the visible page's fragment only when the network is
 * connected.
 */
package com.allerio.android.activities.newsandsocial;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioFragmentActivity;
import com.allerio.android.adapters.base.FragmentAdapter;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.widgets.NewsConfig;
import com.allerio.android.db.config.widgets.RssFeedConfig;
import com.allerio.android.fragments.interfaces.Refreshable;
import com.allerio.android.fragments.newsandsocial.RssListFragment;
import com.allerio.android.net.Network;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class NewsBlogActivityFragments extends AlleRioFragmentActivity {
	
	/**
	 * Extra read in onCreate; when it is absent, or there are no extras at all, mIsRssFeedWidget
	 * stays false and the tabs come from the news config.
	 */
	public static final String EXTRA_IS_RSSFEED_WIDGET = "extra_rssfeed_widget";
	
	private ViewPager mViewPager;
	private TabPageIndicator mIndicator;
	private FragmentAdapter mFragmentAdapter;
	
	private AlleRioDatabase db;
    Cursor feedsCursor;
	
	private boolean mIsRssFeedWidget;
	private ArrayList<RssFeedConfig.RssFeed> mRssFeeds;
	private ArrayList<NewsConfig.NewsFeed> mNewsFeeds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.generic_viewpagerindicator);

        // Set custom title bar for EG app
    	getActionbar().setTitle(getWidgetConfig().getNews().getTitle());
    	getActionbar().displayRefresh(true);
		
    	Bundle myBundle = getIntent().getExtras();
		if (myBundle != null) {
			// Must be set before buildTabs runs, because buildTabs uses it to choose the feed
			// source.
			mIsRssFeedWidget = myBundle.getBoolean(EXTRA_IS_RSSFEED_WIDGET, false);
			// The advert is shown unless the extras ask to hide it; with no extras at all,
			// showAdvert is never called.
			if (!myBundle.getBoolean("hide_advert", false)) {
				showAdvert();
			}
			
		}
		
		db = getDataStore(this).getDB();
        
        buildTabs();
	}
	
	private void buildTabs() {
		// Setup View pager and tab indicators
		mFragmentAdapter = new FragmentAdapter(this, getSupportFragmentManager());
		mViewPager = getViewPager();
		mIndicator = getTabPageIndicator();
		
		// News or RSS Feed widget?
		if (mIsRssFeedWidget) {
			mRssFeeds = getWidgetConfig().getRssFeed().getFeeds();
			for (RssFeedConfig.RssFeed feed : mRssFeeds) {
				Log.d("MitaTia", "^ NEWS: Loading RSS feed '" + feed.getName() + "'");
				// Feeds with a null or empty URL get no tab, so the tab count can be lower than
				// the config list; three feeds with one empty URL give two tabs.
				if (feed.getUrl() != null && feed.getUrl().length() > 0) {
					Fragment fragment = new RssListFragment(feed.getUrl(), mIsRssFeedWidget);
					mFragmentAdapter.add(fragment, feed.getName());
				}
			}
		} else {
			mNewsFeeds = getWidgetConfig().getNews().getFeeds();
			for (NewsConfig.NewsFeed feed : mNewsFeeds) {
				Log.d("MitaTia", "^ NEWS: Loading NEWS feed '" + feed.getName() + "'");
				// Only news feeds flagged as RSS become tabs; all other feed types are skipped.
				if (feed.isRss()) {
					Fragment fragment = new RssListFragment(feed.getRssUrl(), mIsRssFeedWidget);
					mFragmentAdapter.add(fragment, feed.getName());
				}
			}
		}
		
		// The adapter is set before the indicator is bound, because the indicator reads its tabs
		// from the pager's adapter.
		mViewPager.setAdapter(mFragmentAdapter);
		mIndicator.setViewPager(getViewPager()); // bind the tabs to the ViewPager
		
		// hide the tab indicator when the adapter asks for it
		if (mFragmentAdapter.shouldHideIndicator())
			mIndicator.setVisibility(View.GONE);
	}
	
	@Override
    protected void onResume() {
		MixPanel.breadCrumbUpdate("news", "list");
        super.onResume(); 
    }
	
	public void onRefreshClick(View v) {
		if (Network.isConnected(this)) {
			// The fragment is looked up by the pager's current index, so only the visible page
			// refreshes; fragments that are not Refreshable ignore the click.
			Fragment f = mFragmentAdapter.getItem(mViewPager.getCurrentItem());
			if (f != null && f instanceof Refreshable) {
				((Refreshable) f).refresh();
			}
		} else {
			UserNotifications.showNoNetworkToast(this);
		}
	}
	
	public interface SubActivityRefreshable {
		public void refresh();
	}
	
	public void showIndicator(boolean show) {
		// Toggles the busy indicator on the right of the action bar.
		getActionbar().displayRightIndicator(show);
	}

	@Override
	public String getCurrentWidget() {
		// Always reports "news", whichever feed source the tabs were built from.
		return "news";
	}
	
}
