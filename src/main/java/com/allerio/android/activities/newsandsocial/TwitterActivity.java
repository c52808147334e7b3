/*
 * Hosts the Twitter screen as a row of top tabs, each a TwitterListActivity set up through extras.
 * An "everything" tab (MODE_BOTH) is added when both a user and unofficial includes are
 * configured. An official user-timeline tab is added when a user is set, and an unofficial search
 * tab when includes are set. Tab switches are reported to MixPanel, and the refresh button reloads
 * the tab currently shown. The child lists call showIndicator to toggle the action bar's right
 * indicator while they load.
 */
package com.allerio.android.activities.newsandsocial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioTabActivity;
import com.allerio.android.container.Param;
import com.allerio.android.db.config.widgets.TwitterConfig;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;

public class TwitterActivity extends AlleRioTabActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_tabs_top);
        getActionbar().setTitle(getWidgetConfig().getTwitter().getTitle());
        getActionbar().displayRefresh(true);

        final Bundle myBundle = getIntent().getExtras();

        // The advert is shown only when extras exist and hide_advert is not true. A launch with no
        // extras shows no advert.
        if (myBundle != null && !myBundle.getBoolean("hide_advert", false)) {
            showAdvert();
        }


        final TabHost tabHost = getTabHost();
        final TwitterConfig twitterConfig = getWidgetConfig().getTwitter();

        if (twitterConfig.getUser() != null && twitterConfig.getUnofficialIncludes() != null) {
            final Intent everythingIntent = new Intent(this, TwitterListActivity.class);
            final Bundle b = new Bundle();
            // MODE_BOTH reads the user timeline from PARAM_EXTRA and the search query from
            // PARAM_EXTRA_2.
            b.putInt(TwitterListActivity.MODE_EXTRA, TwitterListActivity.MODE_BOTH);
            b.putString(TwitterListActivity.PARAM_EXTRA_2,
                    twitterConfig.getUnnoficialSearchQuery());
            b.putString(TwitterListActivity.PARAM_EXTRA, twitterConfig.getUser());
            everythingIntent.putExtras(b);

            tabHost.addTab(tabHost.newTabSpec("tab_everything")
                    .setIndicator(
                            buildTopNarrowIndicator(getString(R.string.twitter_everything)))
                    .setContent(everythingIntent));
        }

        // Tabs are added in the order everything, official, unofficial. With all three configured,
        // the everything tab comes first.
        if (twitterConfig.getUser() != null) {
            final Intent intent = new Intent(this, TwitterListActivity.class);
            final Bundle b = new Bundle();
            b.putInt(TwitterListActivity.MODE_EXTRA, TwitterListActivity.MODE_USER);
            b.putString(TwitterListActivity.PARAM_EXTRA, twitterConfig.getUser());
            intent.putExtras(b);

            tabHost.addTab(tabHost.newTabSpec("tab_official")
                    .setIndicator(
                            buildTopNarrowIndicator(getString(R.string.twitter_official)))
                    .setContent(intent));
        }

        if (twitterConfig.getUnofficialIncludes() != null) {
            final Intent unofficialIntent = new Intent(this, TwitterListActivity.class);
            final Bundle b = new Bundle();
            b.putInt(TwitterListActivity.MODE_EXTRA, TwitterListActivity.MODE_SEARCH);
            // In MODE_SEARCH the query goes in PARAM_EXTRA, because this tab has no user
            // parameter.
            b.putString(TwitterListActivity.PARAM_EXTRA,
                    twitterConfig.getUnnoficialSearchQuery());
            unofficialIntent.putExtras(b);

            tabHost.addTab(tabHost.newTabSpec("tab_unofficial")
                    .setIndicator(
                            buildTopNarrowIndicator(getString(R.string.twitter_unofficial)))
                    .setContent(unofficialIntent));
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(final String tabId) {
                // The tab tag, for example "tab_official", is sent as the filter name.
                MixPanel.action("filter", new Param("name", tabId), new Param("type", "tab"));
            }
        });
    }

    @Override
    protected void onResume() {
        // The breadcrumb is updated before super.onResume runs.
        MixPanel.breadCrumbUpdate("twitter", "list");
        super.onResume();
    }

    /**
     * Refreshes only when connected; otherwise it shows the no-network toast. The cast holds
     * because every tab added here hosts a TwitterListActivity. Any exception from the refresh is
     * logged and is not shown to the user.
     */
    public void onRefreshClick(final View v) {
        if (NetworkDownloader.isConnected(this)) {
            final TwitterListActivity activity = (TwitterListActivity) this.getCurrentActivity();
            try {
                activity.refreshTweets();
            } catch (final Exception e) {
                Log.e("MitaTia", "^ TWITTER: Error refreshing: " + e.getMessage());
            }
        } else {
            UserNotifications.showNoNetworkToast(this);
        }
    }

    /**
     * Called by child list activities through getParent to show or hide the action bar's right
     * indicator.
     */
    public void showIndicator(final boolean show) {
        getActionbar().displayRightIndicator(show);
    }

    @Override
    public String getCurrentWidget() {
        return "twitter";
    }


}
