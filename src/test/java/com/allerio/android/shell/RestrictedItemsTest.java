/*
 * Tests that items put in a restricted permission group are refused when opened. restrict writes
 * the group straight into a table row, and each test then reaches that row as a visitor would,
 * through a speaker's sessions or the My Downloads list, and checks the refusal text.
 */
package com.allerio.android.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.allerio.android.AppTestBase;
import com.allerio.android.activities.base.AlleRioDialogActivity;
import com.allerio.android.activities.speakers.SpeakerDetailsActivity;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.datastore.DataStoreSingleton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Items the event's data puts in the "Delegates only" permission group, opened by a visitor who is not logged in. */
public class RestrictedItemsTest extends AppTestBase {

	private static void restrict(String table, long id) {
		AlleRioDatabase db = DataStoreSingleton.getInstance(app()).getDB();
		// The table name is joined into the SQL while the group and the id are bound as arguments;
		// 9501 is the group value that the refusal checks depend on.
		db.getWritableDatabase().execSQL("UPDATE " + table + " SET permissionGroup = ? WHERE id = ?", new Object[] {9501, id});
	}

	@Test
	public void aRestrictedSessionSaysWhyItCannotBeOpened() throws Exception {
		restrict("sessions", 4001);
		Activity speakers = openModule(home(), "Speakers");
		tapRow(speakers, "Ms Dana Lee");
		Activity speaker = next();
		assertEquals(SpeakerDetailsActivity.class, speaker.getClass());
		tapRow(speaker, "Opening keynote");
		Activity refused = next();
		assertEquals(AlleRioDialogActivity.class, refused.getClass());
		// The refusal is a dialog activity whose texts run title, reason, hint and then button.
		assertEquals("AlleRio\nYou do not have permission to view this Session.\nLog in as a delegate to open this.\nOK\n", texts(refused));
		tap(withText(refused, "OK"));
		assertTrue(refused.isFinishing());
	}

	@Test
	public void aRestrictedDocumentIsNotOfferedForDownload() throws Exception {
		restrict("downloadables", 6001);
		// Favouriting the restricted document puts it on My Downloads, where tapping it shows a
		// refusal dialog.
		DataStoreSingleton.getInstance(app()).getDB().favorite(app(), "downloadables", 6001, 4403024, true);
		Activity downloads = openModule(home(), "My Downloads");
		tapRow(downloads, "Show guide");
		AlertDialog refused = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("You do not have permission to access this Document.\nLog in as a delegate to open this.", shadowOf(refused).getMessage().toString());
	}
}
