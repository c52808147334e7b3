/*
 * Shows splash artwork full screen, built from an app configuration passed as a JSON string in the
 * intent extras, so the image for each screen density can be previewed. onCreate parses the extra
 * into an AppConfig and loads the image for the device's own density and screen shape. The options
 * menu then reloads it for fixed densities. Each load asks the configuration's artwork for a
 * loading-screen URL and fetches the bitmap on a GetBitmapTask, then toasts a label for the
 * density shown. The image goes into the artwork ImageView when it exists, otherwise into the
 * window background.
 */
package com.allerio.android.activities.others;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.utils.GetBitmapTask;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.help.ProoferUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An easy way to preview splash images for different resolutions by using a different
 * Allerio intent extra in the loading of this file.
 *
 */
public class SplashPreviewActivity extends AlleRioActivity {

	/**
	 * Intent extra key whose value is the app configuration as JSON text.
	 */
	public static final String CONFIG_EXTRA ="config_extra";
	/**
	 * Stays null when no configuration was parsed, and loadSplash then does nothing.
	 */
	private AppConfig config;
	private ImageView iv;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.splash);
        
        iv = (ImageView)findViewById(R.id.artwork);
        
        Bundle b = getIntent().getExtras();

        clearDrawables();
        
        if(b!=null){
        	
        	String json = b.getString(CONFIG_EXTRA);
        	
        	if(json!=null){
        		// Malformed JSON leaves config null, so loadDefaultSplash below still runs but
        		// shows nothing.
        		try{
        		JSONObject cfg = new JSONObject(json);
        		config = new AppConfig(cfg);
        		}catch (JSONException e) {
        			config = null;
				}
        		loadDefaultSplash();
        	}
        }
	}
	
	
	private void loadDefaultSplash(){
		
		float density = getResources().getDisplayMetrics().density;
        // Masks the screen-layout bits down to the long flag, so this is true only for screens the
        // system marks as long.
        boolean isLongScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) == Configuration.SCREENLAYOUT_LONG_YES; 
        
        loadSplash(density, isLongScreen);
	}
	
	private void loadSplash(final float density, final boolean isLongScreen){
		if(config!=null){
    		
    		final String splashUrl = this.config.getArtwork().getLoadingScreen(density, isLongScreen);
        	
    		GetBitmapTask task = new GetBitmapTask(SplashPreviewActivity.this,this.config.getNamespace()){
    			@Override
    			protected void onPreExecute(){
    				// Clearing first means the previous density's image is not left on screen
    				// while the new one downloads.
    				clearDrawables();
    			}
    			@Override
    			protected void onPostExecute(Bitmap result){
    				if(result!=null){
    					UserNotifications.showDefaultToast(SplashPreviewActivity.this, "Loading Splash: "+pretifyScale(density,isLongScreen), false);
    					// Set the proper density on the low resolution bitmaps to stop them from being automatically scaled
						ProoferUtils.setBitmapDensity(result,density);
						Drawable drawable =  new BitmapDrawable(result);
						if(iv!=null){
							iv.setImageDrawable(drawable);
						}
						else{
							getWindow().setBackgroundDrawable(drawable);
						}
    				} else {
    					UserNotifications.showDefaultToast(SplashPreviewActivity.this, "No Splash: "+pretifyScale(density,isLongScreen), false);
    				}
    			}
    		};
    		task.execute(splashUrl);
    	}
	}
	
	private void clearDrawables(){
		if(iv!=null){
			iv.setImageDrawable(null);
		}else{
			getWindow().setBackgroundDrawable(null);
		}
	}
	
	/**
	 * Maps density by thresholds: above 1.5 is XHDPI (2.0 gives XHDPI), above 1.0 is HDPI, or
	 * LHDPI when long (1.5 gives HDPI), and anything else, including 1.0, is MDPI.
	 */
	public String pretifyScale(float density, boolean isLongScreen){
		if(density>1.5f) return "XHDPI";
		else if(density>1.0f){
			return isLongScreen ? "LHDPI" : "HDPI"; 
		} 
		return "MDPI";
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.resolutions, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		long id = item.getItemId();
		// The fixed entries pass density and long-screen values chosen to hit each label of
		// pretifyScale, while the default entry returns to the device's own metrics.
		if(id==R.id.menu_default) loadDefaultSplash();
		else if(id==R.id.menu_mdpi) loadSplash(1.0f, false);
		else if(id==R.id.menu_hdpi) loadSplash(1.5f, false);
		else if(id==R.id.menu_lhdpi) loadSplash(1.5f, true);
		else if(id==R.id.menu_xhdpi) loadSplash(2.0f, false);
		return true;
	}

	@Override
	public String getCurrentWidget() {
		// this is not a tab activity, so returns null
		return null;
	}
	
}
