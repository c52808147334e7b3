/*
 * Drives the mapping landing screen. onCreate checks whether the database holds any interactive
 * maps and sets up the bottom-bar buttons from the mapping config: the venue button is always
 * shown, while the interactive floorplan and static map buttons appear only when enabled. It then
 * starts a background task that downloads the configured background image into a zoomable view.
 * Button clicks open the venue details or the floorplan hall list with a map-type extra. In
 * development builds, an options menu can force either map button on, and the forced interactive
 * flag also skips the click-time availability check.
 */
package com.allerio.android.activities.mapping;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.widgets.MappingConfig;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.ui.ZoomableImageView;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.Log;

public class MapLandingActivity extends AlleRioActivity {

	private AlleRioDatabase db;
	private MappingConfig cfg;
	private ImageLoader imageLoader;
	private ZoomableImageView imgView;
	/**
	 * Display density, used to pick the high-resolution background URL when greater than 1.0; for
	 * example, 2.0 selects it and 1.0 does not.
	 */
	private float scale;

	boolean mInteractiveForced = false;
	boolean mStaticForced = false;
	boolean mInteractiveMapsPresent = false;

	@Override
	public String getCurrentWidget() {
		return "mapping";
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = getDataStore(this).getDB();
        cfg = getWidgetConfig().getMapping();

        imageLoader = new ImageLoader(
        	getApplicationContext(),
        	"" + getConfig().getNamespace()
		);

		scale = getResources().getDisplayMetrics().density;

		setContentView(R.layout.activity_map_landing);

		imgView = (ZoomableImageView) findViewById(R.id.map_touch_image_view);

		// Interactive maps
		Cursor mapsCursor = db.getMaps(1);
		// Only the row count matters here, so the cursor is closed right after reading it; the
		// result is kept for the interactive-map click check.
		mInteractiveMapsPresent = mapsCursor.getCount()>0;
		mapsCursor.close();
		// Passing false means each button appears only if the mapping config enables it.
		setupInteractiveMapsButton(false);
		setupStaticMapsButton(false);
		setupVenueButton();

		// The indicator stays visible until the task's onPostExecute hides it, whether or not a
		// bitmap was loaded.
		showIndicator(true, false);
		new GetBitmapTask().execute(cfg.getBackgroundImageUrl(scale > 1.0F));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The developer menu with the force options is inflated only when the development boolean
		// resource is true; otherwise only the base class menu is built.
		if (getResources().getBoolean(R.bool.development)) {
			MenuInflater inflater = new MenuInflater(this);
			inflater.inflate(R.menu.maplanding_dev, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	// Venue Button
	public void onCustomButton1Click(View v) {
		Intent intent = new Intent(this, MapVenueActivity.class);
		startActivity(intent);
	}

	// Interactive Maps
	public void onCustomButton2Click(View v) {
		// The hall list opens only if the config enables interactive maps and the database had
		// maps at creation time, or if the developer menu forced it. Config enabled with zero maps
		// in the database falls through to the dialog.
		if ((cfg.isInteractiveMapsAvailable() && mInteractiveMapsPresent) ||
			mInteractiveForced) {
			Intent intent = new Intent(this, FloorplanHallListActivity.class);

			Bundle b = new Bundle();
			b.putInt("map_type", FloorplanHallListActivity.MAP_TYPE_INTERACTIVE);
			intent.putExtras(b);

			startActivity(intent);
		} else {
		    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		    dialog.setIcon(R.drawable.ic_launcher);
		    dialog.setTitle(getConfig().getNoun("floorplans", 1));
		    dialog.setMessage(R.string.maps_uninimplemented_msg);
		    // The listener does nothing, so the OK button just closes the dialog.
		    dialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            }
	        });

		    dialog.create().show();
		}
	}

	// Static Maps
	public void onCustomButton3Click(View v) {
		Intent intent = new Intent(this, FloorplanHallListActivity.class);
		Bundle b = new Bundle();
		b.putInt("map_type", FloorplanHallListActivity.MAP_TYPE_STATIC);
		intent.putExtras(b);

		startActivity(intent);
	}

	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Stops the image loader's thread after the base teardown has run.
    	imageLoader.stopThread();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Unrecognised items return false without delegating to the superclass.
    	boolean retVal = true;
        if (item.getItemId() == R.id.menu_force_interactive_maps) {
            // Forcing shows the button even when the config disables it, and the flag lets the
            // click handler skip both the config and the database checks.
            setupInteractiveMapsButton(true);
            mInteractiveForced = true;
        } else if(item.getItemId() == R.id.menu_force_static_maps) {
        	setupStaticMapsButton(true);
        	mStaticForced = true;
        } else {
        	retVal = false;
        }
        return retVal;
    }

	@Override
	protected void onResume() {
		MixPanel.breadCrumbUpdate("mapping", "google_maps");
		super.onResume();
	}

	private void setupInteractiveMapsButton(boolean force) {
		// These setup methods only ever show a button; when the condition is false the button is
		// left untouched.
		if(cfg.isInteractiveMapsAvailable() || force) {
			getBottomActionbar().setupCustomButton2(
				null,
				getConfig().getNoun("floorplans", 1)
			);
			getBottomActionbar().displayCustomButton2(true);
		}
	}

	private void setupStaticMapsButton(boolean force) {
		if(cfg.isStaticMapsAvailable() || force){
			getBottomActionbar().setupCustomButton3(
				null,
				getConfig().getNoun("staticmaps", 1)
			);
			getBottomActionbar().displayCustomButton3(true);
		}
	}

	private void setupVenueButton() {
		getBottomActionbar().setupCustomButton1(
			null,
			getConfig().getNoun("venue", 0)
		);
		getBottomActionbar().displayCustomButton1(true);
	}

	/**
	 * Fetches the background image off the UI thread and applies it on the UI thread in
	 * onPostExecute.
	 */
	class GetBitmapTask extends AsyncTask<String, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
        	Bitmap b = null;
        	String filename = params[0];
        	if(filename != null) {
        		// Percent-encodes spaces, commas and pipes before loading; for example "a b,c"
        		// becomes "a%20b%2Cc". Other characters are left unchanged, and a null URL yields
        		// a null bitmap.
        		filename = filename.replace(" ", "%20");
            	filename = filename.replace(",", "%2C");
            	filename = filename.replace("|", "%7C");
            	Log.i("MitaTia", filename);

                b = imageLoader.getImageBitmap(filename);
        	}
        	return b;
        }

        @Override
        protected void onPostExecute(Bitmap b) {
        	showIndicator(false,false);
        	// On a null bitmap the view is left as it was and only the indicator is hidden.
        	if(b != null) {
        		imgView.setDefaultScale(0);
        		imgView.setBitmap(b);
        	}
        }
    }
}
