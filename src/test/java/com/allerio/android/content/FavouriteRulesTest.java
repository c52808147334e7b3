/*
 * Checks the rules that govern favourites: what the My lists do when empty, and what tapping a
 * favourite star does when the event config secures or disables favourites. Each config test
 * changes a copy of the packaged config and applies it with useConfig before home() opens the app.
 * Both config tests use the same speaker details page and its star.
 */
package com.allerio.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ViewFlipper;

import com.allerio.android.R;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.activities.speakers.SpeakerDetailsActivity;
import com.allerio.android.activities.speakers.SpeakerListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FavouriteRulesTest extends ContentTestBase {

	@Test
	public void emptyFavouriteListsSaySoAndClose() throws Exception {
		Activity home = home();
		// Each pair holds a module title and the noun its empty-list toast uses.
		String[][] lists = {{"My Speakers", "Speakers"}, {"My Exhibitors", "Exhibitors"}, {"My Products", "Products"}, {"My Places", "Places"}};
		for (String[] list : lists) {
			Activity mine = openModule(home, list[0]);
			// An empty My list closes itself at once and shows a toast instead of an empty screen.
			assertTrue(list[0], mine.isFinishing());
			assertEquals("You have no " + list[1] + " yet.", toast());
		}
		Activity agenda = openModule(home, "My Agenda");
		assertTrue(agenda.isFinishing());
		// The agenda's message differs from the other lists' wording and has no closing full stop.
		assertEquals("You have no Sessions in your agenda yet", toast());
	}

	/**
	 * Opens the speaker list, taps the row, then taps whichever view the star flipper currently
	 * shows, and returns the details activity.
	 */
	private static SpeakerDetailsActivity tapStarOfDanaLee(Activity home) throws Exception {
		SpeakerListActivity list = openModule(home, "Speakers");
		tapRow(list.getListView(), "Ms Dana Lee");
		SpeakerDetailsActivity details = next();
		ViewFlipper star = details.findViewById(R.id.flipper_title_favourite);
		tap(star.getCurrentView());
		return details;
	}

	@Test
	public void securedFavouritesAskForALogin() throws Exception {
		JSONObject config = packagedConfig();
		config.getJSONObject("setup").put("isSecureFavourites", true);
		useConfig(config);
		Activity home = home();
		SpeakerDetailsActivity dana = tapStarOfDanaLee(home);
		// With isSecureFavourites set, the star tap shows a dialog asking for login instead of
		// saving the favourite.
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Please log in to use favourites.", shadowOf(ask).getMessage().toString());
		tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		// The login screen is started for a result from the details page, not from the
		// application.
		assertEquals(LoginActivity.class.getName(), shadowOf(dana).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void disabledFavouritesSaySoAndStoreNothing() throws Exception {
		JSONObject config = packagedConfig();
		config.getJSONObject("setup").put("isFavouritesEnabled", false);
		useConfig(config);
		Activity home = home();
		tapStarOfDanaLee(home);
		assertEquals("Favourites are not available for this event.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// My Speakers finishing at once shows that the refused star stored nothing.
		assertTrue(openModule(home, "My Speakers").isFinishing());
	}
}
