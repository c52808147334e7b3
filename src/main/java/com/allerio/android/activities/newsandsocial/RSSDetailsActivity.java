/*
 * Shows a single RSS article: its title, formatted publish date, optional thumbnail and HTML body
 * in a WebView. onCreate reads the parcelled item and a thumbnail URL from the extras. The item's
 * link becomes shareUrl, and the share and view actions and the view-original segment appear only
 * when that link is non-empty. onShareClick and onViewClick both use shareUrl, which onResume also
 * passes to the analytics breadcrumb.
 */
package com.allerio.android.activities.newsandsocial;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.social.rss.RssItem;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.help.ScheduleUtils;
import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.string.StringUtils;

public class RSSDetailsActivity extends AlleRioActivity {
    
    /**
     * Extra keys for the parcelled RssItem and an optional thumbnail URL supplied by the caller.
     */
    public final static String RSS_ITEM_EXTRA = "rss_item";
    public final static String RSS_THUMBNAIL = "rss_thumb";

    private RssItem item;
    private String shareUrl;
    private String articleTitle;
    private String mThumbnailUrl;
    
    private ImageView mIvThumbnail;
    private ImageLoader mImageLoader;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_rss);
        
        // Set custom title bar for EG app
    	getActionbar().setTitle("");
        
        final WebView wv = (WebView)findViewById(R.id.web_content);
        final TextView title = (TextView)findViewById(R.id.article_subject);
        final TextView timestamp = (TextView)findViewById(R.id.article_timestamp);
        
        mIvThumbnail = (ImageView) findViewById(R.id.article_thumbnail);
        
        setupWebView(wv);
        
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
        	item = b.getParcelable(RSS_ITEM_EXTRA);
        	mThumbnailUrl = b.getString(RSS_THUMBNAIL);
        	
        	articleTitle = item.getTitle();
            shareUrl = item.getLink();
            // The title is run through Html.fromHtml so that entities and inline tags render; a
            // missing title leaves the view blank.
            if (StringUtils.has(articleTitle)) {
	            title.setText(Html.fromHtml(articleTitle));
            } else {
            	title.setText("");
            }
            
            // With no publish date the timestamp is blank; otherwise it is formatted with the long
            // day format.
            timestamp.setText(item.getPubDate() != null ? ScheduleUtils.doRSSLocalTimeFormat(ScheduleUtils.longDayFormat, item.getPubDate()) : "");
            
            if(item.getContent() != null) {
                // The item content is wrapped in a minimal HTML document whose head links
                // event.css and whose body carries the htmlContainer class.
                String html = new String(item.getContent());
                String header = ("<html><head>");
                header += ("<link rel=\"stylesheet\" type=\"text/css\" href=\"event.css\">");
                header += ("</head><body class=\"htmlContainer\">");

                StringBuffer sb = new StringBuffer(html);
                sb.append("</body></html>");
                html = header + sb.toString();
				wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                // The asset base URL lets the relative href "event.css" resolve to the app's
                // assets folder.
                wv.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
            }
        }
        
        // The thumbnail is loaded only for a non-empty URL; otherwise the view is hidden so no
        // blank space is left.
        if (mThumbnailUrl != null && mThumbnailUrl.length() >= 1) {
        	mImageLoader = new ImageLoader(this, getConfig().getNamespace() + "");
	        mImageLoader.displayImage(mThumbnailUrl, mIvThumbnail);
        } else {
        	mIvThumbnail.setVisibility(View.GONE);
        }
        
        // Share and view are offered only for a non-empty link, since onShareClick and onViewClick
        // both build on shareUrl.
        if (shareUrl != null && shareUrl.length() > 0) {
        	getActionbar().displayShare(true);
        	getActionbar().displayView(true);
        	findViewById(R.id.segment_viewOriginal).setVisibility(View.VISIBLE);
        } 
    }
    
 	public void onShareClick(View v) {
		// The message is "title - app name"; it is passed alone and again followed by a blank line
		// and the link.
		String msg = articleTitle + " - " + getString(R.string.app_name);
 		Intent intent = IntentFactory.newShareIntent(this, msg, msg + "\n\n" + shareUrl);
 		startActivityCarefully(this, Intent.createChooser(intent, getString(R.string.share_title)));
 	}
    
    public void onViewClick(View v) {
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
    	startActivityCarefully(this, intent);
    }
    
    @Override
    protected void onResume() {
		// shareUrl is null here when the extras held no item link.
		MixPanel.breadCrumbUpdate("news", "details", shareUrl);
        super.onResume(); 
    }
    
    @Override
	public String getCurrentWidget() {
		return "news";
	}
}
