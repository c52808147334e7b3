/*
 * Drives the Photos module against the local test server: the photoset list, a set's gallery grid,
 * one photo and its link out to Flickr, and the empty view shown when the server is down. The
 * helpers photosets and gallery open a screen and block until its adapter is set, because both
 * lists fill asynchronously. Callers can then read counts at once and tap onward, taking each new
 * screen with next().
 */
package com.allerio.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.newsandsocial.FlickrGalleryActivity;
import com.allerio.android.activities.newsandsocial.FlickrPhotoActivity;
import com.allerio.android.activities.newsandsocial.FlickrPhotosetListActivity;

import org.junit.Test;

public class FlickrTest extends SocialTestBase {

	/**
	 * Until the photosets arrive the list's adapter stays null, which is the condition the wait
	 * polls.
	 */
	private static FlickrPhotosetListActivity photosets() throws Exception {
		FlickrPhotosetListActivity sets = openModule(home(), "Photos");
		assertTrue(waitFor(() -> sets.getListView().getAdapter() != null));
		return sets;
	}

	/**
	 * Taps the row with this title, then waits on the gallery grid's adapter for the same reason
	 * as photosets.
	 */
	private static FlickrGalleryActivity gallery(ListView sets, String title) throws Exception {
		tapRow(sets, title);
		FlickrGalleryActivity gallery = next();
		GridView grid = (GridView) gallery.findViewById(R.id.grid_gallery);
		assertTrue(waitFor(() -> grid.getAdapter() != null));
		return gallery;
	}

	@Test
	public void browseAPhotosetAndViewAPhotoOnFlickr() throws Exception {
		FlickrPhotosetListActivity sets = photosets();
		// Each row gives its title and then its subtitle, one per line, so three rows make six
		// lines.
		assertEquals("Recent photos\nThe latest photos\nOpening day\n2 photos\nOn the stands\n1 photos\n", texts(sets.getListView()));

		FlickrGalleryActivity gallery = gallery(sets.getListView(), "Opening day");
		GridView grid = (GridView) gallery.findViewById(R.id.grid_gallery);
		assertEquals(2, grid.getAdapter().getCount());

		// Index 1 is the second of two photos, so the position caption reads one-based as 2/2.
		tapRow(grid, 1);
		FlickrPhotoActivity photo = next();
		TextView caption = (TextView) photo.findViewById(R.id.caption_title);
		assertTrue(waitFor(() -> caption.getText().length() > 0));
		assertEquals("Workshops in Hall 3", caption.getText().toString());
		assertEquals("2/2", ((TextView) photo.findViewById(R.id.caption_position)).getText().toString());

		// The title button starts a view intent for the photo's page; the test checks the intent's
		// data rather than any browser.
		tap(photo.findViewById(R.id.btn_title_view));
		Intent view = shadowOf(app()).getNextStartedActivity();
		assertEquals("http://m.flickr.com/photos/12345678@N00/9002", view.getDataString());
	}

	@Test
	public void recentPhotosAreTheUsersWholeStreamNewestFirst() throws Exception {
		FlickrGalleryActivity gallery = gallery(photosets().getListView(), "Recent photos");
		GridView grid = (GridView) gallery.findViewById(R.id.grid_gallery);
		assertEquals(3, grid.getAdapter().getCount());

		tapRow(grid, 0);
		FlickrPhotoActivity photo = next();
		TextView caption = (TextView) photo.findViewById(R.id.caption_title);
		assertTrue(waitFor(() -> caption.getText().length() > 0));
		assertEquals("Stand B2", caption.getText().toString());
	}

	@Test
	public void withoutTheServiceThePhotosScreenShowsItsEmptyView() throws Exception {
		// server is static and shared by the class, so the finally restarts it even when an
		// assertion fails, keeping later tests working.
		server.stop();
		try {
			FlickrPhotosetListActivity sets = openModule(home(), "Photos");
			View empty = sets.findViewById(android.R.id.empty);
			assertTrue(waitFor(() -> empty.getVisibility() == View.VISIBLE));
			// With no response the adapter is never set and the list shows its empty view instead.
			assertEquals(null, sets.getListView().getAdapter());
		} finally {
			startServer();
		}
	}
}
