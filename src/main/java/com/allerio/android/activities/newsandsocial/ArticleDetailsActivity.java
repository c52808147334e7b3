/*
 * Displays one article selected by the "entity_id" extra: its image, title, timestamp, author and
 * HTML body in a WebView. Share and open-in-browser actions are enabled when the article has a
 * non-empty share URL. All values are read in onCreate and the cursor is closed there. Only the
 * title and share URL are kept in fields, for the two click handlers.
 */
package com.allerio.android.activities.newsandsocial;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.help.ScheduleUtils;
import com.allerio.android.utils.intents.IntentFactory;

/**
 * This activity shows the details of an article.
 * It contains a webview which loads the html content of the article
 */
public class ArticleDetailsActivity extends AlleRioActivity{

	/**
	 * Category under which the open event for this screen is sent to analytics.
	 */
	private static final String ANALYTICS_KEY_ARTICLE = "ArticleReader";
	
	private long articleID;
	private Cursor articles;
	private AlleRioDatabase db;
	private String shareUrl;
	private String articleTitle;
	
	private ImageLoader imageLoader;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_article);
        // The action bar title is left empty; the article title goes into the layout's own
        // TextView.
        getActionbar().setTitle("");
        
		// Passes the configured namespace to the ImageLoader as a string; onDestroy stops this
		// loader.
		imageLoader = new ImageLoader(this.getApplicationContext(), ""+ getConfig().getNamespace());
        WebView webView = (WebView)findViewById(R.id.web_content);
        ImageView image = (ImageView)findViewById(R.id.photo);
        TextView title = (TextView)findViewById(R.id.article_subject);
        TextView timestamp = (TextView)findViewById(R.id.article_timestamp);
        TextView author = (TextView)findViewById(R.id.article_author);
                
        setupWebView(webView);
        //load article details
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if(b != null){
        	// The default of -1 skips the lookup when no id is given. An id of 0 still passes the
        	// check below.
        	articleID = b.getLong("entity_id", -1);
        	if (articleID >= 0){
            	db = getDataStore(this).getDB();
            	articles = db.getArticles(articleID, null, false);
            	
            	// Only the first row is used. When no article matches, the views stay as inflated.
            	if (articles.getCount() > 0) {
            		// get the share URL
            		shareUrl = articles.getString(articles.getColumnIndexOrThrow("shareUrl"));
            		// The share and view buttons appear only for a non-null, non-empty share URL.
            		if (shareUrl != null && shareUrl.length() > 0){
            			getActionbar().displayShare(true);
            			getActionbar().displayView(true);
            		}
            		
            		//report the open event
            		AlleRioApplication.analyticsEvent(ANALYTICS_KEY_ARTICLE, "open", ""+articleID);
                	
                	// The image view is touched only when a main image URL exists.
                	String mainImage = articles.getString(articles.getColumnIndexOrThrow("mainImage"));
        			if (mainImage != null && mainImage.length() > 0){
        				image.setTag(mainImage);
        				imageLoader.displayImage(mainImage, image);
        			}
                	
                	articleTitle = articles.getString(articles.getColumnIndexOrThrow("name"));
        			title.setText(articleTitle);
        			
        			String time = articles.getString(articles.getColumnIndexOrThrow("timestamp"));
        			timestamp.setText(ScheduleUtils.doLocalTimeFormat(ScheduleUtils.longDayFormat, time));
        			
        			
        			String sAuthor = articles.getString(articles.getColumnIndexOrThrow("author"));
        			// A null author hides the field, while an empty string keeps it visible but
        			// blank.
        			if (sAuthor != null){
        				author.setText(sAuthor);
        			} else {
        				author.setVisibility(View.GONE);
        			}
                	// The body is wrapped in a minimal page whose relative stylesheet href
                	// resolves against the base URL given below.
                	String html = articles.getString(articles.getColumnIndexOrThrow("html"));
                	//format the html a little before the webview loads it
                	String htmlString = "<html><head>";
                	//link to CSS
                	htmlString += "<link rel=\"stylesheet\" type=\"text/css\" href=\"event.css\">";
                	
                	htmlString += "</head><body class=\"htmlContainer\">";
                	htmlString += html + "</body></html>";
                	
                	webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                    webView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html","utf-8", null);
                	
            	}
            	// Closed whether or not a row was found; nothing reads the cursor after onCreate.
            	articles.close();
            	
        	}
                	
        }
        
    }
    
	/**
	 * Stops the image loader thread.
	 */
	@Override
	protected void onDestroy() {
		// The loader is created unconditionally in onCreate, so it is never null here.
		imageLoader.stopThread();
		super.onDestroy();
	}
	
	/**
	 * Share this article
	 * @param v
	 */
	public void onShareClick(View v){		
		// share the article via the share intent
		String shareSubject = this.articleTitle + " " + this.getConfig().getEventNameShort();
		// For a title "Keynote" and short event name "Expo" the subject is "Keynote Expo", and the
		// text is that subject, a blank line, then the share URL.
		String shareText = shareSubject + "\n\n" + shareUrl;
		
		Intent intent = IntentFactory.newShareIntent(this, shareSubject, shareText);
	    // The chooser lets the user pick the target app each time.
	    Intent choosingIntent = Intent.createChooser(intent, getString(R.string.share_title));
		startActivityCarefully(this, choosingIntent);
	}
	
	/**
	 * Open the article in the browser
	 * @param v
	 */
	public void onViewClick(View v){
		// Opens the share URL in whichever app handles ACTION_VIEW for it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.shareUrl));
		startActivityCarefully(this, intent);
	}

	@Override
	public String getCurrentWidget() {
		return null;
	}
    
}
