/*
 * Exercises My Inbox and My Agenda as the signed-in visitor: it seeds messages on the shared test
 * server, drives the screens and then reads back what the app posted. requestFromBob stores a
 * pending meeting request. openRequest opens My Inbox, refreshes its inbox tab through inbox and
 * taps the request's row. comment answers the dialog raised by accept, decline and cancel. Results
 * are looked up on the server by subject or meeting name, and in the app's local meetings
 * database. signIn runs before every test, so each starts as visitor 501.
 */
package com.allerio.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.allerio.android.R;
import com.allerio.android.activities.networking.MeetingComposeActivity;
import com.allerio.android.activities.networking.MeetingDetailsActivity;
import com.allerio.android.activities.networking.MessageActivity;
import com.allerio.android.activities.networking.MessageComposeActivity;
import com.allerio.android.activities.networking.MessageListActivity;
import com.allerio.android.activities.networking.MyInboxActivity;
import com.allerio.android.content.PhoneTabHostShadow;
import com.allerio.android.db.datastore.DataStoreSingleton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class InboxTest extends SocialTestBase {

	@Before
	public void signIn() {
		signInAsAlice();
	}

	/** The inbox tab of My Inbox, refreshed from the server as its refresh button does. */
	private static MessageListActivity inbox(MyInboxActivity myInbox, String tab, String shows) throws Exception {
		// tab is the tag of a My Inbox tab; shows is a subject whose row must be present before
		// the wait ends.
		MessageListActivity list = tab(myInbox, tab);
		tap(myInbox.findViewById(R.id.btn_title_refresh));
		// Until the refresh ends: the home screen's own sync may have brought the message already.
		assertTrue(waitFor(() -> myInbox.findViewById(R.id.title_refresh_progress_right).getVisibility() != View.VISIBLE
				&& row(list.getListView(), shows) >= 0));
		return list;
	}

	/** A meeting request from Bob to Alice, on the server. */
	private static void requestFromBob(long id, String subject) throws Exception {
		// Type 3 with a meetingTime, a location and a pending meetingRequestStatus is the message
		// the tests below open with accept, decline and propose buttons.
		server.put("4403024", "messages", new JSONObject().put("id", id).put("liveStatus", 4).put("type", 3).put("subject", subject)
				.put("body", "Shall we meet at my stand?").put("author", "Bob Jones").put("recipient", "Alice Smith")
				.put("fromVisitor", new JSONObject().put("id", 502)).put("toVisitor", new JSONObject().put("id", 501))
				.put("timestamp", "2015-06-08T12:00:00Z").put("noChildren", 0).put("meetingTime", "2015-06-09T13:00:00Z")
				.put("meetingLocation", "Stand B2").put("meetingRequestStatus", "pending"));
	}

	/** The meeting request, opened from the inbox. */
	private static MessageActivity openRequest(String subject) throws Exception {
		MyInboxActivity myInbox = openModule(home(), "My Inbox");
		ListView messages = inbox(myInbox, "tab_inbox", subject).getListView();
		tapRow(messages, subject);
		return next();
	}

	/** Answers the comments dialog of accept, decline or cancel. */
	private static void comment(String text) {
		// Expects the comments dialog to be the latest alert dialog; its comments field takes the
		// text and the positive button submits it.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.comments)).setText(text);
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static JSONObject meeting(String name) throws Exception {
		// Returns the first server meeting whose name matches, or null; optString yields an empty
		// string for a missing name, so nameless meetings never match.
		JSONArray meetings = server.items("4403024", "meetings");
		for (int i = 0; i < meetings.length(); i++) {
			if (meetings.getJSONObject(i).optString("name").equals(name)) {
				return meetings.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void acceptAMeetingRequest() throws Exception {
		requestFromBob(20001, "Tablet demo");
		MessageActivity request = openRequest("Tablet demo");
		// texts joins the screen's texts one per line, so the location must appear as a line of
		// its own.
		assertTrue(texts(request), texts(request).contains("Stand B2\n"));
		tap(request.findViewById(R.id.btn_accept));
		comment("See you there.");
		// Once the accept is sent a second dialog confirms the meeting; the first dialog is still
		// the latest until then, so the wait checks the title too.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& app().getString(R.string.meeting_confirmed_title).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())));
		// Dismissing the confirmation with its negative button finishes the request screen.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(request.isFinishing());

		JSONObject meeting = meeting("Tablet demo");
		// The meeting lists the requester, 502, before the visitor who accepted, 501.
		assertEquals("[{\"id\":502},{\"id\":501}]", meeting.getJSONArray("visitors").toString());
		// The meeting starts at the request's meetingTime, unchanged.
		assertEquals("2015-06-09T13:00:00Z", meeting.getJSONObject("runningTime").getString("from"));
		// The accept comment is posted as the body of a message under the request's subject.
		assertEquals("See you there.", messageOnServer("Tablet demo").getString("body"));
		// Now in the visitor's own meetings (one row per participant).
		Cursor stored = DataStoreSingleton.getInstance(app()).getDB().getMeetings(meeting.getLong("id"));
		assertEquals(2, stored.getCount());
		assertEquals("Tablet demo", stored.getString(stored.getColumnIndexOrThrow("name")));
		stored.close();
	}

	@Test
	public void declineAMeetingRequest() throws Exception {
		requestFromBob(20002, "Lunch meeting");
		MessageActivity request = openRequest("Lunch meeting");
		tap(request.findViewById(R.id.btn_decline));
		comment("Sorry, I am busy then.");
		// The screen finishes only after the reply is sent, so the wait also covers the network
		// call.
		assertTrue(waitFor(request::isFinishing));
		assertEquals(app().getString(R.string.message_sent), toast());
		// The reply's subject is the original prefixed with "Declined: ", and the original
		// request's status changes on the server.
		assertEquals("Sorry, I am busy then.", messageOnServer("Declined: Lunch meeting").getString("body"));
		assertEquals("declined", messageOnServer("Lunch meeting").getString("meetingRequestStatus"));
	}

	@Test
	public void proposeANewTimeForAMeetingRequest() throws Exception {
		requestFromBob(20003, "Coffee chat");
		MessageActivity request = openRequest("Coffee chat");
		tap(request.findViewById(R.id.btn_propose));
		// Propose opens the meeting composer prefilled with the request's subject and location.
		MeetingComposeActivity compose = next();
		assertEquals("Coffee chat", ((EditText) compose.findViewById(R.id.edit_subject)).getText().toString());
		assertEquals("Stand B2", ((EditText) compose.findViewById(R.id.edit_location)).getText().toString());
		((EditText) compose.findViewById(R.id.edit_body)).setText("Could we make it later?");
		// Month 5 is June because months count from zero; 16:00 at the event is checked below as
		// 15:00 UTC, one hour earlier.
		pickDateAndTime(compose, 2015, 5, 9, 16, 0);
		tap(compose.findViewById(R.id.btn_send));
		assertTrue(waitFor(compose::isFinishing));

		JSONObject proposal = messageOnServer("Coffee chat");
		// The proposal is itself a meeting request from 501, tied by parent to the request it
		// answers.
		assertEquals(3, proposal.getInt("type"));
		assertEquals(501, proposal.getJSONObject("fromVisitor").getLong("id"));
		assertEquals(20003, proposal.getJSONObject("parent").getLong("id"));
		assertEquals("2015-06-09T15:00:00Z", proposal.getString("meetingTime"));
		assertEquals("Could we make it later?", proposal.getString("body"));
	}

	/**
	 * PhoneTabHostShadow is installed for this test only.
	 */
	@Test
	@Config(shadows = PhoneTabHostShadow.class)
	public void cancelAMeetingFromMyAgenda() throws Exception {
		Activity home = home();
		// The inbox's refresh brings the visitor's meetings.
		inbox(openModule(home, "My Inbox"), "tab_inbox", "Hello from Globex");
		// The agenda is opened only after the inbox helper's wait has seen the refresh finish.
		TabActivity agenda = openModule(home, "My Agenda");
		Activity day = tab(agenda, "Day 1");
		tap(withText(day, "Coffee at B2"));
		MeetingDetailsActivity meeting = next();
		assertTrue(texts(meeting), texts(meeting).contains("Coffee at B2\n"));
		// Participants are listed one per line, in this order.
		assertTrue(texts(meeting), texts(meeting).contains("Alice Smith\nBob Jones\n"));

		tap(meeting.findViewById(R.id.btn_cancel));
		comment("Something came up.");
		assertTrue(waitFor(meeting::isFinishing));
		assertEquals(app().getString(R.string.meeting_cancel_success), toast());
		// Cancelling removes the meeting from the server and posts the comment under "Cancelled: "
		// plus the meeting's name. The local rows for meeting 11001 must also be gone.
		assertEquals(null, meeting("Coffee at B2"));
		assertEquals("Something came up.", messageOnServer("Cancelled: Coffee at B2").getString("body"));
		Cursor stored = DataStoreSingleton.getInstance(app()).getDB().getMeetings(11001L);
		assertEquals(0, stored.getCount());
		stored.close();
	}

	@Test
	public void theTabsShowAlertsMessagesToTheVisitorAndThoseItSent() throws Exception {
		// A plain type 2 message sent by 501 to 502, so it belongs in the sent tab only.
		server.put("4403024", "messages", new JSONObject().put("id", 20004).put("liveStatus", 4).put("type", 2).put("subject", "Stand party")
				.put("body", "Drinks at six?").put("author", "Alice Smith").put("recipient", "Bob Jones").put("fromVisitor", new JSONObject().put("id", 501))
				.put("toVisitor", new JSONObject().put("id", 502)).put("timestamp", "2015-06-08T13:00:00Z").put("noChildren", 0));
		MyInboxActivity myInbox = openModule(home(), "My Inbox");
		String inbox = texts(inbox(myInbox, "tab_inbox", "Hello from Globex").getListView());
		// Neither the visitor's own message nor the welcome alert belongs in the inbox tab.
		assertTrue(inbox, !inbox.contains("Stand party") && !inbox.contains("Welcome to Example Expo 2015"));

		ListView sent = ((MessageListActivity) tab(myInbox, "tab_sent")).getListView();
		int party = row(sent, "Stand party");
		// getView builds the row afresh at the found index; in the sent tab the line after the
		// subject is the recipient. row gives a negative index when nothing matches, which the
		// next check relies on.
		assertTrue(texts(sent), texts(sent.getAdapter().getView(party, null, sent)).startsWith("Stand party\nBob Jones\n"));
		assertTrue(texts(sent), row(sent, "Hello from Globex") < 0);

		String alerts = texts(((MessageListActivity) tab(myInbox, "tab_alerts")).getListView());
		// The alerts tab starts with the welcome message and leaves out messages between visitors.
		assertTrue(alerts, alerts.startsWith("Welcome to Example Expo 2015\nExpo team\n") && !alerts.contains("Hello from Globex"));
	}

	@Test
	public void readAMessageAndReplyToIt() throws Exception {
		MyInboxActivity myInbox = openModule(home(), "My Inbox");
		ListView messages = inbox(myInbox, "tab_inbox", "Hello from Globex").getListView();
		int hello = row(messages, "Hello from Globex");
		// In the inbox tab the line after the subject is the author.
		assertTrue(texts(messages), texts(messages.getAdapter().getView(hello, null, messages)).startsWith("Hello from Globex\nBob Jones\n"));

		tapRow(messages, hello);
		MessageActivity message = next();
		assertTrue(texts(message), texts(message).contains("Hello from Globex\n"));
		assertTrue(texts(message), texts(message).contains("Bob Jones\n"));
		assertTrue(texts(message), texts(message).contains("Come and see our tablets at B2.\n"));

		tap(withText(message, message.getString(R.string.message_reply)));
		MessageComposeActivity reply = next();
		// A reply's subject gets "Re: " in front.
		assertEquals("Re: Hello from Globex", ((EditText) reply.findViewById(R.id.edit_subject)).getText().toString());
		((EditText) reply.findViewById(R.id.edit_body)).setText("See you at B2 at ten.");
		tap(reply.findViewById(R.id.btn_send));
		assertTrue(waitFor(() -> reply.isFinishing()));
		JSONObject sent = messageOnServer("Re: Hello from Globex");
		assertEquals("See you at B2 at ten.", sent.getString("body"));
		// The reply goes back to the author, 502, with the original message, 10002, as its parent.
		assertEquals(502, sent.getJSONObject("toVisitor").getLong("id"));
		assertEquals(10002, sent.getJSONObject("parent").getLong("id"));
		assertEquals(app().getString(R.string.message_sent), toast());
	}
}
