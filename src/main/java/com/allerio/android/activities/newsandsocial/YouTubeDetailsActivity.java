/*
 * Shows one YouTube video passed in as a parcelable intent extra: title, publish date, rating,
 * views, duration, large thumbnail and an HTML-escaped description rendered in a WebView. onCreate
 * fills every view once from the entry and keeps its URL in shareUrl, which the share, view and
 * thumbnail handlers and the onResume analytics call all read. The static doFormat helper parses
 * YouTube's timestamp text and reformats it with any supplied DateFormat.
 */
package com.allerio.android.activities.newsandsocial;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.social.YouTube;
import com.allerio.android.utils.ImageLoader;
import com.allerio.android.utils.help.ScheduleUtils;
import com.allerio.android.utils.intents.IntentFactory;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class YouTubeDetailsActivity extends AlleRioActivity {
	
	public static final String VIDEO_ENTRY_EXTRA = "video";
	/**
	 * The 'T' and 'Z' are matched as literal letters, so a value like "2012-03-05T14:30:00.000Z"
	 * is read in UTC.
	 */
	public static DateFormat youtubeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	/**
	 * Kept in UTC so a Date built from a duration formats as elapsed time; in a zone with a
	 * half-hour offset the minutes shown would otherwise be shifted by 30.
	 */
	private static DateFormat durationFormat = new SimpleDateFormat("mm:ss");
	static {
		youtubeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Null when the activity was started without extras, in which case no view is filled and
	 * shareUrl stays null too.
	 */
	private YouTube.VideoEntry video;
	private String articleTitle;
	private String shareUrl;
	private ImageLoader imageLoader;

	/**
	 * Every field below is filled only inside the extras check, so the handlers that open or share
	 * shareUrl rely on the entry having been delivered.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_youtube);
		getActionbar().setTitle("");

		imageLoader = new ImageLoader(getApplicationContext(), false, getConfig().getNamespace()+"");

		WebView webView=(WebView)findViewById(R.id.web_content);
		ImageView image = (ImageView)findViewById(R.id.photo);
		ImageView photoOverlay = (ImageView)findViewById(R.id.photoOverlay);
		TextView title = (TextView)findViewById(R.id.article_subject);
		TextView timestamp = (TextView)findViewById(R.id.article_timestamp);
		TextView meta = (TextView)findViewById(R.id.article_meta);
		setupWebView(webView);

		Intent intent=getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
        	video = (YouTube.VideoEntry) b.getParcelable(VIDEO_ENTRY_EXTRA);
        	this.shareUrl = video.getUrl();
        	// The share and view actions are shown only when there is a non-empty URL for them to
        	// act on.
        	if (shareUrl != null && shareUrl.length() > 0) {
            	getActionbar().displayShare(true);
            	
            	getActionbar().displayView(true);
        	}
        	
        	title.setText(video.getTitle());
        	
			timestamp.setText(doFormat(ScheduleUtils.longDayFormat, video.getDate()));
			String rating = String.format(getString(R.string.youtube_rating_fmt), video.getRating());
			String views = String.format(getString(R.string.youtube_views_fmt), video.getPlays());
			Date time = new Date(video.getDurationSeconds() * 1000); // duration is in seconds, Date takes milliseconds
			// Under an hour the pattern prints only minutes and seconds of that instant, so 125 seconds
			// shows as "02:05"; longer videos also show hours.
			long secs = video.getDurationSeconds();
			// For 3725 seconds the long branch gives 3725/3600 = 1, (3725/60)%60 = 62%60 = 2 and
			// 3725%60 = 5, so "1:02:05".
			String durationText = secs >= 3600 ? String.format("%d:%02d:%02d", secs / 3600, (secs / 60) % 60, secs % 60) : durationFormat.format(time);
			String duration = String.format(getString(R.string.youtube_duration_fmt), durationText);
			meta.setText(rating + "  " + views + "  " + duration);
			
			String url = video.getThumbnailLarge();
			if (url != null && url.length() > 0) {
				image.setTag(url);
				imageLoader.displayImage(url, image);
			} 
			
			if (video.getDescription() != null) {
				// Escaping makes the description display as plain text, so any angle brackets or
				// ampersands in it cannot become markup in the page.
				String html = TextUtils.htmlEncode(video.getDescription());
				String content = "<html><head>";
				content += "<link rel=\"stylesheet\" type=\"text/css\" href=\"event.css\">";
				content += "</head><body class=\"htmlContainer\">";
				content += html;
				content += "</body></html>";

				webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				// The asset base URL lets the relative "event.css" link resolve to the app's
				// bundled assets.
				webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null); 
			}
		}
	}
	
	@Override
	protected void onResume() {
		MixPanel.breadCrumbUpdate("youtube", "details", shareUrl);
		super.onResume();
	}

	@Override
    public String getCurrentWidget() {
	    return "youtube";
	}
	
	@Override
	protected void onDestroy() {
    	// Stops the loader's worker thread before the activity goes away.
    	imageLoader.stopThread();
		super.onDestroy();
	}
	
	/**
	 * Always parses with youtubeFormat, whatever fmt is passed, and only formats with fmt; text
	 * that does not match that pattern is logged and turns into an empty string.
	 */
	public static String doFormat(DateFormat fmt, String value) {
		Date d;
		try {
			d = youtubeFormat.parse(value);
			return fmt.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Opens shareUrl with whatever app handles ACTION_VIEW; this one calls startActivity directly,
	 * unlike onViewClick.
	 */
	public void onThumbnailClick(View v) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(shareUrl));
		startActivity(intent);
	}
	
	public void onShareClick(View v) {
		// The app name is substituted into the share text, and the URL is appended after a blank
		// line in the message body.
		String msg = String.format(getString(R.string.youtube_share), getString(R.string.app_name));
		Intent intent = IntentFactory.newShareIntent(this, msg, msg + "\n\n" + shareUrl);
        startActivityCarefully(this, Intent.createChooser(intent, getString(R.string.share_title)));
	}
	
	public void onViewClick(View v) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(shareUrl));
		startActivityCarefully(this, intent);
	}
}
