/*
 * Exercises the tweet tabs of the Twitter module. Each test opens the module from home, switches
 * to a tab by its tag, and reads statuses once loaded has seen the list fill. The tests check each
 * tab's statuses in order, the view intents started by a tap and by the long-press actions dialog,
 * and what happens with the server stopped. With no server and no cache, an error toast appears
 * and a later refresh shows the tweets; with a cache, the tweets of the last fetch are shown. The
 * tests that stop the server restart it in a finally block, so later tests find it running.
 */
package com.allerio.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.newsandsocial.TwitterActivity;
import com.allerio.android.activities.newsandsocial.TwitterListActivity;
import com.allerio.android.utils.PersistentStringCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TwitterTest extends SocialTestBase {

	/**
	 * Switches to the tab and waits until its list has an adapter with more than one row; a count
	 * of one still counts as not loaded. The wait's result is asserted, so a tab that never fills
	 * fails the test.
	 */
	private static TwitterListActivity loaded(TwitterActivity twitter, String tab) throws Exception {
		TwitterListActivity list = tab(twitter, tab);
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1));
		return list;
	}

	/** The statuses a list shows, one a line. */
	private static String statuses(ListView rows) {
		StringBuilder shown = new StringBuilder();
		// Starts after the header views, so only tweet rows are read. Each row view is built fresh
		// from the adapter with no recycled view, and its status text is taken; two tweets give
		// two lines, each ending in a newline.
		for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount(); i++) {
			shown.append(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.status)).getText()).append('\n');
		}
		return shown.toString();
	}

	@Test
	public void readTheOfficialTimelineAndOpenATweet() throws Exception {
		TwitterActivity twitter = openModule(home(), "Twitter");
		TwitterListActivity official = loaded(twitter, "tab_official");
		ListView rows = (ListView) official.findViewById(android.R.id.list);
		assertEquals("Example Expo Doors open at 9am tomorrow #expo15\nExample Expo Workshops move to Hall 3 this year\n", statuses(rows));

		// A tap opens the tweet outside the app, so the check is on the started intent's action
		// and status URL, which ends with the tweet's id.
		tapRow(rows, "Example Expo Doors open at 9am tomorrow #expo15");
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.twitter.com/exampleexpo/status/3001", open.getDataString());
	}

	/**
	 * The unofficial tab must leave out the event account's own tweets, while the everything tab
	 * interleaves both sources newest first, as the expected order shows.
	 */
	@Test
	public void unofficialTweetsLeaveOutTheEventsOwnAndEverythingMergesBothNewestFirst() throws Exception {
		TwitterActivity twitter = openModule(home(), "Twitter");
		ListView unofficial = (ListView) loaded(twitter, "tab_unofficial").findViewById(android.R.id.list);
		assertEquals("bob_globex Our rugged tablet is at stand B2 #expo15\nalice_smith Looking forward to #ExampleExpo\n",
				statuses(unofficial));

		ListView everything = (ListView) loaded(twitter, "tab_everything").findViewById(android.R.id.list);
		assertEquals("bob_globex Our rugged tablet is at stand B2 #expo15\nExample Expo Doors open at 9am tomorrow #expo15\n"
				+ "alice_smith Looking forward to #ExampleExpo\nExample Expo Workshops move to Hall 3 this year\n",
				statuses(everything));
	}

	@Test
	public void replyToATweetFromItsLongPressMenu() throws Exception {
		TwitterActivity twitter = openModule(home(), "Twitter");
		ListView rows = (ListView) loaded(twitter, "tab_unofficial").findViewById(android.R.id.list);
		int bob = row(rows, "bob_globex Our rugged tablet is at stand B2 #expo15");
		// Calls the long-press listener directly with a freshly built row view, passing the row's
		// position as both position and id.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(bob, null, rows), bob, bob);
		Dialog actions = ShadowDialog.getLatestDialog();
		// Both buttons are tapped in the same dialog: the reply intent carries the tweet's id and
		// the user intent carries the author's screen name.
		tap(actions.findViewById(R.id.btn_twitter_reply));
		assertEquals("http://www.twitter.com/intent/tweet?in_reply_to=3003", shadowOf(app()).getNextStartedActivity().getDataString());
		tap(actions.findViewById(R.id.btn_twitter_user));
		assertEquals("http://www.twitter.com/intent/user?screen_name=bob_globex", shadowOf(app()).getNextStartedActivity().getDataString());
	}

	@Test
	public void whenTwitterCannotBeReachedTheTabSaysSoAndARefreshLaterShowsTheTweets() throws Exception {
		TwitterActivity twitter = openModule(home(), "Twitter");
		// As on a first start: nothing cached from an earlier fetch (the cache is a singleton that other tests filled).
		PersistentStringCache.getInstance(app()).getFile("twitter", "temp_twitter#" + TwitterListActivity.MODE_USER + "exampleexpo").delete();
		// With the server stopped and the cache file deleted, the first fetch has nothing to fall
		// back on. The finally block restarts the server even when the toast never shows.
		server.stop();
		try {
			tab(twitter, "tab_official");
			assertTrue(waitFor(() -> app().getString(R.string.twitter_account_fail).equals(toast())));
		} finally {
			startServer();
		}
		// Once the server is back, the refresh button fetches again. The list is read from the
		// host's current activity and must reach three rows.
		tap(twitter.findViewById(R.id.btn_title_refresh));
		ListView rows = (ListView) twitter.getCurrentActivity().findViewById(android.R.id.list);
		assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3));
	}

	@Test
	public void aTabShowsTheTweetsOfItsLastFetchUntilTheUserRefreshes() throws Exception {
		// The first visit fills the cache for this tab. A second visit with the server stopped
		// must show the same two statuses and still open a tweet on tap, so the list comes from
		// what was kept.
		loaded(openModule(home(), "Twitter"), "tab_unofficial");
		server.stop();
		try {
			TwitterListActivity again = tab(openModule(home(), "Twitter"), "tab_unofficial");
			ListView rows = (ListView) again.findViewById(android.R.id.list);
			assertEquals("bob_globex Our rugged tablet is at stand B2 #expo15\nalice_smith Looking forward to #ExampleExpo\n", statuses(rows));
			tapRow(rows, "bob_globex Our rugged tablet is at stand B2 #expo15");
			assertEquals("http://www.twitter.com/bob_globex/status/3003", shadowOf(app()).getNextStartedActivity().getDataString());
		} finally {
			startServer();
		}
	}
}
