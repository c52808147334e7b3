/*
 * Opens the speaker list, the page of one speaker and the full-screen photo, and checks the text
 * each shows. A second test stars a speaker while logged in. It waits until the server's
 * favourites include the speaker, finds them in My Speakers, then removes them and checks that
 * both lists are empty again.
 */
package com.allerio.android.content;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ViewFlipper;

import com.allerio.android.R;
import com.allerio.android.activities.products.FullScreenCarousel;
import com.allerio.android.activities.speakers.SpeakerDetailsActivity;
import com.allerio.android.activities.speakers.SpeakerListActivity;

import org.junit.Test;

public class SpeakerTest extends ContentTestBase {

	@Test
	public void speakerListOpensASpeakerWithTheirSessions() throws Exception {
		SpeakerListActivity list = openModule(home(), "Speakers");
		String shown = texts(list.getListView());
		// Each row shows the title and name on one line and the company on the next.
		assertTrue(shown, shown.contains("Mr Erik Berg\nGlobex Hardware GmbH\n"));
		tapRow(list.getListView(), "Ms Dana Lee");
		SpeakerDetailsActivity details = next();
		String page = texts(details);
		assertTrue(page, page.contains("Ms Dana Lee\nAcme Software Ltd\n"));
		// The speaker's sessions are listed with their room, and the talk of a session is listed
		// too.
		assertTrue(page, page.contains("Opening keynote\nRoom: Room 1\n"));
		assertTrue(page, page.contains("Live demo\n"));

		// Tapping the photo opens the full-screen carousel, which repeats the name and company.
		tap(details.findViewById(R.id.photo));
		FullScreenCarousel mugshot = next();
		assertTrue(texts(mugshot), texts(mugshot).contains("Ms Dana Lee\nAcme Software Ltd\n"));
	}

	@Test
	public void aFavouriteSpeakerReachesMySpeakersAndTheServerUntilRemoved() throws Exception {
		Activity home = home();
		logIn(home, "alice@example.com", "alice");
		SpeakerListActivity list = openModule(home, "Speakers");
		tapRow(list.getListView(), "Ms Dana Lee");
		SpeakerDetailsActivity details = next();
		ViewFlipper star = details.findViewById(R.id.flipper_title_favourite);
		tap(star.getCurrentView());
		// 3001 is the speaker's id on the server, and the upload is polled for because it runs off
		// the test thread.
		assertTrue(serverItems("favouritespeakers"), waitFor(() -> serverItems("favouritespeakers").contains("3001")));
		SpeakerListActivity mine = openModule(home, "My Speakers");
		assertTrue(texts(mine.getListView()), texts(mine.getListView()).contains("Dana Lee"));

		tap(star.getCurrentView());
		assertTrue(serverItems("favouritespeakers"), waitFor(() -> !serverItems("favouritespeakers").contains("3001")));
		// With no favourite speaker left, My Speakers finishes at once.
		assertTrue(openModule(home, "My Speakers").isFinishing());
	}
}
