/*
 * Shows HTML passed in the extras inside a WebView, wrapped in a page that links event.css and
 * uses a body with class htmlContainer. Content that is missing or empty gives an empty body. The
 * advert is shown unless hide_advert is true.
 */
package com.allerio.android.activities.multievent;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.string.StringUtils;

/**
 * This Activity displays an HTML holder page.
 */
public class HolderPageActivity extends AlleRioActivity {

	public static final String EXTRA_HTML_TO_DISPLAY = "extra_html";


	@Override
	public String getCurrentWidget() {
		return null;
	}

	/* 
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infopage);


		WebView wv = (WebView) findViewById(R.id.web_content);
		setupWebView(wv);

		// Retrieve data from Intent
		Intent intent = this.getIntent();
		Bundle b = intent.getExtras();

		String htmlToDisplay = "";

		// Without extras no advert is shown and the body stays empty.
		if (b != null) {
			// Show or hide advert
			if (!b.getBoolean("hide_advert", false))
				showAdvert();

			htmlToDisplay = b.getString(EXTRA_HTML_TO_DISPLAY);
			Log.d("MitaTia", "^ HOLDING: '" + htmlToDisplay + "'");
			// Resetting to "" stops a null from being concatenated into the page as the text null.
			if (!StringUtils.has(htmlToDisplay))
				htmlToDisplay = "";
		}

		Log.d("MitaTia", "^ HOLDING: '" + htmlToDisplay + "'");

		
		String html = "<html><head>";
		html += "<link rel=\"stylesheet\" type=\"text/css\" href=\"event.css\">";
		html += "</head><body class=\"htmlContainer\">";
		
		
		html += htmlToDisplay + "</body></html>";
				

		wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

	}

}
