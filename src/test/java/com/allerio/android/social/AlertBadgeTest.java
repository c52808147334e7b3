/*
 * Checks the My Inbox badge on the home grid: it counts one unread alert, and after that alert is
 * opened from the inbox tab the cell shows only its name.
 */
package com.allerio.android.social;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allerio.android.activities.networking.MessageActivity;
import com.allerio.android.activities.networking.MessageListActivity;
import com.allerio.android.activities.networking.MyInboxActivity;

import org.junit.Test;

public class AlertBadgeTest extends SocialTestBase {

	/** Whether the My Inbox cell of the home screen shows this (its badge, then its name) once its badge is counted. */
	private static boolean inboxCellShows(Activity home, String shown) throws Exception {
		AdapterView<?> grid = moduleGrid(home.getWindow().getDecorView(), "My Inbox");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is built afresh from the adapter rather than taken from the screen, and
			// the wait is on that built view.
			View cell = grid.getAdapter().getView(i, null, grid);
			if (texts(cell).endsWith("My Inbox\n")) {
				// The badge is filled in after the cell is built, so its text is polled until it
				// matches.
				return waitFor(() -> texts(cell).equals(shown));
			}
		}
		// If no cell is named My Inbox, the cell counts as not shown.
		return false;
	}

	@Test
	public void theInboxBadgeCountsUnreadAlertsUntilOneIsRead() throws Exception {
		Activity home = home();
		assertTrue(inboxCellShows(home, "1\nMy Inbox\n"));

		MyInboxActivity myInbox = openModule(home, "My Inbox");
		ListView alerts = ((MessageListActivity) tab(myInbox, "tab_inbox")).getListView();
		tapRow(alerts, "Welcome to Example Expo 2015");
		MessageActivity alert = next();
		assertTrue(texts(alert), texts(alert).contains("Welcome to Example Expo 2015\n"));
		assertTrue(texts(alert), texts(alert).contains("Doors open at 9am in Hall 3.\n"));

		assertTrue(inboxCellShows(home, "My Inbox\n"));
	}
}
