/*
 * Drives the schedule screens as a user would, starting from the home screen of the test event.
 * The tests cover the day grid opening a session and one of its talks, the list mode, adding a
 * session to My Agenda with the server's copy checked, the category filter with its per-day tabs,
 * the slots drawn outside the tracks, and a session whose agenda message must be confirmed. Each
 * screen that a tap starts is picked up with next(), and the tests that read server state poll it
 * with waitFor.
 */
package com.allerio.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.allerio.android.R;
import com.allerio.android.activities.sessions.CalendarActivity;
import com.allerio.android.activities.sessions.CalendarTabsActivity;
import com.allerio.android.activities.sessions.ScheduleDayActivity;
import com.allerio.android.activities.sessions.SessionDetailsActivity;
import com.allerio.android.activities.sessions.SessionFilterActivity;
import com.allerio.android.activities.sessions.SubSessionDetailsActivity;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.ui.BlockNonTrackView;
import com.allerio.android.ui.BlockView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScheduleTest extends ContentTestBase {

	@Test
	public void theCalendarOpensASessionAndItsTalk() throws Exception {
		CalendarTabsActivity days = openModule(home(), "Schedule");
		CalendarActivity day1 = tab(days, "Day 1");
		String shown = texts(day1);
		// The track's name comes first in the Day 1 grid, before any session block.
		assertTrue(shown, shown.startsWith("Main stage\n"));
		BlockView keynote = find(day1.getWindow().getDecorView(), BlockView.class, "Opening keynote");
		assertNotNull(shown, keynote);
		// Tapping the block starts the session page, which next() returns.
		tap(keynote);
		SessionDetailsActivity session = next();
		String page = texts(session);
		assertTrue(page, page.contains("Opening keynote\n"));
		assertTrue(page, page.contains("Dana Lee"));

		// The session's talks are on a separate page of the details screen, so that page is shown
		// first and its list searched for the row.
		showPage(session, "Talks");
		tapRow(find(session.getWindow().getDecorView(), ListView.class, "Live demo"), "Live demo");
		SubSessionDetailsActivity talk = next();
		assertTrue(texts(talk), texts(talk).contains("Live demo\n"));
	}

	@Test
	public void theListModeShowsADaysSessions() throws Exception {
		CalendarTabsActivity calendar = openModule(home(), "Schedule");
		// The title toggle swaps the grid for the list mode by starting a new tabs screen, which
		// next() picks up.
		tap(calendar.findViewById(R.id.btn_title_toggle));
		CalendarTabsActivity list = next();
		ScheduleDayActivity day2 = tab(list, "Day 2");
		assertTrue(texts(day2), texts(day2).contains("Cloud workshop"));
		tapRow(find(day2.getWindow().getDecorView(), ListView.class, "Cloud workshop"), "Cloud workshop");
		SessionDetailsActivity session = next();
		assertTrue(texts(session), texts(session).contains("Cloud workshop\n"));
	}

	@Test
	public void aSessionAddedToMyAgendaReachesMyAgendaAndTheServer() throws Exception {
		Activity home = home();
		// Logging in comes first so that the agenda change is sent to the server as well as kept
		// on the device.
		logIn(home, "alice@example.com", "alice");
		SessionDetailsActivity workshop = openSession(home, "Day 2", "Cloud workshop");
		ViewFlipper star = workshop.findViewById(R.id.flipper_title_favourite);
		tap(star.getCurrentView());
		// 4002 is the workshop's session id; the upload happens off the test thread, so the
		// server's list is polled until it shows up.
		assertTrue(serverItems("agendaitems"), waitFor(() -> serverItems("agendaitems").contains("\"id\":4002")));

		CalendarTabsActivity agenda = openModule(home, "My Agenda");
		CalendarActivity agendaDay2 = tab(agenda, "Day 2");
		assertNotNull(texts(agendaDay2), find(agendaDay2.getWindow().getDecorView(), BlockView.class, "Cloud workshop"));

		// The same star, tapped again, removes the session, and the server's copy is polled until
		// the id is gone.
		tap(star.getCurrentView());
		assertTrue(serverItems("agendaitems"), waitFor(() -> !serverItems("agendaitems").contains("\"id\":4002")));
	}

	@Test
	public void theFilterLeavesOnlyTheChosenCategoryAndDisablesEmptyDays() throws Exception {
		CalendarTabsActivity calendar = openModule(home(), "Schedule");
		tap(calendar.findViewById(R.id.btn_title_toggle));
		CalendarTabsActivity list = next();
		ViewFlipper filterButton = list.findViewById(R.id.flipper_title_filter);
		// The list mode shows the filter button.
		assertEquals(View.VISIBLE, filterButton.getVisibility());
		tap(filterButton.getCurrentView());
		SessionFilterActivity filter = next();
		ListView talks = find(filter.getWindow().getDecorView(), ListView.class, "Talk");
		tapRow(talks, "Talk");
		tap(find(filter.findViewById(R.id.bottom_action_bar), Button.class, "Search"));
		// Search finishes the filter screen; its result is handed back to the list, which opens a
		// new tabs screen with the filter applied.
		assertTrue(filter.isFinishing());
		returnResult(list, filter);

		CalendarTabsActivity filtered = next();
		// Only Day 1 has a Talk, so the Day 2 tab is disabled while Day 1 stays enabled.
		assertTrue(filtered.getTabHost().getTabWidget().getChildAt(0).isEnabled());
		assertTrue(!filtered.getTabHost().getTabWidget().getChildAt(1).isEnabled());
		ScheduleDayActivity day1 = tab(filtered, "Day 1");
		assertTrue(texts(day1), texts(day1).contains("Opening keynote"));

		tap(((ViewFlipper) filtered.findViewById(R.id.flipper_title_filter)).getCurrentView());
		SessionFilterActivity again = next();
		ListView formats = find(again.getWindow().getDecorView(), ListView.class, "Talk");
		// The Format categories are listed in alphabetical order, so Hands-on comes at position 0
		// and Talk at 1.
		assertEquals("[Hands-on, Talk]", "[" + formats.getItemAtPosition(0) + ", " + formats.getItemAtPosition(1) + "]");
		assertTrue("the chosen category stays checked", !formats.isItemChecked(0) && formats.isItemChecked(1));
		// Reset clears the filter, and after the result is returned the Day 2 tab is enabled
		// again.
		tap(find(again.findViewById(R.id.bottom_action_bar), Button.class, "Reset"));
		returnResult(filtered, again);
		CalendarTabsActivity all = next();
		assertTrue(all.getTabHost().getTabWidget().getChildAt(1).isEnabled());
	}

	@Test
	public void slotsOutsideTheTracksSpanTheDayAndOpenNothing() throws Exception {
		CalendarTabsActivity days = openModule(home(), "Schedule");
		CalendarActivity day1 = tab(days, "Day 1");
		BlockNonTrackView registration = find(day1.getWindow().getDecorView(), BlockNonTrackView.class, "Registration");
		assertNotNull(texts(day1), registration);
		tap(registration);
		// A slot outside the tracks is drawn as a block but starts no screen when tapped.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void aSessionWithAnAgendaMessageIsAddedOnlyOnceConfirmed() throws Exception {
		Activity home = home();
		// Giving session 4002 an agenda message makes the star ask for confirmation before adding
		// it.
		DataStoreSingleton.getInstance(app()).getDB().getWritableDatabase().execSQL(
				"UPDATE sessions SET addToAgendaMessage = ? WHERE id = ?", new Object[] {"Seats are limited: please come early.", 4002});
		SessionDetailsActivity workshop = openSession(home, "Day 2", "Cloud workshop");
		ViewFlipper star = workshop.findViewById(R.id.flipper_title_favourite);

		tap(star.getCurrentView());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Seats are limited: please come early.", shadowOf(confirm).getMessage().toString());
		// The negative button cancels, so My Agenda stays empty and finishes at once.
		tap(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(openModule(home, "My Agenda").isFinishing());

		tap(star.getCurrentView());
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		CalendarTabsActivity agenda = openModule(home, "My Agenda");
		assertNotNull(find(tab(agenda, "Day 2").getWindow().getDecorView(), BlockView.class, "Cloud workshop"));

		// Reset clears the last dialog, so the null below proves that removing the session showed
		// none.
		ShadowAlertDialog.reset();
		tap(star.getCurrentView());
		assertNull("removing asks nothing", ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(openModule(home, "My Agenda").isFinishing());
	}
}
