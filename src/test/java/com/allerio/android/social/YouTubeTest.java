/*
 * Covers the Videos module, which lists the videos of the event's tag. With the server up, two
 * rows show each title above its duration. The details screen shows the subject, a meta line with
 * rating, views and duration, and an HTML description, and tapping the picture's parent starts the
 * watch intent. With the server stopped, the list gets no adapter and its empty view becomes
 * visible, and the server is restarted in a finally block.
 */
package com.allerio.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.newsandsocial.YouTubeDetailsActivity;
import com.allerio.android.activities.newsandsocial.YouTubeListActivity;

import org.junit.Test;

// The app asks its hard-coded gdata.youtube.com (social/YouTube.java): pom.xml's surefire argLine (-Dhttp.proxyHost, -Dhttp.proxyPort) routes that to the stand-in.
public class YouTubeTest extends SocialTestBase {

	@Test
	public void watchTheEventsVideosOfItsTag() throws Exception {
		YouTubeListActivity videos = openModule(home(), "Videos");
		ListView rows = videos.getListView();
		assertTrue(waitFor(() -> rows.getAdapter() != null));
		assertEquals(2, rows.getAdapter().getCount());
		// Each row puts the title above its duration in mm:ss form, so 02:05 is 125 seconds.
		assertTrue(texts(rows), texts(rows).startsWith("Hall 3 workshop tour\n02:05\n"));
		assertTrue(texts(rows), texts(rows).contains("Welcome to Example Expo 2015\n01:35\n"));

		tapRow(rows, "Welcome to Example Expo 2015");
		YouTubeDetailsActivity video = next();
		assertEquals("Welcome to Example Expo 2015", ((TextView) video.findViewById(R.id.article_subject)).getText().toString());
		// The meta line puts the rating, the view count and the duration, in that order, in one
		// text with fixed labels.
		assertEquals("Rating: 4.5  120 views  Duration: 01:35", ((TextView) video.findViewById(R.id.article_meta)).getText().toString());
		String html = shadowOf((WebView) video.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data;
		// The description's ampersand reaches the web view escaped, so the check looks for the
		// escaped form.
		assertTrue(html, html.contains("A short tour of the show floor &amp; halls."));

		// The tap goes to the picture's parent view, and the result is read as the next activity
		// started on the application.
		tap((View) video.findViewById(R.id.photo).getParent());
		Intent watch = shadowOf(app()).getNextStartedActivity();
		assertEquals("http://www.youtube.com/watch?v=yt0001&feature=youtube_gdata", watch.getDataString());
	}

	@Test
	public void withoutTheServiceTheVideosScreenShowsItsEmptyView() throws Exception {
		server.stop();
		try {
			YouTubeListActivity videos = openModule(home(), "Videos");
			View empty = videos.findViewById(android.R.id.empty);
			assertTrue(waitFor(() -> empty.getVisibility() == View.VISIBLE));
			// The empty view shows while the list still has no adapter, so a failed fetch never
			// sets one.
			assertEquals(null, videos.getListView().getAdapter());
		} finally {
			startServer();
		}
	}
}
