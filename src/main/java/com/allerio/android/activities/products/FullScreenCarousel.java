/*
 * Shows a full-screen swipeable gallery of image URLs passed in the intent, opening at a given
 * position, with caption bars and a position counter that fade out after a delay. Each selection
 * posts a message carrying the item's position to galleryItemSelectedHandler, which refreshes the
 * captions and the "n/total" counter. Touches and selections both show the overlay and restart
 * fadeTimer, whose task hides the overlay through runOnUiThread after FADE_OUT_DELAY.
 * selectedItem, set on each selection, is the index the share and view actions use to pick a URL.
 * onDestroy clears pending messages, the timer and the image loader thread.
 */
package com.allerio.android.activities.products;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.adapters.base.FullScreenCarouselAdapter;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.intents.IntentFactory;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FullScreenCarousel extends AlleRioActivity {

    private TextView tvPhotoDesc1;
    private TextView tvPhotoDesc2;
    private TextView tvPhotoPosition;
    private Gallery gallery;
    private ArrayList<String> imageUrls;
    private int photoPosition;
    private ImageLoader imageLoader;
    private FullScreenCarouselAdapter adapter;
    private Animation mFadeOut;
    /**
     * Replaced rather than reused after each cancel, because a cancelled java.util.Timer cannot
     * schedule new tasks.
     */
    private Timer fadeTimer;
    /**
     * Set from the selected view's position tag. It stays null until the first selection, and
     * onShareClick and onViewClick both index imageUrls with it.
     */
    private Integer selectedItem;
    private String description1;
    private String description2;
    /**
     * Milliseconds of inactivity before the overlay fades; each rescheduled hide task uses this
     * delay.
     */
    private static final  int FADE_OUT_DELAY = 2000;


    //Constants for intent bundles etc.
    public static final String EXTRA_PHOTO_POSITION = "photo_number";
    public static final String PHOTOSET_ID_EXTRA = "photoset_id";
    public static final String EXTRA_PHOTO = "photo";
    public static final String EXTRA_PHOTOSET_DESCRIPTION_1 = "photoset_desc_1";
    public static final String EXTRA_PHOTOSET_DESCRIPTION_2 = "photoset_desc_2";


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_photo_carousel);


        //Initialise components on the screen.
        getActionbar().displayShare(true);
        getActionbar().displayView(true);
        getActionbar().setActionBarTransparentColour();
        getActionbar().bringActionBarToFront();
        getActionbar().setTitle("");
        this.gallery = (Gallery) findViewById(R.id.flicker_gallery_view);
        this.tvPhotoDesc1 = (TextView) findViewById(R.id.caption_title);
        this.tvPhotoDesc2 = (TextView) findViewById(R.id.caption_date);
        this.tvPhotoPosition = (TextView) findViewById(R.id.caption_position);
        this.mFadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        this.imageLoader = new ImageLoader(this, R.drawable.photo_placeholder, false, ""+ getConfig().getNamespace());

        //Get extras
        Bundle b = getIntent().getExtras();
        // A missing position extra makes getInt return 0, so the gallery opens at the first image.
        photoPosition = b.getInt(FullScreenCarousel.EXTRA_PHOTO_POSITION);
        description1 = b.getString(FullScreenCarousel.EXTRA_PHOTOSET_DESCRIPTION_1);
        description2 = b.getString(FullScreenCarousel.EXTRA_PHOTOSET_DESCRIPTION_2);

        fadeTimer = new Timer();
        // getUrls also assigns the imageUrls field, so this assignment stores the same list.
        imageUrls = getUrls();

        gallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent mEvent) {
                if (view != null) {

                    changeVisibility(true);
                    fadeTimer.cancel();
                    fadeTimer = new Timer();
                    // The task runs on the timer's own background thread, so it has to go through
                    // hideCaptionsOnUiThread before touching views.
                    fadeTimer.schedule(new TimerTask() { public void run() { hideCaptionsOnUiThread();  }}, FADE_OUT_DELAY);
                }
                // Returning false lets the Gallery still handle the touch for scrolling and
                // flinging. The listener only shows the overlay and restarts the countdown.
                return false;
            }
        });

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                if ( v == null) return;

                Message m = Message.obtain();
                Bundle b = new Bundle();

                // The position is read from a tag on the item view under tag_image_position, not
                // taken from the listener's position argument.
                Integer pos = (Integer) v.getTag(R.string.tag_image_position);
                selectedItem = pos;

                // If the tag is absent, the bundle lacks the key, and the handler's getInt falls
                // back to 0, which shows "1/n".
                if(pos != null)
                    b.putInt(getString(R.string.tag_image_position), pos);

                m.setData(b);
                galleryItemSelectedHandler.sendMessage(m);
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });

        populateGallery();

    }

    /**
     * Null or empty text hides the view with GONE so it takes no space, rather than leaving a
     * blank caption line.
     */
    private void setTextView(TextView tv, String text){

        if(text != null && text.length() > 0){
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
        else{
            tv.setText("");
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the URL list from the EXTRA_PHOTO extra into imageUrls and returns it. With no extras,
     * the field keeps its current value.
     */
    public ArrayList<String> getUrls() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) imageUrls = extras.getStringArrayList(EXTRA_PHOTO);

        return imageUrls;
    }

    /**
     * Populates the image gallery
     */
    private void populateGallery() {

        adapter = new FullScreenCarouselAdapter(imageUrls, ImageView.ScaleType.FIT_CENTER, this, imageLoader);
        gallery.setAdapter(adapter);
        // Passing false skips the scroll animation, so the gallery appears directly at
        // photoPosition.
        gallery.setSelection(photoPosition, false);

    }

    /**
     * Upon clean up of this class, stop the background thread for image
     * download.
     */
    @Override
    protected void onDestroy() {
        // Pending messages are removed first so the handler cannot update views or reschedule
        // fadeTimer after teardown. The timer is then cancelled so no hide task runs afterwards.
        galleryItemSelectedHandler.removeCallbacksAndMessages(null);
        fadeTimer.cancel();
        imageLoader.stopThread();
        super.onDestroy();
    }

    /**
     * Created without an explicit looper, so it binds to the thread that builds the activity, the
     * main thread, and handleMessage can update views directly.
     */
    private Handler galleryItemSelectedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();

            if (b != null) {

                // The stored index is zero-based, so it is shifted by one for display. For
                // example, tag 4 in a 10-item gallery shows "5/10".
                String pos = String.valueOf(b.getInt(getString(R.string.tag_image_position)) + 1);
                pos += "/" + gallery.getCount();

                // set the text view to be the title of the current image
                setTextView(tvPhotoDesc1, description1);
                setTextView(tvPhotoDesc2, description2);

                // ...and the position text view
                tvPhotoPosition.setText(pos);

                //show the popup UI elements
                changeVisibility(true);
                //TODO - this should be sorted by proper timer management!
                fadeTimer.cancel();
                fadeTimer = new Timer();
                fadeTimer.schedule(new TimerTask() { public void run() { hideCaptionsOnUiThread();  }}, FADE_OUT_DELAY);
            }
        }
    };

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Keeps the URL list across configuration changes.
        return imageUrls;
    }

    private void hideCaptionsOnUiThread(){
        this.runOnUiThread(hideCaptions);
    }

    private Runnable hideCaptions = new Runnable() {
        public void run() {

            //This method runs in the same thread as the UI.

            changeVisibility(false);
        }
    };

    /**
     * Showing is immediate. Hiding plays the shared fade-out animation on both caption bars and
     * the action bar, and sets them INVISIBLE so their layout space is kept. The two bars are
     * looked up again on each call.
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
            upper.startAnimation(mFadeOut);
            lower.startAnimation(mFadeOut);
            upper.setVisibility(View.INVISIBLE);
            lower.setVisibility(View.INVISIBLE);
            getActionbar().setActionBarVisibility(View.INVISIBLE,mFadeOut);
        }
    }

    public void onShareClick(View v) {
    	String subject = String.format(getString(R.string.flickr_share), getString(R.string.app_name));
        // The share text is the formatted subject, a blank line, then the URL of the selected
        // image.
        String message = subject + "\n\n" + imageUrls.get(selectedItem);

        Intent intent = IntentFactory.newShareIntent(this, subject, message);

        startActivityCarefully(this, Intent.createChooser(intent, getString(R.string.share_title)));
    }
    
    public void onViewClick(View v) {
       // Hands the selected image URL to whichever app handles ACTION_VIEW for it.
       Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(imageUrls.get(selectedItem)));
       startActivityCarefully(this, intent);
    }
    
    @Override
	public String getCurrentWidget() {
    	// Returns null, so unlike PoiWidgetActivity's "poi", this screen names no current widget.
    	return null;
	}
}
