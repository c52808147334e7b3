package com.allerio.android.activities.qrcodes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.a_vcard.android.syncml.pim.PimParser;
import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.container.Param;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.intents.IntentCheck;
import com.allerio.android.utils.qrcode.InterfaceCardContact;
import com.allerio.android.utils.qrcode.QRCodeUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class QRReaderActivity extends AlleRioActivity implements
	android.content.DialogInterface.OnDismissListener {

    /**
     * When this extra holds a non-empty code, onCreate previews it in view-only mode instead of
     * launching the scanner.
     */
    public static final String EXTRA_BARCODE_STRING = "extra_barcode";

    private AlleRioDatabase db;
    private Dialog vCardDialog;
    private Dialog urlDialog;

    // Analytics widget: the QR Reader when scanning,
    // My QR Codes when viewing a saved code
    private String mMixPanelWidget = "qrreader";

    /**
     * @name captureWithMarketRedirect Launch ZXing QR Scanner to capture
     * QR Code
     */
    public void captureWithMarketRedirect() {
	Intent intent;

	if (IntentCheck.isIntentAvailable(this, "com.google.zxing.client.android.SCAN")) {
	    // ZXing found. Just launch it.
	    Log.d("MitaTia", "^ Barcode Scanner app found - scanning");
	    intent = new Intent("com.google.zxing.client.android.SCAN");
	    intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
	    // Request code 0 is the one onActivityResult matches, so change both together.
	    startActivityForResult(intent, 0);
	} else {
	    // If not found. Inform user that the ZXing app is needed
	    Log.d("MitaTia", "^ Barcode Scanner app not found - notifying user");
	    intent = new Intent(QRReaderActivity.this,
		    AdditionalSoftwareActivity.class);
	    intent.putExtra("type",
		    AdditionalSoftwareActivity.BARCODE_SCANNER_SCAN);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	    // Without the scanner, control passes to AdditionalSoftwareActivity and this screen
	    // closes, because there is nothing to preview.
	    finish();
	}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	if (requestCode == 0) {
	    // Check if the result was for the supplied request code
	    if (resultCode == RESULT_OK) {

		// Obtain the recognized content
		String contents = data
			.getStringExtra("SCAN_RESULT");
		// Obtain the barcode format
		String format = data
			.getStringExtra("SCAN_RESULT_FORMAT");

		// The format is only logged. The contents are parsed whatever the format is.
		Log.d("MitaTia", "^ BARCODE FORMAT  : "+format);

		// Deal with the barcode data
		parseBarCode(contents, false);

	    } else if (resultCode == RESULT_CANCELED) {
		// Handle cancel
		finish();
	    } else {
		// Any result other than OK or canceled counts as invalid data.
		showNotValidDataError();
		finish();
	    }
	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// An absent extra leaves this empty and leads to a scan. getString returns null for a missing
	// key, so the check below tests for both null and empty.
	String barCode = "";
	super.onCreate(savedInstanceState);

	setContentView(R.layout.qrreader);

	// Update the title of this view
	getActionbar().setTitle(getWidgetConfig().getQRReader().getTitle());
	// Show the scanner icon in the action bar
	getActionbar().displayQRcodeScanner(true);
	// Hide the action bar
	getActionbar().setActionBarVisibility(false);

	// Fetch our stored QR codes
	db = getDataStore(this).getDB();

	Intent receivedIntent = getIntent();
	Bundle e = receivedIntent.getExtras();

	// Keep the screen orientation fixed while scanning
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

	// Entry point!
	if (e != null) {
	    // Get extras
	    barCode = e.getString(EXTRA_BARCODE_STRING);
	}

	if (barCode != null && barCode.length() > 0) {
	    // Display QR preview
	    mMixPanelWidget = "myqrcodes";
	    // viewOnly hides Save and Discard because the code is already stored.
	    parseBarCode(barCode, true);
	} else {
	    // Try and scan a barcode
	    mMixPanelWidget = "qrreader";
	    captureWithMarketRedirect();
	}
    }

    @Override
    public void onDestroy() {

	// Get rid of dialogs
	if (vCardDialog != null) {
	    // Dismissing fires onDismiss, which calls finish() on an activity that is already being
	    // destroyed.
	    vCardDialog.dismiss();
	}

	if (urlDialog != null) {
	    urlDialog.dismiss();
	}

	super.onDestroy();
    }

    @Override
    protected void onResume() {
	super.onResume();

	// Update to mixpanel event
	MixPanel.breadCrumbUpdate(mMixPanelWidget);
    }

    /**
     * Barcode data is parsed here
     *
     * @param barCode
     * @param viewOnly
     */
    public void parseBarCode(String barCode, boolean viewOnly) {

	Log.d("MitaTia", "^ BARCODE: Parsing barcode");

	// The vCard test runs first, so content that passes both tests is treated as a vCard.
	if (QRCodeUtils.isVCard(barCode)) {

	    // Show details of the vCard
	    VCardPreviewDialog(barCode, viewOnly);

	} else if (QRCodeUtils.isURL(barCode)) {

	    // Only want the user to be able to save from the QR Reader
	    URLPreviewDialog(barCode, viewOnly);

	} else {

	    showNotValidDataError();

	    // Unrecognised content leaves nothing to show, so the screen closes after the toast.
	    finish();
	}

    }

    /**
     * Opens the URL in the default browser
     *
     * @param barCode
     */
    private void processURL(final String barCode) {
	// The URL is saved before it is checked. A MalformedURLException skips the analytics event,
	// the browser launch and finish(), and only prints the stack trace.
	try {

	    // Save the URL to the database
	    saveURL(barCode);

	    // Check we're dealing with a valid URL
	    @SuppressWarnings("unused")
	    URL url = new URL(barCode);

	    // Report the URL event
	    if (mMixPanelWidget.equals("myqrcodes")) {
		// A stored code reports "opened". A fresh scan reports "code_scanned" and includes the
		// URL.
		MixPanel.action("opened",
			    new Param("level2", "webpage"));
	    } else {
		MixPanel.action("code_scanned",
			new Param("type", "url"),
			new Param("status", "ok"),
			new Param("url", barCode));
	    }

	    Intent implicitIntent = new Intent(Intent.ACTION_VIEW);
	    implicitIntent.setData(Uri.parse(barCode));
	    // ACTION_VIEW on the parsed URI lets the system choose the app that handles it.
	    startActivity(implicitIntent);

	    finish();

	} catch (MalformedURLException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Opens the vCard in the Contacts app
     *
     * @param barCode
     */
    private void processVCard(final String barCode) {

	PimParser pimParser = new PimParser(barCode);
	// Only the first contact in the card is used. The same string is parsed again separately in
	// saveVCard and VCardPreviewDialog.
	InterfaceCardContact contact = pimParser.getContact(0);

	// Save the card to retrieve in the My QR Code section
	saveVCard(barCode);

	// Open up a contact editor activity - so the user can save the contact
	startActivity(contact.getIntent());

	// Finish the QR Reader now we've got to this point
	finish();
    }

    /**
     * Saves the the URL to the data provider
     *
     * @param barCode
     */
    private void saveURL(final String barCode) {

	String displayText = barCode;
	// Arguments are positional: code, type label, display name. doInBackground passes them in that
	// order to setMyQRCode. For a link, the display name is the URL itself.
	new SaveQRCodeTask().execute(barCode,
		"Link", displayText);

	// The toast shows straight away, before the background save has finished.
	UserNotifications.showDefaultToast(this, getString(R.string.qrcode_toast_url_saved), false);
    }

    /**
     * Saves the the vCard to the data provider
     *
     * @param barCode
     */
    private void saveVCard(final String barCode) {

	PimParser pimParser = new PimParser(barCode);
	InterfaceCardContact contact = pimParser.getContact(0);

	new SaveQRCodeTask().execute(barCode,
		"Contact",
		contact.getFullName());

	UserNotifications.showDefaultToast(this, getString(R.string.qrcode_toast_contact_saved), false);
    }

    /**
     * Notify the user the data from the QR Reader is not valid
     */
    private void showNotValidDataError() {
	UserNotifications.showDefaultToast(this, getString(R.string.qrcode_error), true);
	Log.w("MitaTia", "^ BARCODE: Invalid data");
    }

    /**
     * Show a 'preview' of the URL encoded in the QR Code and give the user the
     * option to save it to the database
     *
     * @param barCode
     * @param viewOnly
     */
    private void URLPreviewDialog(final String barCode, final boolean viewOnly) {

	urlDialog = new Dialog(this);

	// Set up view
	urlDialog.setContentView(R.layout.qrcode_url_preview);
	urlDialog
	.setTitle(R.string.qrcode_title_url_preview);
	// Every way of closing the dialog (Visit, Save, Discard, back) reaches onDismiss, which
	// finishes the activity.
	urlDialog.setOnDismissListener(this);

	TextView tvUrlText = ((TextView) urlDialog
		.findViewById(R.id.qrcode_url));

	tvUrlText.setText(barCode);

	// Get our buttons
	Button btnVisit = ((Button) urlDialog
		.findViewById(R.id.qrcode_url_visit));
	Button btnSave = ((Button) urlDialog
		.findViewById(R.id.qrcode_url_save));
	Button btnDiscard = ((Button) urlDialog
		.findViewById(R.id.qrcode_url_discard));

	if (viewOnly) {
	    btnSave.setVisibility(View.GONE);
	    btnDiscard.setVisibility(View.GONE);
	}

	btnVisit.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		processURL(barCode);
	    }
	});

	btnDiscard.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		urlDialog.dismiss();
	    }
	});

	btnSave.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		saveURL(barCode);
		urlDialog.dismiss();
	    }
	});

	// Assign cancel listener - so we can handle 'back key' quit of the QR
	// Reader
	urlDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

	    @Override
	    public void onCancel(DialogInterface dialog) {
		// Dismiss the dialog. This will trigger the onDismiss()
		// call-back.
		urlDialog.dismiss();
	    }
	});

	urlDialog.show();
    }

    /**
     * Preview the details of a vCard
     *
     * @param barCode
     * @param viewOnly
     */
    private void VCardPreviewDialog(final String barCode, boolean viewOnly) {

	PimParser pimParser = new PimParser(barCode);
	InterfaceCardContact contact = pimParser.getContact(0);

	vCardDialog = new Dialog(this);

	// Set up view
	vCardDialog.setContentView(R.layout.vcard_details);
	vCardDialog.setTitle(R.string.qrcode_title_contact_details);
	vCardDialog.setOnDismissListener(this);
	// Widens the dialog to the full screen width. This is set before show().
	vCardDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;

	// Populate to preview dialog
	TextView tvName = ((TextView) vCardDialog
		.findViewById(R.id.vcard_name));
	TextView tvCompany = ((TextView) vCardDialog
		.findViewById(R.id.vcard_company));
	TextView tvEmail = ((TextView) vCardDialog
		.findViewById(R.id.vcard_email));
	TextView tvPhoneWork = ((TextView) vCardDialog
		.findViewById(R.id.vcard_phone_work));
	TextView tvPhoneHome = ((TextView) vCardDialog
		.findViewById(R.id.vcard_phone_home));
	TextView tvAddressHome = ((TextView) vCardDialog
		.findViewById(R.id.vcard_address_home));
	TextView tvAddressWork = ((TextView) vCardDialog
		.findViewById(R.id.vcard_address_work));
	TextView tvNotes = ((TextView) vCardDialog
		.findViewById(R.id.vcard_notes));

	// Get our buttons
	Button btnAddToContacts = ((Button) vCardDialog
		.findViewById(R.id.vcard_addcontact));
	Button btnDiscard = ((Button) vCardDialog
		.findViewById(R.id.vcard_discard));
	Button btnSave = ((Button) vCardDialog
		.findViewById(R.id.vcard_save));

	if (viewOnly) {
	    btnSave.setVisibility(View.GONE);
	    btnDiscard.setVisibility(View.GONE);
	}

	// Populate the fields
	tvName.setText(contact.getFullName());
	tvCompany.setText(contact.getCompany());
	tvEmail.setText(contact.getEmail());
	tvPhoneWork.setText(contact.getPhoneWork());
	tvPhoneHome.setText(contact.getPhoneHome());
	tvAddressHome.setText(contact.getAddressHome());
	tvAddressWork.setText(contact.getAddressWork());
	tvNotes.setText(contact.getNote());

	// Hide the rows of empty fields
	if (tvPhoneWork.getText().length() <= 0) {
	    vCardDialog.findViewById(R.id.phone_work_layout).setVisibility(
		    View.GONE);
	}
	if (tvPhoneHome.getText().length() <= 0) {
	    vCardDialog.findViewById(R.id.phone_home_layout).setVisibility(
		    View.GONE);
	}
	if (tvEmail.getText().length() <= 0) {
	    vCardDialog.findViewById(R.id.email_layout)
	    .setVisibility(View.GONE);
	}
	if (tvAddressHome.getText().length() <= 0) {
	    vCardDialog.findViewById(R.id.address_home_layout).setVisibility(
		    View.GONE);
	}
	if (tvAddressWork.getText().length() <= 0) {
	    vCardDialog.findViewById(R.id.address_work_layout).setVisibility(
		    View.GONE);
	}
	if (tvNotes.getText().length() <= 0) {
	    vCardDialog.findViewById(R.id.notes_layout)
	    .setVisibility(View.GONE);
	}

	// Check for photo
	String photoURL = contact.getPhotoUrl();
	// The photo is fetched only when getPhotoUrl is not empty. Any failure while connecting or
	// decoding leaves the image view unchanged and only prints the exception.
	if (!photoURL.equals("")) {
	    final ImageView ivPhoto = ((ImageView) vCardDialog
		    .findViewById(R.id.vcard_photo));

	    new AsyncTask<String, Void, Bitmap>() {

		@Override
		protected Bitmap doInBackground(String... params) {
		    try {
			URL url = new URL(params[0]);

			URLConnection conn = url.openConnection();
			try {
			    InputStream inputStream = conn.getInputStream();
			    try {
				return BitmapFactory.decodeStream(inputStream);
			    } finally {
				inputStream.close();
			    }
			} finally {
			    if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			    }
			}
		    } catch (Exception e) {
			e.printStackTrace();
			return null;
		    }
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
		    // Set image
		    if (bmp != null) {
			ivPhoto.setImageBitmap(bmp);
		    }
		}
	    }.execute(photoURL);
	}

	// Report the QR Code scan
	if (mMixPanelWidget.equals("myqrcodes")) {
	    // Analytics are reported when the preview is built, not when a button is pressed.
	    MixPanel.action("opened",
		    new Param("level2", "vcard"));
	} else {
	    MixPanel.action("code_scanned",
		    new Param("type", "vcard"),
		    new Param("status", "ok"),
		    new Param("name", contact.getFullName()));
	}

	// Assign listeners
	btnSave.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		saveVCard(barCode);
		vCardDialog.dismiss();
	    }
	});

	btnAddToContacts.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// processVCard already calls finish(). The dismiss that follows fires onDismiss, which
		// calls finish() again.
		processVCard(barCode);
		vCardDialog.dismiss();
	    }
	});

	btnDiscard.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		vCardDialog.dismiss();
	    }
	});

	vCardDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
	// Closing either preview dialog ends the reader, whichever button or key closed it.
	finish();
    }

    @Override
    public String getCurrentWidget() {
	return "qrreader";
    }

    /**
     * Saves the scanned code in the database off the UI thread *
     */
    class SaveQRCodeTask extends AsyncTask<String, Integer, Boolean> {

	@Override
	protected Boolean doInBackground(String... params) {
	    // Add the QRCode report to mixpanle
	    MixPanel.favourite(true, "myqrcodes", null, params[0]);
	    // This runs on a background thread. The result is not used because the task has no
	    // onPostExecute. The favourite event above is sent before the write, whatever its outcome.
	    return db.setMyQRCode(params[0], params[1], params[2]);
	}

    }

}
