/*
 * Shows one list of tweets for a mode taken from intent extras: a user's timeline, a search, or
 * both merged. onCreate first reuses a list retained across a configuration change, then the
 * string cache. It fetches with doFetch only when neither exists and the device is online.
 * doInBackgroundThread loads tweets through twitter4j and stores them as JSON under a key built
 * from the mode and param. updateDisplay sorts the model and binds a TwitterAdapter. A tap opens
 * the tweet's URL, and a long press opens a dialog of reply, retweet, favourite and user actions.
 * The indicator calls cast getParent to TwitterActivity.
 */
package com.allerio.android.activities.newsandsocial;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.R;
import com.allerio.android.adapters.newsandsocial.TwitterAdapter;
import com.allerio.android.container.Param;
import com.allerio.android.net.NetworkDownloader;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.social.NetworkResult;
import com.allerio.android.social.StatusDateUtils;
import com.allerio.android.social.Tweet;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;
import com.markupartist.android.widget.PullToRefreshListView;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

public class TwitterListActivity extends BaseNetworkActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private Twitter twitter = null;
    /**
     * Null means "not loaded yet". It is volatile because it is assigned both in
     * doInBackgroundThread and in UI callbacks such as refreshTweets and onCreate.
     */
    private volatile ArrayList<Tweet> model = null;
    private ListView list = null;
    /**
     * Stays MODE_USER when the activity has no extras.
     */
    private int mode = MODE_USER;

    private static final String CACHE_GROUP = "twitter";

    public static final int MODE_USER = 0;

    public static final int MODE_SEARCH = 1;

    /**
     * Loads the user timeline from param, then runs a search on param2, and merges both into one
     * list.
     */
    public static final int MODE_BOTH = 2;

    public static final String MODE_EXTRA = "mode";

    public static final String PARAM_EXTRA = "param";

    public static final String PARAM_EXTRA_2 = "param2";

    /**
     * Holds the user screen name in MODE_USER and MODE_BOTH, and the search query in MODE_SEARCH.
     * getString gives null when the extra is missing.
     */
    private String param = "";

    /**
     * Used only in MODE_BOTH, as the search query.
     */
    private String param2 = "";

    private ImageLoader imageLoader;

    @Override
    protected NetworkResult doInBackgroundThread(final URL url, final String flag) {

        // A list retained from a configuration change is reused, and success is reported without
        // any network access.
        model = (ArrayList<Tweet>) getLastNonConfigurationInstance();
        NetworkResult result;

        if (model == null) {
            final ArrayList<Tweet> fetched = new ArrayList<Tweet>();
            ArrayList<JSONObject> cached;
            try {
                twitter = ((AlleRioApplication) getApplication()).getTwitter(prefs, false);

                final StatusDateUtils dateUtils = StatusDateUtils.getInstance(this);
                cached = new ArrayList<JSONObject>();

                if (mode == MODE_USER || mode == MODE_BOTH) {
                    // Asks for page 1 with up to 50 statuses of the user in param.
                    final List<twitter4j.Status> tweets = twitter.getUserTimeline(param,
                            new Paging(1, 50));

                    for (final twitter4j.Status status : tweets) {
                        final User userObj = status.getUser();

                        final String dateString = dateUtils.getTimeDiffString(status
                                .getCreatedAt().getTime());

                        final Tweet t = new Tweet(status.getUser().getScreenName(),
                                userObj.getName(), dateString, status.getText(),
                                status.isRetweetedByMe(),
                                userObj.getProfileImageURL().toURI(), status.getId(),
                                status.getCreatedAt().getTime());
                        fetched.add(t);
                        cached.add(t.toJSON());

                    }


                }

                if (mode == MODE_SEARCH || mode == MODE_BOTH) {
                    QueryResult qResult;

                    // MODE_SEARCH searches param. MODE_BOTH searches param2, because param holds
                    // the user name there.
                    if (mode != MODE_BOTH) {
                        qResult = twitter.search(new Query(param));
                    } else {
                        qResult = twitter.search(new Query(param2));
                    }

                    final List<twitter4j.Tweet> tweets = qResult.getTweets();

                    for (final twitter4j.Tweet tweet : tweets) {
                        final String dateString = dateUtils.getTimeDiffString(tweet.getCreatedAt()
                                .getTime());

                        // Search results carry only the sender's handle, so it fills both the
                        // screen name and the display name. The retweeted flag is always false.
                        final Tweet t = new Tweet(tweet.getFromUser(), tweet.getFromUser(),
                                dateString, tweet.getText(), false,
                                new URI(tweet.getProfileImageUrl()), tweet.getId(), tweet
                                        .getCreatedAt().getTime());
                        fetched.add(t);
                        cached.add(t.toJSON());

                    }

                }
                // The cache is written only after every requested part has succeeded. On an
                // exception, model stays null and the old cache entry is kept.
                writeCache(cached);
                model = fetched;
                result = new NetworkResult(true);
            } catch (final TwitterException e) {
                e.printStackTrace();
                result = new NetworkResult(false, getString(R.string.twitter_account_fail));
            } catch (final URISyntaxException e) {
                e.printStackTrace();
                result = new NetworkResult(false, "Twitter fail - " + e.getMessage());
            }

        } else {
            result = new NetworkResult(true);
        }

        return result;

    }

    private String getCacheKey() {
        // The key combines mode and param. For example, mode 1 with param "rio" gives
        // "temp_twitter#1rio". param2 is not part of the key.
        return "temp_twitter#" + mode + param;
    }

    @Override
    public String getCurrentWidget() {
        return "twitter";
    }

    /**
     * Works only while this activity is hosted as a tab of TwitterActivity.
     */
    @Override
    public void hideIndicator() {
        ((TwitterActivity) getParent()).showIndicator(false);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_list_pull_to_refresh);

        final Bundle b = getIntent().getExtras();

        if (b != null) {
            // A missing mode extra reads as 0, which is MODE_USER.
            mode = b.getInt(MODE_EXTRA);
            param = b.getString(PARAM_EXTRA);
            param2 = b.getString(PARAM_EXTRA_2);
        }

        list = (ListView) findViewById(android.R.id.list);
        list.setItemsCanFocus(true);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);

        final View actionBar = findViewById(R.id.action_bar);
        // The layout's own action bar is hidden; refresh and the indicator go through the parent
        // TwitterActivity.
        actionBar.setVisibility(View.GONE);

        // String concatenation turns the namespace into text, so a null namespace becomes "null".
        imageLoader = new ImageLoader(getApplicationContext(), ""+getConfig().getNamespace());

        ((PullToRefreshListView) list).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pulling the list runs the same refresh as the parent's refresh button.
                refreshTweets();
            }
        });

        findViewById(android.R.id.empty).setVisibility(View.GONE);
        // The list loads in the order retained list, then cache, then network. A cached list is
        // shown without contacting the network until the user refreshes.
        model = (ArrayList<Tweet>) getLastNonConfigurationInstance();

        if (model == null) {
            model = readCache();

            if (model != null) {
                updateDisplay(new NetworkResult(true));
            }

            // With no network and no cache, nothing is fetched and the list stays empty.
            if (NetworkDownloader.isConnected(this) && model == null)
            {
                doFetch("1");
            }
        } else {
            updateDisplay(new NetworkResult(true));
        }

    }

    @Override
    public void onDestroy() {
        // Stops the image loader's thread before the activity is destroyed.
        imageLoader.stopThread();
        super.onDestroy();
    }

    @Override
    public void onItemClick(final AdapterView<?> adapter, final View v, final int position,
            final long rowId) {
        MixPanel.action("opened");

        Log.d("MitaTia", "^ TWITTER: OPEN - " + v.getTag());

        // The row's tag holds the adapter's wrapper, and the wrapper supplies the tweet URL that
        // is opened.
        final String uri = ((TwitterAdapter.TimelineEntryWrapper) v.getTag()).getUrlForTweet();
        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(uri));

        startActivityCarefully(this, i);

    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> adapter,final  View v,final  int position, final long rowId) {
        TwitterAdapter.TimelineEntryWrapper wrapper = (TwitterAdapter.TimelineEntryWrapper) v.getTag();

        // The dialog and the intents its buttons start use the parent activity, not this tab's
        // activity.
        Dialog dialog = new Dialog(getParent());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.twitter_swipe_actions);

        // Sets the dialog window to full width before the dialog is shown.
        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;

        ImageButton reply = (ImageButton) dialog.findViewById(R.id.btn_twitter_reply);
        ImageButton retweet = (ImageButton) dialog.findViewById(R.id.btn_twitter_retweet);
        ImageButton favourite = (ImageButton) dialog.findViewById(R.id.btn_twitter_favourite);
        ImageButton user = (ImageButton) dialog.findViewById(R.id.btn_twitter_user);


        // Each of the four buttons opens the wrapper's URL for its action through a view intent.
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MitaTia", "^ TWITTER: REPLY - " + wrapper);
                final Intent i = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(wrapper.getUrlForReply());
                i.setData(uri);
                getParent().startActivity(i);

            }
        });

        retweet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MitaTia", "^ TWITTER: RETWEET - " + wrapper);
                final Intent i = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(wrapper.getUrlForRetweet());
                i.setData(uri);
                getParent().startActivity(i);

            }
        });

        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MitaTia", "^ TWITTER: FAV - " + wrapper);
                final Intent i = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(wrapper.getUrlForFavourite());
                i.setData(uri);
                getParent().startActivity(i);

            }
        });

        user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MitaTia", "^ TWITTER: USER - " + wrapper);
                final Intent i = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(wrapper.getUrlForUser());
                i.setData(uri);
                Log.i("USER", wrapper.getUrlForUser());
                getParent().startActivity(i);
            }
        });



        dialog.show();

        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the current list over a configuration change. onCreate and doInBackgroundThread
        // read it back.
        return model;
    }

    /**
     * Returns null when there is no cache entry or when any entry fails to parse, so a partly
     * parsed list is discarded. An empty JSON array gives an empty non-null list, which counts as
     * loaded and prevents a fetch.
     */
    private ArrayList<Tweet> readCache() {
        ArrayList<Tweet> ret = new ArrayList<Tweet>();
        final String cache = getStringCache().get(CACHE_GROUP, getCacheKey());

        if (cache != null) {
            try {
                final JSONArray a = new JSONArray(cache);

                for (int i = 0; i < a.length(); i++) {
                    final JSONObject o = a.getJSONObject(i);

                    final Tweet t = Tweet.fromJSON(o);

                    ret.add(t);
                }
            } catch (final JSONException e) {
                e.printStackTrace();

                ret = null;
            }
        } else {
            ret = null;
        }

        return ret;
    }

    /**
     * Called from pull-to-refresh and from TwitterActivity's refresh button. An unknown mode logs
     * no event but still fetches.
     */
    public void refreshTweets() {
        switch (mode) {
            case MODE_USER:
                MixPanel.action("refresh", new Param("type", "official"));
                break;
            case MODE_SEARCH:
                MixPanel.action("refresh", new Param("type", "unofficial"));
                break;
            case MODE_BOTH:
                MixPanel.action("refresh", new Param("type", "everything"));
                break;
        }

        // Clearing model marks the list as not loaded before the new fetch starts.
        model = null;
        doFetch("1");

    }

    @Override
    public void showIndicator() {
        ((TwitterActivity) getParent()).showIndicator(true);
    }

    @Override
    protected void updateDisplay(final NetworkResult result) {
        ((PullToRefreshListView) list).onRefreshComplete();

        if (result.isSuccess()) {
            // Sorts the list in place by Tweet's natural ordering, which also orders the merged
            // results of MODE_BOTH.
            Collections.sort(model);
            list.setAdapter(new TwitterAdapter(this, model, getConfig().getNamespace()));
        } else {
            // On failure the message is shown as a toast, and the list keeps its previous adapter.
            UserNotifications.showDefaultToast(getBaseContext(), result.getMessage(), true);
        }
    }

    private void writeCache(final ArrayList<JSONObject> a) {
        // Stores the tweets as one JSON array string under group "twitter" and the mode/param key,
        // which readCache parses back.
        final JSONArray j = new JSONArray(a);
        getStringCache().put(CACHE_GROUP, getCacheKey(), j.toString());
    }
}
