/*
 * Checks the My Event module by writing favourites straight into the database, reading the
 * module's list and following the share button to an email screen whose send goes to the test
 * server. The server's recorded emails then show the address and, for each chosen list, the titles
 * of the favourited items.
 */
package com.allerio.android.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.allerio.android.AppTestBase;
import com.allerio.android.R;
import com.allerio.android.activities.infopages.NavigationListActivity;
import com.allerio.android.activities.myprofile.EmailMyEventActivity;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.datastore.DataStoreSingleton;

import org.json.JSONObject;
import org.junit.Test;

public class MyEventTest extends AppTestBase {

	@Test
	public void myEventListsItsModulesAndEmailsTheChosenFavourites() throws Exception {
		AlleRioDatabase db = DataStoreSingleton.getInstance(app()).getDB();
		// Favouriting one exhibitor and one session before the module opens gives both lists an
		// item for the summary.
		db.favorite(app(), "exhibitors", 2001, 4403024, true);
		db.favorite(app(), "sessions", 4001, 4403024, true);
		Activity myEvent = openModule(home(), "My Event");
		assertEquals(NavigationListActivity.class, myEvent.getClass());
		assertTrue(texts(myEvent), texts(myEvent).startsWith("My Event\nMy Agenda\n"));
		assertTrue(texts(myEvent), texts(myEvent).contains("My Exhibitors\n"));

		tap(myEvent.findViewById(R.id.btn_title_share));
		Activity email = next();
		assertEquals(EmailMyEventActivity.class, email.getClass());
		assertTrue(texts(email), texts(email).contains("Email yourself your agenda and favourites.\n"));
		((EditText) email.findViewById(R.id.autoCompleteEmail)).setText("me@example.com");
		tapRow(email, "My Agenda");
		tapRow(email, "My Exhibitors");
		View send = email.findViewById(R.id.btn_send);
		assertEquals(View.VISIBLE, send.getVisibility());
		tap(send);

		// Sending completes after the tap, so the test waits until the server holds exactly one
		// email.
		assertTrue(waitFor(() -> server.emails().size() == 1));
		JSONObject mail = server.emails().get(0);
		assertEquals("me@example.com", mail.getString("to"));
		// Only the two tapped lists appear, each holding the title of its favourite.
		assertEquals("{\"sessions\":[\"Opening keynote\"],\"exhibitors\":[\"Acme Software Ltd\"]}", mail.getJSONObject("lists").toString());
		waitFor(() -> email.isFinishing());
		assertEquals("Your event summary is on its way.", toast());
	}
}
