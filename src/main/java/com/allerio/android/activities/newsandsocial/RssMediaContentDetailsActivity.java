/*
 * Shows one media RSS item: its title, publish date, thumbnail and HTML description, with a play
 * overlay when the item can be played back. onCreate reads the parcelled item and a fallback
 * thumbnail from the extras. It picks a share URL, the article link when that is a valid URL and
 * the content URL otherwise, and offers share and view only when that URL is non-empty. Thumbnail
 * and view clicks both open the item through IntentFactory.getViewIntent, while share builds a
 * chooser around the title and share URL. The image loader thread is stopped in onDestroy.
 */
package com.allerio.android.activities.newsandsocial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.social.rss.RssItem;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.help.ScheduleUtils;
import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.string.StringUtils;

public class RssMediaContentDetailsActivity extends AlleRioActivity {
    
	/**
	 * The item key differs from the "rss_item" key used by the article details screen, so callers
	 * must use this constant.
	 */
	public final static String RSS_ITEM_EXTRA = "extra_rss_item";
    public final static String RSS_THUMBNAIL = "rss_thumb";

    private RssItem mRssItem;
    private String mFallbackThumbnail;
    
    private String shareUrl;

    private ImageLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_media);
        
        // Set custom title bar for EG app
    	getActionbar().setTitle("");
    	
    	mImageLoader = new ImageLoader(getApplicationContext(), false, getConfig().getNamespace() + "");
		
        WebView wv = (WebView) findViewById(R.id.web_content);
        ImageView image = (ImageView) findViewById(R.id.photo);
        ImageView imageOverlay = (ImageView) findViewById(R.id.photoOverlay);
        TextView title = (TextView) findViewById(R.id.article_subject);
        TextView timestamp = (TextView) findViewById(R.id.article_timestamp);
        View viewOriginalSegment = findViewById(R.id.segment_viewOriginal);
        
        setupWebView(wv);
        
        final Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
        	mRssItem = b.getParcelable(RSS_ITEM_EXTRA);
        	mFallbackThumbnail = b.getString(RSS_THUMBNAIL);
        	
        	// Prefer a valid Article link over the Direct Content URL for sharing and viewing...
        	if (mRssItem.getLink() != null && URLUtil.isValidUrl(mRssItem.getLink())) {
        		shareUrl = mRssItem.getLink();
        	} else {
        		shareUrl = mRssItem.getContentUrl();
        	}
        	
            // Share and view actions appear only when some share URL was found.
            if (shareUrl != null && shareUrl.length() > 0) {
            	getActionbar().displayShare(true);
            	getActionbar().displayView(true);
            }
        	
            title.setText(mRssItem.getTitle());
            // A missing publish date leaves the timestamp blank.
            String s = (mRssItem.getPubDate() != null) ? ScheduleUtils.doRSSLocalTimeFormat(ScheduleUtils.longDayFormat,mRssItem.getPubDate()) : "";
            timestamp.setText(s);
            
            String url = mRssItem.getThumbnailUrl();
            // The item's own thumbnail is preferred and the extras' thumbnail is the fallback;
            // with neither, the image keeps its layout default.
            if (!StringUtils.has(url)) {
            	url = mFallbackThumbnail;
            }
            
            if (StringUtils.has(url)) {
            	image.setTag(url);
            	mImageLoader.displayImage(url, image);
            }
            
            // Overlay play icon when item can be played...
            if (mRssItem.isPlaybackable()) {
            	imageOverlay.setVisibility(View.VISIBLE);
            	viewOriginalSegment.setVisibility(View.GONE);
            } else {
            	imageOverlay.setVisibility(View.GONE);
            	viewOriginalSegment.setVisibility(View.VISIBLE);
            }
            
            if (mRssItem.getDescription() != null) {
                // The description is wrapped in an HTML document linking event.css, which the
                // asset base URL below resolves from the app's assets.
                StringBuffer sb = new StringBuffer();

				sb.append("<html><head>");
                sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"event.css\">");
                sb.append("</head><body class=\"htmlContainer\">");
				sb.append(mRssItem.getDescription());
				sb.append("</body></html>");

				wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				wv.loadDataWithBaseURL("file:///android_asset/", sb.toString(), "text/html", "utf-8", null);
            }
        }
    }
    
    @Override
	protected void onResume() {
		super.onResume();
	}	
	
	@Override
	protected void onDestroy() {
		// Stops the image loader's worker thread with the activity.
		mImageLoader.stopThread();
		super.onDestroy();
	}
    
	/**
	 * Tapping the thumbnail opens the same view intent as the view action.
	 */
	public void onThumbnailClick(View v) {
		startActivityCarefully(this, IntentFactory.getViewIntent(this, mRssItem));
	}
	
 	public void onShareClick(View v) {
 		//Prepare share intent
 		String msg = mRssItem.getTitle() + " - " + getString(R.string.app_name);
 		// The message is passed alone and again followed by a blank line and the share URL.
 		Intent intent = IntentFactory.newShareIntent(this, msg, msg + "\n\n" + shareUrl);
 		startActivityCarefully(this, Intent.createChooser(intent, getString(R.string.share_title)));
 	}
 	
    public void onViewClick(View v) {
		startActivityCarefully(this, IntentFactory.getViewIntent(this, mRssItem));
    }
    
	@Override
	public String getCurrentWidget() {
		// Always reports "rssfeed" for this screen.
		return "rssfeed";
	}
    
}
