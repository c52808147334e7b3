/*
 * Drives the app through switching to another event from the Other Events list and back, using
 * Robolectric activities, shadows and the test server. A switch passes through a reset screen and
 * a wait screen, and runStartedDataInitialise must run the data service by hand before the other
 * event's home appears. The data store's active data instance tells which slot is shown: 0 for the
 * main event, 1 for the other. Other tests cover events that cannot be opened, the list by
 * category, a failed download with the server stopped, and a refresh after the server gains an
 * event.
 */
package com.allerio.android.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.webkit.WebView;

import com.allerio.android.AppTestBase;
import com.allerio.android.R;
import com.allerio.android.StartApp;
import com.allerio.android.activities.dashboard.DashboardGridActivity;
import com.allerio.android.activities.multievent.AppsCategoryListActivity;
import com.allerio.android.activities.multievent.AppsMultiEventResetActivity;
import com.allerio.android.activities.multievent.HolderPageActivity;
import com.allerio.android.activities.multievent.MultiEventSelectorActivity;
import com.allerio.android.activities.multievent.MultiEventTransformErrorActivity;
import com.allerio.android.activities.others.DataUpdateWaitActivity;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.services.DataSyncService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MultiEventTest extends AppTestBase {

	/** Runs, as Android would, the data initialise the app has started last (Robolectric only records started services). */
	private static void runStartedDataInitialise() {
		// Only the last matching intent is kept, because each match in the loop overwrites init.
		Intent init = null;
		// Taking every recorded start empties the queue, so a later call sees only services
		// started after this one; starts that do not match are dropped as well.
		for (Intent service; (service = shadowOf(app()).getNextStartedService()) != null; ) {
			if (DataSyncService.class.getName().equals(service.getComponent().getClassName())
					&& service.getIntExtra(DataSyncService.EXTRA_ACTION, 0) == DataSyncService.ACTION_INIT) {
				init = service;
			}
		}
		// Robolectric does not run started services, so the service is built with the found
		// intent, created and given one start command with no flags and start id 1.
		Robolectric.buildService(DataSyncService.class, init).create().startCommand(0, 1);
	}

	/** From the home screen: Other Events, the Summit, Yes; the app fetches it into the second slot and shows its home. */
	private static Activity switchToTheSummit() throws Exception {
		Activity selector = openModule(home(), "Other Events");
		assertEquals(MultiEventSelectorActivity.class, selector.getClass());
		assertTrue(texts(selector), texts(selector).contains("Example Summit 2015\nOne day of robotics\n"));
		tapRow(selector, "Example Summit 2015");
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Switch to this event?", shadowOf(confirm).getMessage().toString());
		// Only the positive button of the confirmation starts the switch, and the reset and wait
		// screens follow in that order.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Activity reset = next();
		assertEquals(AppsMultiEventResetActivity.class, reset.getClass());
		Activity wait = next();
		assertEquals(DataUpdateWaitActivity.class, wait.getClass());
		// The other event's home comes next only after the started initialise service has been run
		// here.
		runStartedDataInitialise();
		// The switch ends guest mode: the Summit's home asks again, and a guest goes on.
		Activity summit = next();
		StartApp.goOnAsGuest(summit);
		return summit;
	}

	@Test
	public void choosingAnotherEventLoadsItIntoTheSecondSlotAndShowsIt() throws Exception {
		Activity home = switchToTheSummit();
		assertEquals(DashboardGridActivity.class, home.getClass());
		assertEquals(1, DataStoreSingleton.getInstance(app()).getActiveDataInstance());
		assertEquals("Event\nExample Summit 2015\nSpeakers\nExhibitors\nBack to Main Event\n", texts(home));
		assertTrue(texts(openModule(home, "Speakers")).contains("Sam Park"));

		// The Summit's files match their hashes once fetched: a second file check finds nothing to do.
		shadowOf(home).clickMenuItem(R.id.menu_settings);
		// Clicking the settings screen's update_navi preference runs the file check.
		Preference files = ((PreferenceActivity) next()).findPreference("update_navi");
		files.getOnPreferenceClickListener().onPreferenceClick(files);
		files.getOnPreferenceClickListener().onPreferenceClick(files);
		assertEquals("No need to update", toast());

		tap(withText(home, "Event"));
		// The reset activity's start is read from the application's started-activity record rather
		// than created, so the test ends without running it.
		assertEquals(AppsMultiEventResetActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backToTheMainEventRevertsToTheFirstSlotAndReopensTheEventList() throws Exception {
		Activity summit = switchToTheSummit();
		// Back to Main Event opens the reset screen directly, with no confirmation dialog.
		Activity reset = openModule(summit, "Back to Main Event");
		assertEquals(AppsMultiEventResetActivity.class, reset.getClass());
		Activity home = next();
		assertEquals(DashboardGridActivity.class, home.getClass());
		assertEquals(0, DataStoreSingleton.getInstance(app()).getActiveDataInstance());
		assertTrue(texts(home), texts(home).startsWith("Example Expo 2015\nAbout\n"));
		assertEquals(MultiEventSelectorActivity.class, next().getClass());
	}

	@Test
	public void eventsThatAreNotAvailableShowTheirHoldingPageOrTheUnavailableMessage() throws Exception {
		Activity selector = openModule(home(), "Other Events");
		tapRow(selector, "Example Awards 2015");
		Activity holding = next();
		assertEquals(HolderPageActivity.class, holding.getClass());
		WebView page = (WebView) holding.findViewById(R.id.web_content);
		// A holding page is HTML loaded into the web view with a base URL, so the check looks for
		// its heading and text in the loaded data.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Coming soon</h1><p>The awards app opens in October.</p>"));

		tapRow(selector, "Example Forum 2015");
		AlertDialog unavailable = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("This event is not available yet.", shadowOf(unavailable).getMessage().toString());
		// An empty started-activity record shows that the unavailable event's tap opened no screen
		// and left multi-event mode off.
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
		assertFalse(DataStoreSingleton.getInstance(app()).isMultiEventActive());
	}

	@Test
	public void eventsAreListedByCategory() throws Exception {
		Activity selector = openModule(home(), "Other Events");
		// The category rows sit in the view tagged City, so the London row is tapped there rather
		// than in the main list.
		tapRow(selector.getWindow().getDecorView().findViewWithTag("City"), "London");
		Activity london = next();
		assertEquals(AppsCategoryListActivity.class, london.getClass());
		String shown = texts(london);
		// The category list starts with its own title, then shows each event as name, strap line
		// and location.
		assertTrue(shown, shown.startsWith("London\nExample Expo 2015\nTwo days of apps, cloud and devices\nLondon\n"));
		// (?s) lets .* cross newlines, so this only checks that the four events appear in this
		// order.
		assertTrue(shown, shown.matches("(?s).*Expo 2015\n.*Summit 2015\n.*Awards 2015\n.*Forum 2015\n.*"));
	}

	@Test
	public void aFailedDownloadOfTheOtherEventShowsTheErrorAndKeepsTheMainEvent() throws Exception {
		Activity selector = openModule(home(), "Other Events");
		tapRow(selector, "Example Summit 2015");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(AppsMultiEventResetActivity.class, next().getClass());
		assertEquals(DataUpdateWaitActivity.class, next().getClass());
		// Stopping the server makes the initialise service's download fail.
		server.stop();
		try {
			runStartedDataInitialise();
			Activity error = next();
			assertEquals(MultiEventTransformErrorActivity.class, error.getClass());
			assertTrue(texts(error), texts(error).startsWith("We don't seem to be able to download the information"));
			assertEquals(0, DataStoreSingleton.getInstance(app()).getActiveDataInstance());
			assertFalse(DataStoreSingleton.getInstance(app()).isMultiEventActive());

			tap(withText(error, "OK"));
			Activity home = next();
			assertEquals(DashboardGridActivity.class, home.getClass());
			assertTrue(texts(home), texts(home).startsWith("Example Expo 2015\nAbout\n"));
		} finally {
			// The server is restarted in finally so that later tests still have one even when an
			// assertion above fails.
			startServer();
		}
	}

	@Test
	public void refreshFetchesTheEventListAgain() throws Exception {
		Activity selector = openModule(home(), "Other Events");
		// The new event exists only on the server, and the open list does not show it until a
		// refresh.
		server.put("4403024", "apprefs", new JSONObject("{\"id\": 9005, \"name\": \"Example Expo 2016\", \"app\": {\"id\": 4403028},"
				+ " \"eventStartDate\": \"2016-06-07T08:00:00Z\", \"eventEndDate\": \"2016-06-08T17:00:00Z\", \"eventLocation\": \"London\","
				+ " \"strapLine\": \"Next year\", \"isFeatured\": false, \"isAvailable\": true, \"categories\": [{\"name\": \"London\"}]}"));
		assertFalse(texts(selector).contains("Example Expo 2016"));

		tap(selector.findViewById(R.id.btn_title_refresh));
		// The refresh completes after the tap returns, so the test polls for the new name and
		// strap line.
		assertTrue(texts(selector), waitFor(() -> texts(selector).contains("Example Expo 2016\nNext year\n")));
	}
}
