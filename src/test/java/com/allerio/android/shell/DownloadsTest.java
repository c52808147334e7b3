/*
 * Follows the show guide from the My Downloads list through its dialogs. Downloading from the
 * local server writes the file to external storage; the dialog then offers open, email and delete,
 * and delete removes both the file and the list entry. Favouriting downloadable 6001 first is what
 * puts the guide in the list. The failure case stops the server before choosing Download and
 * restarts it in a finally block, so later tests get it back even when an assertion fails.
 */
package com.allerio.android.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.allerio.android.AppTestBase;
import com.allerio.android.db.datastore.DataStoreSingleton;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DownloadsTest extends AppTestBase {

	/** Where the app keeps the downloaded show guide. */
	private static File guide() {
		// Path under external storage; the download check compares its bytes with the server's
		// copy of the file.
		return new File(Environment.getExternalStorageDirectory(), "MyEvent/show-guide.txt");
	}

	private static Activity myDownloadsWithTheShowGuide() throws Exception {
		DataStoreSingleton.getInstance(app()).getDB().favorite(app(), "downloadables", 6001, 4403024, true);
		return openModule(home(), "My Downloads");
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void aDocumentIsDownloadedToTheDeviceThenOpenedAndDeleted() throws Exception {
		Activity downloads = myDownloadsWithTheShowGuide();
		assertTrue(texts(downloads), texts(downloads).contains("Show guide\n"));
		tapRow(downloads, "Show guide");
		AlertDialog choice = latestDialog();
		assertEquals(Arrays.asList("Download file", "Email file"), Arrays.asList(shadowOf(choice).getItems()));
		shadowOf(choice).clickOnItem(0);

		// The second dialog replaces the first only when the download finishes, so the test waits
		// for a new showing dialog that has items.
		assertTrue(waitFor(() -> latestDialog() != choice && latestDialog().isShowing() && shadowOf(latestDialog()).getItems() != null));
		assertArrayEquals(Files.readAllBytes(new File("stubs/eventserver/www/files/show-guide.txt").toPath()), Files.readAllBytes(guide().toPath()));
		AlertDialog downloaded = latestDialog();
		assertEquals(Arrays.asList("Open file", "Email file", "Delete file"), Arrays.asList(shadowOf(downloaded).getItems()));
		shadowOf(downloaded).clickOnItem(0);
		Intent view = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(guide()), view.getData());
		assertEquals("text/plain", view.getType());

		tapRow(downloads, "Show guide");
		// Item 2 of the downloaded-file dialog is Delete file.
		shadowOf(latestDialog()).clickOnItem(2);
		assertFalse(guide().exists());
		assertEquals("Deleted", toast());
		assertEquals(0, DataStoreSingleton.getInstance(app()).getDB().getDownloadables().getCount());
	}

	@Test
	public void aFailedDownloadSaysSoAndLeavesNoFile() throws Exception {
		Activity downloads = myDownloadsWithTheShowGuide();
		tapRow(downloads, "Show guide");
		server.stop();
		try {
			shadowOf(latestDialog()).clickOnItem(0);
			assertTrue(waitFor(() -> "The file could not be downloaded.".equals(toast())));
			assertFalse(guide().exists());
		} finally {
			startServer();
		}
	}
}
