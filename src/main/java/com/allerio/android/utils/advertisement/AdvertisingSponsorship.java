/*
 * Shows a sponsor banner in the activity's footer ad view and handles taps on it. The constructor
 * finds the footer view and reads its tag as the orientation, which defaults to "bottom". setup()
 * must run before anything is shown: it loads the slide-in animation, finds the image view, builds
 * an ImageLoader keyed by the namespace, and starts GetBitmapTask. That task fetches the bitmap in
 * the background and, on the UI thread, puts it in the image and makes the footer visible.
 * adClick() uses the sponsor link type to open an exhibitor, or to resolve an info page from the
 * config or the database and open it.
 */
package com.allerio.android.utils.advertisement;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.container.Param;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.config.BaseConfig;
import com.allerio.android.db.config.widgets.InfoPageConfig;
import com.allerio.android.db.config.widgets.WidgetConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.string.StringUtils;

public class AdvertisingSponsorship extends AdvertisementAbstract {

	/**
	 * The footer_ad view, or null when the layout has none; in that case setup() does nothing and
	 * no banner appears.
	 */
	private final View view;
	private BaseConfig cfg;
	private final Activity activity;
	/**
	 * A "top" footer is made visible as soon as setup() runs; any other value keeps it as the
	 * layout left it until the bitmap arrives, then slides it in.
	 */
	private final String orientation;
	private final long mNamespace;
	private Animation slideUp;

	private ImageView ad;
	private ImageLoader imageLoader;

	public AdvertisingSponsorship(final Activity activity, final BaseConfig cfg, final long namespace) {
		Log.d("MitaTia", "^ ADV: New "+getClass().getSimpleName());
		this.activity = activity;
		this.cfg = cfg;
		this.view = activity.findViewById(R.id.footer_ad);
		
		mNamespace = namespace;
		
		// The tag must be a String when present, since the cast below would otherwise throw.
		Object value = view != null ? view.getTag() : null;
		if (value != null)
			orientation = (String)value;				
		else
			orientation = "bottom";				
	}

	@Override
	public void setup() {
		
        final boolean initialised = view != null;

        // When the view is missing, sponsoring is off or there is no banner URL, slideUp, ad and
        // imageLoader stay null; adClick() does not use them.
        if (initialised && cfg.isSponsorDisplayed()) {
        	
            if (cfg.getSponsorBannerUrl() != null) {
            	
            	if (orientation.equals("top"))
            		view.setVisibility(View.VISIBLE);
            	
        		slideUp = AnimationUtils.loadAnimation(activity,R.anim.slidein);

        		ad = (ImageView) activity.findViewById(R.id.footer_ad_img);
        		
        		// The loader is keyed by the namespace as text, e.g. namespace 42 gives "42".
        		imageLoader = new ImageLoader(activity, ""+mNamespace);
        		
        		// This has to come after ad, slideUp and imageLoader are assigned, because the
        		// task's background and UI callbacks read them.
        		new GetBitmapTask().execute(cfg.getSponsorBannerUrl());
            }
            
        }  
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}
	
	@Override
	protected void finalize() throws Throwable {
		// imageLoader is null when setup() never got as far as creating it.
		if (imageLoader != null)
			imageLoader.stopThread();
		super.finalize();
	}

	
	class GetBitmapTask extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground( String... params) {
			
			Bitmap bitmap = null;
			
			String url = params[0];
			
			// A URL that fails StringUtils.has makes the task return null, so onPostExecute leaves
			// the footer untouched.
			if (StringUtils.has(url)) {
			
				url = normaliseUrl(url);
				
				bitmap = imageLoader.getImageBitmap(url);
				
				
			} else {
			
				Log.w("MitaTia", "^ ADV: URL Error  "+url);
			
			}
			
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A failed download (null bitmap) leaves the view's visibility unchanged.
			if (result != null) {
				ad.setImageBitmap(result);
				
				if (orientation.equals("top"))
	        		view.setVisibility(View.VISIBLE);
				else {
					// The animation is started on the view before it is made visible, so the view
					// slides in rather than popping in.
					view.startAnimation(slideUp);
					view.setVisibility(View.VISIBLE);
				}
			}
			
		}
		
		
		
	}
	
	@Override
	public void adClick() {
		// The analytics event is sent on every tap, including taps on link types that lead
		// nowhere.
		AlleRioApplication.analyticsEvent("Advert", "clicked", null);
		// Link type 2 opens an exhibitor, 1 opens an info page, and any other value does nothing
		// further.
		switch (cfg.getSponsorLinkType()) {
		case 2:
					
			MixPanel.action("advert_clicked", new Param("advert_id", ""+cfg.getSponsorExhibitor()), new Param("type", "exhibitor") );
			
			Intent intent = IntentFactory.getEntityDetailsIntent(activity, "exhibitors", cfg.getSponsorExhibitor(), null);
			AlleRioActivity.startActivityCarefully(activity, intent );
			break;
		case 1:
			
			MixPanel.action("advert_clicked", new Param("advert_id", ""+cfg.getSponsorInfoPage()), new Param("type", "inforpage") );
			
			InfoPageConfig info = null;
			// The info page is looked up in the app config first; the database is used only when
			// the config does not have it.
			final AppConfig appCfg = DataStoreSingleton.getInstance(activity).getConfig(activity,false);
			info = appCfg.getWidgets().getInfoPage(cfg.getSponsorInfoPage());
			Intent navIntent = null;
        	if (info == null) {
        		// Not in the config: look the info page up in the database by ID
        		final AlleRioDatabase db = DataStoreSingleton.getInstance(activity).getDB();
        	    final Cursor infopages = db.getInfoPage(cfg.getSponsorInfoPage());
        		// An empty result leaves navIntent null, so nothing is started; the cursor is
        		// closed in either case.
        		if(infopages.getCount() > 0) {
        			String type = infopages.getString(infopages.getColumnIndex("type"));
        			String url = infopages.getString(infopages.getColumnIndex("url"));
        			
        			if ("page".equals(type)) {
        				navIntent = IntentFactory.getEntityDetailsIntent(activity, "infopages", cfg.getSponsorInfoPage(), null);
        			} else if(url != null && url.trim().length() > 0) {
        				navIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));	
        			} else {
        				// No type or no address: open the details page anyway
        				navIntent = IntentFactory.getEntityDetailsIntent(activity, "infopages", cfg.getSponsorInfoPage(), null);
        			}
        		}
                infopages.close();
        		
        	} else {
        		
	        	// A "list" page opens its info modules with the page name as the title, and a
	        	// "page" opens its details. Any other type opens its URL in a viewer, but only
	        	// when the URL is not blank.
	        	if ("list".equals(info.getType()) ) {
	        		// Navigate to infopage with this ID as the root
	            	navIntent = WidgetConfig.getNavIntent(activity, appCfg.getWidgets().getInfoModules(activity, info), info.getName());
	        	} else if("page".equals(info.getType())) {
	            	navIntent = IntentFactory.getEntityDetailsIntent(activity, "infopages", info.getId(), null);
	        	} else {
	        		if (info.getUrl() != null && info.getUrl().trim().length() > 0) {
		        		navIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl()));
	        		} else {
	        			navIntent = null;
	        		}
	        	}
	        	
        	} 
        	
			// The target activity gets "hide_advert" set to true in its extras.
			if (navIntent != null) {
				Bundle b = new Bundle();
				b.putBoolean("hide_advert", true);
				navIntent.putExtras(b);
				activity.startActivity(navIntent);
			}
			
			break;
		default:
			break;
		}
		
	}

}
