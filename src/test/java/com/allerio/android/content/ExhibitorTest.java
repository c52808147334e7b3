/*
 * Drives the exhibitor screens end to end through the home screen's Exhibitors and My Exhibitors
 * modules, checking each step against the packaged event content. Tests reach a details page
 * either by walking the tabs or through openExhibitor, then read texts, tap rows and check the
 * intents each tap starts. Some tests first change the local database or sign in, so those steps
 * must come before the screens that read the data are opened. The messaging test also checks what
 * the server received, and the favourite test checks that nothing reached it.
 */
package com.allerio.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.allerio.android.activities.products.ProductDetailsActivity;
import com.allerio.android.activities.sessions.SessionDetailsActivity;
import com.allerio.android.activities.speakers.SpeakerDetailsActivity;
import com.allerio.android.db.datastore.DataStoreSingleton;
import android.widget.ViewFlipper;

import com.allerio.android.R;
import com.allerio.android.activities.exhibitors.CategoryListActivity;
import com.allerio.android.activities.exhibitors.ExhibitorDetailsActivity;
import com.allerio.android.activities.exhibitors.ExhibitorListActivity;
import com.allerio.android.activities.exhibitors.ExhibitorTabsActivity;
import com.allerio.android.activities.networking.MeetingComposeActivity;
import com.allerio.android.activities.networking.MessageComposeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExhibitorTest extends ContentTestBase {

	@Test
	public void exhibitorsByNameCountrySectorAndFeatured() throws Exception {
		// Each tab is reached through the same tabs activity, so the later tabs are checked
		// against the same opened module.
		ExhibitorTabsActivity tabs = openModule(home(), "Exhibitors");
		ExhibitorListActivity az = tab(tabs, "tab_atoz");
		// The A to Z list fills its adapter later, so reading its rows before this wait could see
		// an empty list.
		waitFor(() -> az.getListView().getAdapter() != null);
		assertTrue(texts(az.getListView()), texts(az.getListView()).contains("Acme Software Ltd"));
		assertTrue(texts(az.getListView()), texts(az.getListView()).contains("Globex Hardware GmbH"));

		CategoryListActivity countries = tab(tabs, "tab_country");
		tapRow(countries.getListView(), "Germany");
		// Tapping a country opens a new list activity, which next() returns.
		ListActivity germany = next();
		// The trailing newline in the expected text makes this check match the whole first row
		// rather than a longer name that starts the same way.
		assertTrue(texts(germany.getListView()), texts(germany.getListView()).startsWith("Globex Hardware GmbH\n"));
		assertTrue(texts(germany.getListView()), !texts(germany.getListView()).contains("Acme"));

		ExhibitorListActivity featured = tab(tabs, "tab_featured");
		waitFor(() -> featured.getListView().getAdapter() != null);
		assertTrue(texts(featured.getListView()), texts(featured.getListView()).contains("Acme Software Ltd") && !texts(featured.getListView()).contains("Globex"));

		CategoryListActivity sector = tab(tabs, "tab_cat_Sector");
		String shown = texts(sector.getListView());
		// Either order of the two sectors is accepted, since the test only needs both at the top
		// of the list.
		assertTrue(shown, shown.startsWith("Software\nHardware\n") || shown.startsWith("Hardware\nSoftware\n"));
		tapRow(sector.getListView(), "Software");
		ListActivity software = next();
		tapRow(software.getListView(), "Acme Software Ltd");
		ExhibitorDetailsActivity acme = next();
		assertTrue(texts(acme), texts(acme).contains("Acme Software Ltd"));
	}

	/**
	 * Opens the A to Z tab, waits for its adapter and taps the named row, returning the details
	 * activity that the tap starts.
	 */
	private static ExhibitorDetailsActivity openExhibitor(Activity home, String name) throws Exception {
		ExhibitorTabsActivity tabs = openModule(home, "Exhibitors");
		ExhibitorListActivity az = tab(tabs, "tab_atoz");
		waitFor(() -> az.getListView().getAdapter() != null);
		tapRow(az.getListView(), name);
		return next();
	}

	/** The intent a tap on the exhibitor's contact row sends. */
	private static Intent tapContact(Activity details, int id) {
		// Robolectric records the started intent rather than launching it, so the next line can
		// read it back.
		tap(details.findViewById(id));
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void contactRowsOpenDialerMailWebAndSocialPages() throws Exception {
		Activity home = home();
		// The row with id 2001 gains social handles before its details page is opened, so the
		// LinkedIn and Facebook rows have values to build their page addresses from.
		DataStoreSingleton.getInstance(app()).getDB().getWritableDatabase().execSQL(
				"UPDATE exhibitors SET contact_linkedIn = ?, contact_facebook = ? WHERE id = ?", new Object[] {"acme-software", "acmesoftware", 2001});
		ExhibitorDetailsActivity acme = openExhibitor(home, "Acme Software Ltd");
		Intent dial = tapContact(acme, R.id.phone);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+44 20 7946 0101", dial.getDataString());
		// The mail intent carries the address in the EXTRA_EMAIL array, not in its data.
		assertEquals("info@acme.example.com", tapContact(acme, R.id.email).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("http://127.0.0.1:18093/www", tapContact(acme, R.id.web).getDataString());
		Intent twitter = tapContact(acme, R.id.twitter);
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals("http://twitter.com/acme", twitter.getDataString());
		assertEquals("http://www.linkedin.com/in/acme-software", tapContact(acme, R.id.linkedin).getDataString());
		assertEquals("http://www.facebook.com/acmesoftware", tapContact(acme, R.id.facebook).getDataString());
	}

	@Test
	public void anExhibitorsPageOffersAMeetingAndSendsAMessageToItsStaff() throws Exception {
		// Sending a message needs a signed-in user, so this must run before the details page is
		// opened.
		signInAsAlice();
		ExhibitorDetailsActivity globex = openExhibitor(home(), "Globex Hardware GmbH");
		tap(globex.findViewById(R.id.btn_title_meeting));
		MeetingComposeActivity meeting = next();
		// The meeting form gets the recipient from the message_to_id extra; 502 is the staff id
		// the test expects, and the default 0 would show that the extra is missing.
		assertEquals(502, meeting.getIntent().getLongExtra("message_to_id", 0));
		tap(globex.findViewById(R.id.btn_title_message));
		MessageComposeActivity message = next();
		((EditText) message.findViewById(R.id.edit_subject)).setText("Tablet prices");
		((EditText) message.findViewById(R.id.edit_body)).setText("What does the Tab 10 cost in bulk?");
		tap(message.findViewById(R.id.btn_send));
		// waitFor returns whether the condition came true, so the compose screen must finish after
		// sending.
		assertTrue(waitFor(message::isFinishing));
		String sent = serverItems("messages");
		// The pattern runs across newlines and needs one JSON object on the server whose subject
		// matches and whose toVisitor id is 502.
		assertTrue(sent, sent.matches("(?s).*\\{[^{]*\"subject\":\"Tablet prices\".*\"toVisitor\":\\{\"id\":502\\}.*"));
	}

	@Test
	public void aFavouriteWithoutLoginStaysOnThePhone() throws Exception {
		Activity home = home();
		ExhibitorDetailsActivity globex = openExhibitor(home, "Globex Hardware GmbH");
		ViewFlipper star = globex.findViewById(R.id.flipper_title_favourite);
		tap(star.getCurrentView());

		ListActivity mine = openModule(home, "My Exhibitors");
		assertEquals("Globex Hardware GmbH", texts(mine.getListView()).split("\n")[0]);
		// The half second gives any background sync time to run before the server is checked for
		// no entry with 2002.
		Thread.sleep(500);
		assertTrue(serverItems("favouriteexhibitors"), !serverItems("favouriteexhibitors").contains("2002"));
	}

	@Test
	public void detailsPagesLeadToTheSessionsSpeakersProductsAndDocumentsTheyList() throws Exception {
		ExhibitorDetailsActivity acme = openExhibitor(home(), "Acme Software Ltd");
		showPage(acme, "Sessions");
		// find picks the list view that shows the given text, since the details page holds several
		// lists.
		tapRow(find(acme.getWindow().getDecorView(), ListView.class, "Opening keynote"), "Opening keynote");
		SessionDetailsActivity keynote = next();
		showPage(keynote, "Speakers");
		tapRow(find(keynote.getWindow().getDecorView(), ListView.class, "Mr Erik Berg"), "Mr Erik Berg");
		SpeakerDetailsActivity erik = next();
		assertTrue(texts(erik), texts(erik).contains("Mr Erik Berg"));

		showPage(acme, "Products");
		tapRow(find(acme.getWindow().getDecorView(), ListView.class, "EventKit"), "EventKit");
		ProductDetailsActivity kit = next();
		assertTrue(texts(kit), texts(kit).contains("EventKit"));

		showPage(acme, "Downloads");
		tapRow(find(acme.getWindow().getDecorView(), ListView.class, "Show guide"), "Show guide");
		// Tapping a document row opens a dialog rather than an activity.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		tap(acme.findViewById(R.id.btn_title_share));
		// The share button starts a chooser, whose EXTRA_INTENT holds the share intent with the
		// text.
		Intent share = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The text must name the exhibitor and end with a blank line and then the exhibitor's page
		// address, built from id 2001.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("Acme Software Ltd")
				&& share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\nhttp://127.0.0.1:18093/www/exhibitors/2001"));
	}
}
