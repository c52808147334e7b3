package com.allerio.android.activities.newsandsocial;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.adapters.newsandsocial.FlickrAdapter;
import com.allerio.android.social.Flickr;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.intents.IntentFactory;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Static activity class for display single photo.
 *
 */
public class FlickrPhotoActivity extends AlleRioActivity {

	// The number of photos to download in each call
	private static final int PHOTO_COUNT = 100;

	// The time to wait before fading out the captions
	private static final int FADE_OUT_DELAY = 2000;

	// Data transfer tags
	public static final String EXTRA_PHOTO = "photo";
	public static final String PHOTOSET_ID_EXTRA = "photoset_id";
	public static final String EXTRA_PHOTO_POSITION = "photo_number";

	// Views
	private Gallery gallery;
	private TextView tvPhotoTitle, tvPhotoDate, tvPhotoPosition;
	private Animation mFadeOut;

	// Vars
	private Flickr.PhotoList data;
	private FlickrAdapter adapter;
	private String photosetId, userId, flickerPhotoUrlMobile, flickerPhotoUrlDesktop;
	private ImageLoader imageLoader;
	private int photoPosition;
	private Timer fadeTimer;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Set the layout, and show the action bar
		setContentView(R.layout.activity_photo_carousel);
		getActionbar().displayShare(true);
		getActionbar().displayView(true);
		getActionbar().setActionBarTransparentColour();
		getActionbar().bringActionBarToFront();
		getActionbar().setTitle("");

		// Get the gallery, and text views
		gallery = (Gallery)findViewById(R.id.flicker_gallery_view);
		tvPhotoTitle = (TextView)findViewById(R.id.caption_title);
		tvPhotoDate = (TextView)findViewById(R.id.caption_date);
		tvPhotoPosition = (TextView)findViewById(R.id.caption_position);

		// Fade-out animation
		mFadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

		// Initialize the image loader
		imageLoader = new ImageLoader(this, R.drawable.photo_placeholder, false, getConfig().getNamespace()+"");

		// Read the extras
		Bundle b = getIntent().getExtras();
		// The extras are read without a null check, so the starting intent must carry a Bundle.
		photosetId = b.getString(PHOTOSET_ID_EXTRA);
		photoPosition = b.getInt(EXTRA_PHOTO_POSITION);
		userId = getWidgetConfig().getFlickr().getUser();

		// Fade-out timer		
		fadeTimer = new Timer();

		// Show the info panel when you touch the gallery
		gallery.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if(view != null) {

					// Show the captions
					changeVisibility(true);

					// Reset the fade-out timer
					fadeTimer.cancel(); //close that timer
					// A cancelled Timer cannot schedule again, so each touch swaps in a fresh one.
					// This restarts the countdown, and the captions hide FADE_OUT_DELAY (2000 ms)
					// after the last touch.
					fadeTimer = new Timer();
					fadeTimer.schedule(new TimerTask(){
						@Override
						public void run(){
							hideCaptionsOnUiThread();           	
						}
					}, FADE_OUT_DELAY);

				}
				// Returning false leaves the touch unconsumed, so the Gallery still scrolls and
				// flings normally.
				return false;
			}
		});

		// Action to take when a gallery item is selected
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Once a gallery item has been selected, the text captions must be set 
			// with the data from associated with that view
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(view != null) {
					Message msg = Message.obtain();
					Bundle b = new Bundle();
					// Every gallery view must carry all five tags. The position tag is unboxed
					// from Integer, so a view without it throws NullPointerException.
					b.putString(getString(R.string.tag_image_caption), (String)view.getTag(R.string.tag_image_caption));
					b.putString(getString(R.string.tag_image_date), (String)view.getTag(R.string.tag_image_date));
					b.putString(getString(R.string.tag_image_flicker_url_desktop), (String)view.getTag(R.string.tag_image_flicker_url_desktop));
					b.putString(getString(R.string.tag_image_flicker_url_mobile), (String)view.getTag(R.string.tag_image_flicker_url_mobile));
					b.putInt(getString(R.string.tag_image_position), (Integer) view.getTag(R.string.tag_image_position));
					msg.setData(b);
					galleryItemSelectedHandler.sendMessage(msg);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Get the photos
		getPhotos();
	}

	/**
	 * Get the photo which was clicked from the bundle. Return null if bundle is empty. 
	 */
	public Flickr.Photo getPhoto() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// This stays null when there are no extras or no EXTRA_PHOTO entry.
		Flickr.Photo photo = null;
		if (extras != null) {
			photo = (Flickr.Photo) extras.getParcelable(EXTRA_PHOTO);
		}

		return photo;
	}

	/**
	 * Get the photos, render from the network,
	 * or restore from a previous instance
	 *
	 */
	private void getPhotos() {		
		// The list is handed over from the previous instance by onRetainNonConfigurationInstance,
		// so rotating the screen reuses it instead of downloading again. Null means a first start,
		// or a download that had not finished.
		Object resoredData = getLastNonConfigurationInstance();
		if(resoredData == null) {
			// Start the slow process in the background
			new GetPhotoListTask().execute(1);
		} else {
			// Get values from saved instance
			populateGallery( (Flickr.PhotoList) resoredData );
		}
	}

	/**
	 * Once the data has been retrieved from the network, or
	 * restored from last time, display the list
	 * @param photos the new list of data to represent
	 */
	private void populateGallery(Flickr.PhotoList photos) {
		data = photos;
		adapter = new FlickrAdapter(data, this, FlickrAdapter.AdapterType.PICTURES_GALLERY_FULL, imageLoader);
		gallery.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		// The loader's thread is stopped here so it does not outlive the activity.
		imageLoader.stopThread();
		galleryItemSelectedHandler.removeCallbacksAndMessages(null);
		fadeTimer.cancel();
		super.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// This is still null while the download runs, and then the next instance starts its own
		// download.
		return data;
	}

	/**
	 * Share the link to get it into flicker
	 * @param v
	 */
	public void onShareClick(View v) {
		String msg = String.format(getString(R.string.flickr_share), getString(R.string.app_name));
		Intent intent = IntentFactory.newShareIntent(this, msg, msg + "\n\n" + flickerPhotoUrlDesktop);
		startActivityCarefully(this, Intent.createChooser(intent, getString(R.string.share_title)));
	}

	/**
	 * View the image on flicker
	 * @param v
	 */
	public void onViewClick(View v) {
		// The URL is only set once the handler has processed a selection; until then the user is
		// asked to wait.
		if(flickerPhotoUrlMobile != null && flickerPhotoUrlMobile.length() > 0) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(flickerPhotoUrlMobile));
			startActivityCarefully(this, intent);
		}
		else {
			UserNotifications.showDefaultToast(this, getString(R.string.toast_gallery_please_wait), true);
		}
	}
	
	/**
	 * Task to get the data from the network.
	 *
	 */
	class GetPhotoListTask extends AsyncTask<Integer, Void, Flickr.PhotoList> {
		@Override
		protected Flickr.PhotoList doInBackground(Integer... params) {
			// Get an entire batch of photos
			Flickr.PhotoList photos = null;
			if (photosetId != null) {
				// params[0] is the page number. getPhotos always passes 1, so only the first
				// PHOTO_COUNT (100) photos are fetched. A null photoset id loads the user's own
				// public photos instead of a set.
				photos = Flickr.get().getPublicPhotos(photosetId, PHOTO_COUNT, params[0], FlickrPhotoActivity.this, true);
			} else {
				Flickr.User user = new Flickr.User(userId);
				photos = Flickr.get().getPublicPhotos(user, PHOTO_COUNT, params[0], FlickrPhotoActivity.this, true);
			}

			return photos;
		}

		@Override
		protected void onPostExecute(Flickr.PhotoList result) {
			// An empty or failed result closes the screen after a toast.
			if(result != null && result.hasPhotos()) {
				populateGallery(result);
			} else {
				UserNotifications.showNoNetworkToast(FlickrPhotoActivity.this);
				FlickrPhotoActivity.this.finish();
			} 
			// This returns to the photo the user opened. EXTRA_PHOTO_POSITION defaults to 0 when
			// the extra is absent.
			gallery.setSelection(photoPosition, false);
		}
	}

	/**
	 * Receives the data about the gallery view, and uses this to
	 * correctly position the text captions
	 */
	private Handler galleryItemSelectedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			if (b != null) {
				// The tag position is zero-based and shown one-based over the gallery size. For
				// example, position 4 in a 100-photo gallery reads "5/100".
				String pos = String.valueOf(b.getInt(getString(R.string.tag_image_position)) + 1);
				pos = pos + "/" + gallery.getCount();
		   		tvPhotoTitle.setText( b.getString(getString(R.string.tag_image_caption)) );
		   		tvPhotoDate.setText( b.getString(getString(R.string.tag_image_date)) );
		   		tvPhotoPosition.setText( pos );
		   		flickerPhotoUrlMobile = b.getString(getString(R.string.tag_image_flicker_url_mobile));
		   		flickerPhotoUrlDesktop = b.getString(getString(R.string.tag_image_flicker_url_desktop));
		   		changeVisibility(true);
		   		
		   		// Reset the timer
		   		fadeTimer.cancel();	//close that timer
				fadeTimer = new Timer();
		   		fadeTimer.schedule(new TimerTask(){
		   			@Override
		   			public void run(){
		   				hideCaptionsOnUiThread();           	
		   			}
		   		}, FADE_OUT_DELAY);
			}
		}
	};
	
	/**
     * Timer trigger
     */
    private void hideCaptionsOnUiThread(){
    	// TimerTask.run() executes on the Timer's own background thread, so hiding the captions is
    	// posted to the UI thread; views may only be changed from the UI thread.
    	this.runOnUiThread(hideCaptions);
    }
    
    /**
     * The timer updates the UI. We need to do it on the UI thread
     */
    private Runnable hideCaptions = new Runnable() {
    	public void run() {
    		changeVisibility(false);
    	}
    };   
    
    /**
     * Set the visibility of the caption panes
     * @param beVisible show or hide them
     */
    private void changeVisibility(boolean beVisible) {
    	View upper = findViewById(R.id.gallery_top_info_linearlayout);
    	View lower = findViewById(R.id.gallery_bottom_info_linearlayout);
    	if (beVisible) {
    		upper.setVisibility(View.VISIBLE);
    		lower.setVisibility(View.VISIBLE);

    		getActionbar().setActionBarVisibility(true);
    		getActionbar().setActionBarTransparentColour();
    		
    	} else {
    		// The fade-out animation still draws the panes until it ends, even though they are set
    		// INVISIBLE straight after it starts.
    		upper.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
    		lower.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
    		upper.setVisibility(View.INVISIBLE);
    		lower.setVisibility(View.INVISIBLE);
    		getActionbar().setActionBarVisibility(View.INVISIBLE, mFadeOut);
    	}
    }
    
	@Override
	public String getCurrentWidget() {
		return "flickr";
	}
}
