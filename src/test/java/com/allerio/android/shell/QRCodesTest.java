/*
 * Tests QR scanning by answering for the external scanner app. installScanner makes the package
 * manager resolve that app's scan and encode intents, and scan opens the Scan module, checks the
 * request it sends and returns a chosen text as that app's result. savedCodes counts the
 * database's saved codes. Without the scanner the module leads to an install page; with it, links
 * and contact cards are previewed, saved, listed, reopened and deleted, while plain text is
 * refused.
 */
package com.allerio.android.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allerio.android.AppTestBase;
import com.allerio.android.R;
import com.allerio.android.activities.qrcodes.AdditionalSoftwareActivity;
import com.allerio.android.activities.qrcodes.MyQRCodesActivity;
import com.allerio.android.activities.qrcodes.QRReaderActivity;
import com.allerio.android.db.datastore.DataStoreSingleton;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class QRCodesTest extends AppTestBase {

	/** Installs an app that answers the Barcode Scanner's intents. */
	private static void installScanner() {
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		// With both actions resolvable, Scan starts the scanner; without them it opens the install
		// page, as the first test shows.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.ENCODE"), scanner);
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN"), scanner);
	}

	/** Opens Scan from the home screen and hands back what the scanner app read, as it returns it. */
	private static Activity scan(Activity home, String contents) throws Exception {
		Activity reader = openModule(home, "Scan");
		// The reader asks for the scan with startActivityForResult, so the request is taken from
		// the activity's for-result record.
		ShadowActivity.IntentForResult scanning = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scanning.intent.getAction());
		assertEquals("QR_CODE_MODE", scanning.intent.getStringExtra("SCAN_MODE"));
		// Discards the next entry of the application's started-activity record, so later reads of
		// it see only starts made after the scan.
		shadowOf(app()).getNextStartedActivity();
		// The result is handed back against the request intent and carries the text and format
		// under the extra names the scanner app uses.
		shadowOf(reader).receiveResult(scanning.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		return reader;
	}

	private static int savedCodes() {
		Cursor codes = DataStoreSingleton.getInstance(app()).getDB().getMyQRCodes();
		// The cursor is closed after counting, so repeated polling through waitFor does not leave
		// cursors open.
		int count = codes.getCount();
		codes.close();
		return count;
	}

	@Test
	public void scanWithoutTheScannerAppOffersToInstallIt() throws Exception {
		Activity reader = openModule(home(), "Scan");
		// With no app resolving the scan intent, the reader finishes at once and the install page
		// follows.
		assertTrue(reader.isFinishing());
		Activity software = next();
		assertEquals(AdditionalSoftwareActivity.class, software.getClass());
		assertTrue(texts(software), texts(software).contains("Scanning QR codes needs the free Barcode Scanner app.\n"));

		tap(software.findViewById(R.id.btn_open_market));
		Intent market = shadowOf(software).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.google.zxing.client.android", market.getDataString());
	}

	@Test
	public void aScannedLinkIsSavedListedReopenedAndDeleted() throws Exception {
		installScanner();
		Activity home = home();
		Activity reader = scan(home, "http://127.0.0.1:18093/www/venue");
		Dialog preview = ShadowDialog.getLatestDialog();
		assertEquals("http://127.0.0.1:18093/www/venue", ((TextView) preview.findViewById(R.id.qrcode_url)).getText().toString());
		tap(preview.findViewById(R.id.qrcode_url_save));
		assertEquals("Link saved to My QR codes.", toast());
		assertTrue(reader.isFinishing());
		// Saving may end after the tap returns, so the count is polled until the one row appears.
		assertTrue(waitFor(() -> savedCodes() == 1));

		Activity codes = openModule(home, "My QR Codes");
		assertEquals(MyQRCodesActivity.class, codes.getClass());
		waitFor(() -> texts(codes).contains("http://127.0.0.1:18093/www/venue\n"));
		// Each saved code is listed as its text followed by its kind, here Link.
		assertEquals("My QR Codes\nhttp://127.0.0.1:18093/www/venue\nLink\n", texts(codes));

		tapRow(codes, "http://127.0.0.1:18093/www/venue");
		Activity opened = next();
		assertEquals(QRReaderActivity.class, opened.getClass());
		Dialog viewOnly = ShadowDialog.getLatestDialog();
		// A reopened saved code is previewed without its save button.
		assertEquals(View.GONE, viewOnly.findViewById(R.id.qrcode_url_save).getVisibility());
		tap(viewOnly.findViewById(R.id.qrcode_url_visit));
		Intent browser = shadowOf(opened).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:18093/www/venue", browser.getDataString());

		ListView list = (ListView) codes.findViewById(android.R.id.list);
		// The long click is sent straight to the list's listener for row 0 with its adapter id,
		// and the first option of the dialog it opens deletes the code.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getAdapter().getItemId(0));
		AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(options).clickOnItem(0);
		assertEquals(0, savedCodes());

		tap(codes.findViewById(R.id.btn_qrscanner));
		assertEquals(QRReaderActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scannedContactCardsArePreviewedAddedAndSavedAndOtherTextIsRefused() throws Exception {
		installScanner();
		Activity home = home();
		scan(home, "BEGIN:VCARD\nVERSION:3.0\nN:Smith;Alice\nFN:Alice Smith\nORG:Acme Software Ltd\nTITLE:Product Manager\n"
				+ "TEL;TYPE=WORK:+44 20 7946 0101\nEMAIL:alice@example.com\nEND:VCARD");
		Dialog card = ShadowDialog.getLatestDialog();
		// The preview shows full name and company, then the labelled work phone and email; the
		// card's job title is not shown but goes into the contact insert below.
		assertEquals("Contact details\nAlice Smith\nAcme Software Ltd\nWork phone\n+44 20 7946 0101\nEmail\nalice@example.com\n", shownInRows(card));
		tap(card.findViewById(R.id.vcard_addcontact));
		Intent contact = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, contact.getAction());
		assertEquals("Alice Smith", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("Product Manager", contact.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
		assertEquals("alice@example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
		// Adding to contacts also stores the scanned card, so the saved count reaches 1.
		assertTrue(waitFor(() -> savedCodes() == 1));

		// A MECARD gives the name as surname, comma, given name, and the preview shows it with the
		// given name first.
		scan(home, "MECARD:N:Jones,Bob;ORG:Globex Hardware GmbH;TEL:+49 30 1234567;EMAIL:bob@example.com;;");
		Dialog meCard = ShadowDialog.getLatestDialog();
		assertEquals("Contact details\nBob Jones\nGlobex Hardware GmbH\nWork phone\n+49 30 1234567\nEmail\nbob@example.com\n", shownInRows(meCard));
		tap(meCard.findViewById(R.id.vcard_save));
		assertEquals("Contact saved to My QR codes.", toast());
		assertTrue(waitFor(() -> savedCodes() == 2));

		// Plain text is refused with a toast, and the list afterwards holds only the two contacts.
		Activity text = scan(home, "Stand B2, ask for Bob");
		assertEquals("This QR code could not be read.", toast());
		assertTrue(text.isFinishing());
		Activity codes = openModule(home, "My QR Codes");
		waitFor(() -> texts(codes).contains("Bob Jones\n"));
		assertEquals("My QR Codes\nAlice Smith\nContact\nBob Jones\nContact\n", texts(codes));
	}

	/** The texts of a contact preview, without its buttons. */
	private static String shownInRows(Dialog dialog) {
		String shown = texts(dialog.getWindow().getDecorView());
		// Cuts the text at the first button label; when that label is absent, the whole text is
		// kept.
		return shown.substring(0, shown.indexOf("Add to contacts\n") < 0 ? shown.length() : shown.indexOf("Add to contacts\n"));
	}
}
