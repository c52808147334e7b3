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

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import eventserver.EventServer;

public class YouTubeTest extends SocialTestBase {

	/**
	 * The app asks gdata.youtube.com itself (social/YouTube.java): the JVM's HTTP proxy setting sends
	 * that to the stand-in, as -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18093 would.
	 */
	@BeforeClass
	public static void youTubeThroughTheStandIn() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "18093");
	}

	@AfterClass
	public static void noProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void watchTheEventsVideosOfItsTag() throws Exception {
		YouTubeListActivity videos = openModule(home(), "Videos");
		ListView rows = videos.getListView();
		assertTrue(waitFor(() -> rows.getAdapter() != null));
		assertEquals(2, rows.getAdapter().getCount());
		assertTrue(texts(rows), texts(rows).startsWith("Hall 3 workshop tour\n02:05\n"));
		assertTrue(texts(rows), texts(rows).contains("Welcome to Example Expo 2015\n01:35\n"));

		tapItem(rows, row(rows, "Welcome to Example Expo 2015"));
		YouTubeDetailsActivity video = next();
		assertEquals("Welcome to Example Expo 2015", ((TextView) video.findViewById(R.id.article_subject)).getText().toString());
		assertEquals("Rating: 4.5  120 views  Duration: 01:35", ((TextView) video.findViewById(R.id.article_meta)).getText().toString());
		String html = shadowOf((WebView) video.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("A short tour of the show floor &amp; halls."));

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
			assertEquals(null, videos.getListView().getAdapter());
		} finally {
			server = EventServer.start(18093);
		}
	}
}
