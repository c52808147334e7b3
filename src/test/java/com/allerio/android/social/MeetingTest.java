/*
 * Covers contacting another visitor found through Find People: a plain message, a meeting request,
 * and the checks that stop an incomplete or out-of-range request from being sent. Each test
 * reaches the profile through bob(), which runs a keyword search and taps a row in the results
 * list. The test then fills the composer it opens and reads what reached the test server. signIn
 * runs before each test, so messages leave as visitor 501.
 */
package com.allerio.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.allerio.android.R;
import com.allerio.android.activities.findpeople.FindPeopleFragmentActivity;
import com.allerio.android.activities.findpeople.VisitorDetailsActivity;
import com.allerio.android.activities.networking.MeetingComposeActivity;
import com.allerio.android.activities.networking.MessageComposeActivity;
import com.allerio.android.activities.others.SearchResultsListActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MeetingTest extends SocialTestBase {

	@Before
	public void signIn() {
		signInAsAlice();
	}

	/** Bob's profile, found by Find People as the user finds it. */
	private static VisitorDetailsActivity bob() throws Exception {
		FindPeopleFragmentActivity findPeople = openModule(home(), "Find People");
		searchFormShown(findPeople);
		((EditText) findPeople.findViewById(R.id.search_keyword)).setText("tablet");
		// The section's first child is tapped to run the keyword search.
		tap(((ViewGroup) findPeople.findViewById(R.id.section_searchWithText)).getChildAt(0));
		SearchResultsListActivity search = next();
		ListView people = search.getListView();
		// Results load asynchronously, so the row is tapped only once the adapter is set.
		assertTrue(waitFor(() -> people.getAdapter() != null));
		tapRow(people, "Mr Bob Jones");
		return next();
	}

	@Test
	public void sendAMessageToAVisitor() throws Exception {
		VisitorDetailsActivity bob = bob();
		tap(bob.findViewById(R.id.btn_title_message));
		MessageComposeActivity compose = next();
		// The composer's header names the recipient and then his company, one per line.
		assertTrue(texts(compose), texts(compose).contains("To: Bob Jones\nGlobex Hardware GmbH\n"));
		((EditText) compose.findViewById(R.id.edit_subject)).setText("Tablet demo");
		((EditText) compose.findViewById(R.id.edit_body)).setText("Could I see the tablet on Tuesday?");
		tap(compose.findViewById(R.id.btn_send));
		assertTrue(waitFor(compose::isFinishing));
		JSONObject sent = messageOnServer("Tablet demo");
		// Type 2 marks a plain message; the meeting request below is type 3.
		assertEquals(2, sent.getInt("type"));
		assertEquals(501, sent.getJSONObject("fromVisitor").getLong("id"));
		assertEquals(502, sent.getJSONObject("toVisitor").getLong("id"));
		assertEquals("Could I see the tablet on Tuesday?", sent.getString("body"));
	}

	@Test
	public void requestAMeetingWithAVisitor() throws Exception {
		VisitorDetailsActivity bob = bob();
		tap(bob.findViewById(R.id.btn_title_meeting));
		MeetingComposeActivity compose = next();
		((EditText) compose.findViewById(R.id.edit_subject)).setText("Tablet demo");
		((EditText) compose.findViewById(R.id.edit_body)).setText("Half an hour at your stand?");
		((EditText) compose.findViewById(R.id.edit_location)).setText("Stand B2");
		// Months count from zero, so 5 with day 10 is 10 June, as the asserted meetingTime shows.
		pickDateAndTime(compose, 2015, 5, 10, 14, 30);
		tap(compose.findViewById(R.id.btn_send));
		assertTrue(waitFor(compose::isFinishing));
		assertEquals(app().getString(R.string.meeting_sent), toast());
		JSONObject request = messageOnServer("Tablet demo");
		assertEquals(3, request.getInt("type"));
		assertEquals(502, request.getJSONObject("toVisitor").getLong("id"));
		// 2:30 pm at the event (Europe/London, summer time) is 13:30 UTC.
		assertEquals("2015-06-10T13:30:00Z", request.getString("meetingTime"));
		assertEquals("Stand B2", request.getString("meetingLocation"));
	}

	@Test
	public void aMeetingRequestNeedsItsFieldsAndADayOfTheEvent() throws Exception {
		VisitorDetailsActivity bob = bob();
		tap(bob.findViewById(R.id.btn_title_meeting));
		MeetingComposeActivity compose = next();
		((EditText) compose.findViewById(R.id.edit_subject)).setText("Quick chat");
		((EditText) compose.findViewById(R.id.edit_body)).setText("Half an hour?");
		((EditText) compose.findViewById(R.id.edit_location)).setText("Stand B2");
		tap(compose.findViewById(R.id.btn_send));
		// Without a picked date the send is refused with a toast and the composer stays open.
		assertEquals(app().getString(R.string.meeting_invalid), toast());

		tap(compose.findViewById(R.id.btn_date));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// 12 June lies after the last allowed day, so the dialog rejects it and names the limit in
		// a toast.
		date.updateDate(2015, 5, 12);
		tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(toast(), toast().startsWith("Please pick a date no later than "));
		Dialog again = ShadowDialog.getLatestDialog();
		// A rejected date leaves the picker showing, so the same dialog then takes 8 June, before
		// the first allowed day. 10 June, picked in requestAMeetingWithAVisitor, is accepted.
		assertTrue(again.isShowing());
		((DatePickerDialog) again).updateDate(2015, 5, 8);
		tap(((AlertDialog) again).getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(toast(), toast().startsWith("Please pick a date no earlier than "));
		assertNotNull(compose.findViewById(R.id.btn_send));
		// The test expects no message with this subject on the server, so no refused attempt was
		// sent.
		assertEquals(null, messageOnServer("Quick chat"));
	}
}
