package com.allerio.android.activities.qrcodes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioListActivity;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.UserNotifications;

/**
 * Activity for displaying a list of Favourite QR Codes as a list
 *
 */
public class MyQRCodesActivity extends AlleRioListActivity implements
	AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public static final String HIDE_ACTIONBAR_EXTRA = "hide_actionbar";

    private SimpleCursorAdapter adapter;
    private AlleRioDatabase db;
    private Cursor qrCodes;
    private AlertDialog longClickDialog;

    private boolean hideActionBar = false;
    private boolean mDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.myqrcodes);

	if (hideActionBar) {
	    findViewById(R.id.action_bar).setVisibility(View.GONE);
	} else {
	    getActionbar().setTitle(getWidgetConfig().getMyQRCodes().getTitle());
	    // Show the scanner button in the action bar
	    getActionbar().displayQRcodeScanner(true);
	}

	db = getDataStore(this).getDB();

	// Set message for empty list
	setEmptyListText(R.string.myqrcodes_empty_list);

	// The query runs off the UI thread. qrCodes stays null until it finishes, and updateUI then
	// runs on the UI thread from onPostExecute.
	new QueryDatabaseTask().execute();
    }

    @Override
    protected void onResume() {
	super.onResume();
	// onResume also runs right after onCreate, usually before the query task is done, so the
	// cursor may still be null. Requerying picks up codes saved or deleted in QRReaderActivity.
	if (qrCodes != null) {
	    requery(qrCodes);
	}

	// Update to 'place holder' mixpanel event
	MixPanel.breadCrumbUpdate("myqrcodes", "list");
    }

    @Override
    protected void onDestroy() {
	mDestroyed = true;
	super.onDestroy();
	if (qrCodes != null) {
	    qrCodes.close();
	}
    }

    /**
     * Update the UI of the list view, must be called from the UI thread!
     */
    private void updateUI() {

	// Check for no items
	if (qrCodes.getCount() == 0 &&
		(isSecure() == false || isAuthenticated() == true)) {
	    // An empty list closes the screen with a toast. The exception is a secure event before
	    // sign-in, where the list stays open and shows the empty-list text.
	    UserNotifications.showDefaultToast(this, getString(R.string.msg_no_favorites_format, getString(R.string.qrcode_label)), false);
	    finish();
	}

	// Cursor column names mapped pairwise onto the list item views. Both arrays must keep the same
	// order and length.
	String[] from = { "displayname", "type" };
	int[] to = { R.id.displayname, R.id.type };

	adapter = new SimpleCursorAdapter(this, R.layout.list_item_qrcode, qrCodes, from, to);

	setListAdapter(adapter);
	// Set up listeners
	getListView().setOnItemClickListener(this);
	// Setup up long click listener
	getListView().setOnItemLongClickListener(this);
    }

    /**
     * Launch a QR Code scanner on the click of a button
     *
     * @param v
     */
    public void onQRScannerClick(View v) {
	Intent qrScanner = new Intent();
	qrScanner.setClass(this, QRReaderActivity.class);
	startActivity(qrScanner);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	openQRCode(pos);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos,
	    final long id) {
	showOnLOngClickDialog(id, pos);
	return true;
    }

    /**
     * Display options for an individual My QR Code entry
     * @param id
     * @param pos
     * Selected item from the list
     */
    private void showOnLOngClickDialog(final long id, final int pos) {

	// Short haptic cue for the long press. Vibrator.vibrate needs the VIBRATE permission.
	final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	//Vibrate for 50 milliseconds
	vibrator.vibrate(50);

	// The dialog reports the index of the chosen item: 0 deletes and 1 opens. Reorder this array
	// and the switch below together.
	CharSequence[] items = { "Delete" , "Open" };
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle("Select");
	builder.setItems(items, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int item) {
		switch (item) {
		case 0:
		    longClickDialog.dismiss();
		    // Deletes by row id. The list is refreshed and the un-favourite event sent only when
		    // the delete reports success.
		    if (db.deleteMyQRCode(id)){
			requery(qrCodes);
			MixPanel.favourite(false, "myqrcodes", null, "" + id);
		    }
		    break;
		case 1:
		    longClickDialog.dismiss();
		    openQRCode(pos);
		    break;
		}

	    }
	});
	longClickDialog = builder.create();
	longClickDialog.show();
    }

    /**
     * Open QR Code result in QR Reader
     * @param pos
     */
    private void openQRCode(int pos){
	// Retrieve barcode from cursor
	qrCodes.moveToPosition(pos);
	// Passes the stored raw code to QRReaderActivity, which previews it in view-only mode instead
	// of starting a scan.
	final String qrCode = qrCodes.getString(qrCodes.getColumnIndex("code"));
	// Launch QR Reader and pass in clicked QR Code
	Intent qrReader = new Intent();
	qrReader.setClass(this,
		QRReaderActivity.class);
	qrReader.putExtra(QRReaderActivity.EXTRA_BARCODE_STRING,
		qrCode);
	startActivity(qrReader);
    }

    @Override
    public String getCurrentWidget() {
	// Widget name used for this screen.
	return "myqrcodes";
    }

    /**
     * Asynchronous query of the database
     *
     */
    class QueryDatabaseTask extends AsyncTask<Boolean, Integer, Boolean> {

	@Override
	protected Boolean doInBackground(Boolean... params) {
	    // Query the database
	    qrCodes = db.getMyQRCodes();
	    return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
	    if (mDestroyed) {
		qrCodes.close();
		return;
	    }
	    updateUI();
	}

    }
}
