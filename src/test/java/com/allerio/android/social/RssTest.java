/*
 * Drives the news screens through their UI. Each test opens a feed module from home, switches to a
 * tab, waits for the list adapter, and checks the row count and row text. It then taps an item and
 * checks the details screen's title text and the HTML loaded into its web view. The second test
 * follows a video item to its media screen, where tapping the picture must start a view intent for
 * the video file with its MIME type.
 */
package com.allerio.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.allerio.android.R;
import com.allerio.android.activities.newsandsocial.NewsBlogActivity;
import com.allerio.android.activities.newsandsocial.RSSDetailsActivity;
import com.allerio.android.activities.newsandsocial.RSSFeedListActivity;
import com.allerio.android.activities.newsandsocial.RssMediaContentDetailsActivity;

import org.junit.Test;

public class RssTest extends SocialTestBase {

	/**
	 * Reads the HTML that the screen last passed to loadDataWithBaseURL on its web_content view,
	 * through the Robolectric shadow, because the web view itself renders nothing to inspect.
	 */
	private static String html(android.app.Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void readTheIndustryFeedAndAnItem() throws Exception {
		NewsBlogActivity feeds = openModule(home(), "Industry Feed");
		RSSFeedListActivity list = tab(feeds, "Industry news");
		ListView rows = list.getListView();
		// The adapter appears only once the feed has loaded, so the count is read after the wait.
		// The wait's result is asserted, so a feed that never loads fails here instead of throwing
		// on a null adapter.
		assertTrue(waitFor(() -> rows.getAdapter() != null));
		assertEquals(2, rows.getAdapter().getCount());
		assertTrue(texts(list), texts(list).startsWith("Industry news from Example Expo 2015\nTablets take over the show floor\n"));

		tapRow(rows, "Event apps go offline-first");
		RSSDetailsActivity item = next();
		assertTrue(texts(item), texts(item).startsWith("Event apps go offline-first\n"));
		assertTrue(html(item), html(item).contains("Event apps go offline-first: a short post."));
	}

	/**
	 * An item carrying video must open the media details screen rather than the plain details
	 * screen, and playback must leave the app.
	 */
	@Test
	public void aNewsFeedItemWithAVideoOpensTheMediaScreenThenThePlayer() throws Exception {
		NewsBlogActivity news = openModule(home(), "News");
		RSSFeedListActivity list = tab(news, "Organiser blog");
		ListView rows = list.getListView();
		assertTrue(waitFor(() -> rows.getAdapter() != null));
		assertEquals(3, rows.getAdapter().getCount());

		tapRow(rows, "The opening keynote again");
		RssMediaContentDetailsActivity media = next();
		assertTrue(texts(media), texts(media).startsWith("The opening keynote again\n"));
		assertTrue(html(media), html(media).contains("Watch the <b>opening keynote</b> again."));
		// The overlay on the picture must be visible before the tap below.
		assertEquals(View.VISIBLE, media.findViewById(R.id.photoOverlay).getVisibility());

		// The tap goes to the picture's parent view, not to the picture itself.
		tap((View) media.findViewById(R.id.photo).getParent());
		// The player is not checked in the app; the test reads the next activity started on the
		// application and checks the view action, the file URL and the video/mp4 type.
		Intent play = shadowOf(app()).getNextStartedActivity();
		assertNotNull(play);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://127.0.0.1:18093/files/keynote.mp4", play.getDataString());
		assertEquals("video/mp4", play.getType());
	}
}
