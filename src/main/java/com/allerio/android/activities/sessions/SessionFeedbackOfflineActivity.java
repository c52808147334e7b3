/*
 * Shows a locally stored HTML questionnaire in a WebView, fills its fields, and captures what the
 * user submits. onCreate reads the form and thank-you paths from the intent and prefixes them with
 * the file scheme. turnThisIntoABrowser then installs CustomViewClient and the FORMOUT bridge
 * before the form is loaded. When the form page finishes, CustomViewClient fills fields from the
 * token file and injects JS_INJECT, which serializes the form on a submit click and passes the
 * result to processFormData (stored in mPostBody). A later page whose URL ends in ".php" triggers
 * submitForm, then either the thank-you page or a toast followed by finish.
 */
package com.allerio.android.activities.sessions;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.net.analytics.mitatia.Analytics;
import com.allerio.android.services.ffq.FireAndForgetQueueNetwork;
import com.allerio.android.services.ffq.container.FfQueueItem;
import com.allerio.android.utils.FileIoUtil;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.string.MitaTiaTokenReplacer;

import java.net.URL;
import java.util.ArrayList;

/**
 * Fire & Forget Questionnaire Viewer
 */
@SuppressLint("SetJavaScriptEnabled")
public class SessionFeedbackOfflineActivity extends AlleRioActivity implements DownloadListener {
	/**
	 * Both path extras carry bare file-system paths, which onCreate turns into file-scheme URLs.
	 * The entity id is read under the literal key "entity_id" rather than a constant.
	 */
	public static final String FORM_PATH_EXTRA = "form_path";
	public static final String THANKYOU_PATH_EXTRA = "thankyou_path";
    public static final String TITLE_EXTRA = "item_title";
	
	/**
	 * Fallback submit target, used when url.txt yields null or an empty string; the serialized
	 * form data is appended directly after the trailing "?".
	 */
	public static final String SUBMIT_URL_DEFAULT = "http://www.formstack.com/m/index.php?";
	
	// serializes the first form and hands the data to FORMOUT when a submit button is clicked
	private static final String JS_INJECT = "function serialize(form){if(!form||form.nodeName!=='FORM'){return }var i,j,q=[];for(i=form.elements.length-1;i>=0;i=i-1){if(form.elements[i].name===''){continue}switch(form.elements[i].nodeName){case'INPUT':switch(form.elements[i].type){case'text':case'hidden':case'password':case'button':case'reset':case'submit':q.push(form.elements[i].name+'='+encodeURIComponent(form.elements[i].value));break;case'checkbox':case'radio':if(form.elements[i].checked){q.push(form.elements[i].name+'='+encodeURIComponent(form.elements[i].value))}break;case'file':break}break;case'TEXTAREA':q.push(form.elements[i].name+'='+encodeURIComponent(form.elements[i].value));break;case'SELECT':switch(form.elements[i].type){case'select-one':q.push(form.elements[i].name+'='+encodeURIComponent(form.elements[i].value));break;case'select-multiple':for(j=form.elements[i].options.length-1;j>=0;j=j-1){if(form.elements[i].options[j].selected){q.push(form.elements[i].name+'='+encodeURIComponent(form.elements[i].options[j].value))}}break}break;case'BUTTON':switch(form.elements[i].type){case'reset':case'submit':case'button':q.push(form.elements[i].name+'='+encodeURIComponent(form.elements[i].value));break}break}}return q.join('&')};function parseForm(event) {window.FORMOUT.processFormData(serialize(document.forms[0]))}var inputs = document.forms[0].getElementsByTagName('input');for (var i = 0; i < inputs.length; i++) {    if (inputs[i].getAttribute('type') == 'submit') {        inputs[i].addEventListener('click', parseForm, false);    }}";
	
	private String mFormPath; 
	private String mThankYouPath; 
	
	private long mEntityId;
	private String mEntityTitle;
	
	private WebView mWebView;
	
	/**
	 * Holds the last string pushed by the FORMOUT bridge. It starts empty, so a ".php" page
	 * reached before any submit click queues an empty body.
	 */
	private String mPostBody = "";

	@Override
	public String getCurrentWidget() {
		return "schedule";
	}

	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d("MitaTia", "^ OFFLINE_FB: Opened SessionFeedbackOfflineActivity");
        
        setContentView(R.layout.activity_infopage);
        
        mWebView = (WebView)findViewById(R.id.web_content);
        
        setupWebView(mWebView);

        final Bundle extras = getIntent().getExtras();
        
        if (extras != null) {
        	mFormPath = extras.getString (FORM_PATH_EXTRA);
        	mThankYouPath = extras.getString (THANKYOU_PATH_EXTRA);
        	
        	mEntityId = extras.getLong ("entity_id");
        	mEntityTitle = extras.getString (TITLE_EXTRA);
        	
        	getActionbar().setTitle((mEntityTitle));
        }
        
        if ((mFormPath != null) && (mFormPath.length() >= 1)) {
        	// add protocol to stored value
        	mFormPath = ContentResolver.SCHEME_FILE + "://" + mFormPath;
        } else {
            // no path to questionary, skip call
   	    	finish();
   	    	return;
        }
        
    	// The literal string "null" is treated like a missing path and left without the scheme
    	// prefix.
    	if ((mThankYouPath != null) && (mThankYouPath.length() > 0) && !"null".equals(mThankYouPath)) {
        	// add protocol to stored path
    		mThankYouPath = ContentResolver.SCHEME_FILE + "://" + mThankYouPath;			
    	}
    	
    	// Must run before loadUrl, so that the client, the JavaScript bridge and the settings are
    	// in place when the first page finishes.
    	turnThisIntoABrowser();
   	    
        mWebView.loadUrl(mFormPath);
    }
        
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		Log.d("MitaTia", "^ INFO: Starting download");
		
		// Download links are not fetched inside the WebView; the URL is handed to whatever
		// activity answers an ACTION_VIEW intent.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivityCarefully(this, intent);
	}
	
	/**
	 * Analytics is notified on every call. The data is queued only when isConnected reports false;
	 * otherwise the method returns true without queuing anything. It returns false only if
	 * building the URL or adding the queue item throws.
	 */
	private boolean submitForm(final String postUrl, final String data) {
		boolean success = true;
		Analytics.notifyFeedbackSent(this, "sessions", mEntityId);
		// queue data into FF queue so it can be sent later
		if (!FireAndForgetQueueNetwork.isConnected(this)) {
			Log.d("MitaTia", "^ OFFLINE_FB: submitForm() submitting");
			try { 
				// encode spaces as '+' instead of '%20'
			   String updatedData = data.replaceAll("%20", "+");
			   
	           // convert to data-ready URL
			   URL jsonUrl = new URL(postUrl + updatedData);
			   Log.d("MitaTia", "^ OFFLINE_FB: URL : " + jsonUrl.toString());
			   Log.d("MitaTia", "^ OFFLINE_FB: DATA: " + updatedData);
			   
			   AlleRioApplication.addToFFQueue(this, new FfQueueItem(FfQueueItem.TYPE_GENERIC, postUrl, updatedData));
		    } catch (Exception e) {
		    	Log.e("MitaTia", "^ OFFLINE_FB: submitForm() Error: " + e);
		    	success = false;
		    }
		}
		return success;
    }
 
    /** Turns your WebView into a real Browser */
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void turnThisIntoABrowser() {

        // Field IDs and the values to fill into them
        ArrayList<String[]> tokenList = FileIoUtil.readTwoColumnFile(mFormPath.replace("index.html", "gmtokens.txt"));
        
        // Read the submit url from there
        String actionUrl = FileIoUtil.readFileAsString(mFormPath.replace("index.html", "url.txt"));
        
        mWebView.setWebViewClient(new CustomViewClient(mFormPath, mThankYouPath, actionUrl, tokenList));
        
        // Enables scripts (HTML5 / AJAX)
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setUseWideViewPort(true);
        
        // Listen for content
    	mWebView.addJavascriptInterface(new JavaScriptInterface(), "FORMOUT");
    	
        // Registers this activity as the download listener, so download links arrive in
        // onDownloadStart.
        mWebView.setDownloadListener(this);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        
        // Both branches enable pinch zoom. Only on API 11 and later, where setDisplayZoomControls
        // exists, are the on-screen zoom buttons hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	mWebView.getSettings().setBuiltInZoomControls(true);
        	mWebView.getSettings().setDisplayZoomControls(false);
        } else {
            mWebView.getSettings().setBuiltInZoomControls(true);
        }
    }
    
    /**
     * Fills in the form, hooks its submit button and queues the submitted data
     */
    private class CustomViewClient extends WebViewClient {
        
        /**
         * mBaseUrl and mThankYouUrl are matched by exact string equality against the URLs that
         * onPageFinished receives.
         */
        private final String mBaseUrl;
        private final String mThankYouUrl;
        private final String mSubmitUrl; 
        private final ArrayList<String[]> mReplaceTokenList;
        
        public CustomViewClient(final String baseUrl, final String thankyouUrl, final String submitUrl, final ArrayList<String[]> tokenList) {
        	mBaseUrl = baseUrl;
        	mThankYouUrl = thankyouUrl;
        	mReplaceTokenList = tokenList;
        	
        	// A null or empty url.txt result falls back to SUBMIT_URL_DEFAULT.
        	if ((submitUrl == null) || (submitUrl.length() <= 0)) {
        		// no submit URL provided, use default throwaway URL
        		mSubmitUrl = SUBMIT_URL_DEFAULT;
        	} else {
        		mSubmitUrl = submitUrl;
        		
        		Log.d("MitaTia", "^ OFFLINE_FB: Submit URL = " + mSubmitUrl);
        	}
        }
        
    	@Override
        public void onPageFinished(WebView view, String url) {
    		Log.d("MitaTia", "^ OFFLINE_FB: onPageFinished() URL: " + url);
    		
    		// This is a three-way dispatch. The form page gets its fields filled and the submit
    		// hook injected. The thank-you page only gets its fields filled. Any URL ending in
    		// ".php" is treated as the form's submission.
    		if (url.equals(mBaseUrl)) {
	    		// replace tokens in fields
	    		replaceFields(view);
	    		
	    		// adjust the form tag as we hijack the SUBMIT button
	        	view.loadUrl("javascript:(function() { " + JS_INJECT + "})()");
	    	} else if (url.equals(mThankYouUrl)) {
	    		// Thank You page
	    		replaceFields(view);
	    		
	    	} else if (url.endsWith(".php")) {
	    		// Trying to submit to PHP script, intercept it, store data locally and go to Thank You page
	    		if (submitForm(mSubmitUrl, mPostBody) == true) {
	    			// After submitForm returns true: with no thank-you URL, the configured message
	    			// is shown (if non-empty) and the activity finishes; otherwise the thank-you
	    			// page loads and later reaches the second branch. If submitForm returns false,
	    			// nothing further happens and the ".php" page stays.
	    			if ((mThankYouUrl == null) || (mThankYouUrl.length() <= 0)) {
			    		// no Thank You page, show confirmation message instead
			    		String toastMsg = getWidgetConfig().getSchedule().getFeedbackOkMessege();
			    		if ((toastMsg != null) && (toastMsg.length() > 0)) {
				    		UserNotifications.showDefaultToast(SessionFeedbackOfflineActivity.this, toastMsg, false);
			    		}
			    		
			    		finish();
	    			} else {
			    		// load locally cached Thank You page
	            		view.loadUrl(mThankYouUrl);
			    	}
	    		}
	    	}
		    
		    // Runs for every finished page, turning off the loading indicator that onPageStarted
		    // switched on.
		    getActionbar().displayIndicator(false);
        }
        
    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		// show loading indicator
    		getActionbar().displayIndicator(true);
    	}

    	@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    		Log.w("MitaTia", "^ OFFLINE_FB: Error loading url: \'" + failingUrl + "\' reason: \'" + description + "\' (" + errorCode + ")");
        }
    	
    	/**
    	 * Each pair from gmtokens.txt gives an element id in column 0 and, in column 1, a value or
    	 * token, which is resolved against the current entity id and title. One javascript: URL is
    	 * issued per pair. Nothing happens when the list is null or empty.
    	 */
    	private void replaceFields(WebView view) {
    		if ((mReplaceTokenList != null) && (mReplaceTokenList.size() >= 1)) {
	    		MitaTiaTokenReplacer tokenReplacer = new MitaTiaTokenReplacer(SessionFeedbackOfflineActivity.this);
	    		
	    		for (String[] pair : mReplaceTokenList) {
	    			// pair[0] is the ID of the field
	    			// pair[1] is either plain text or GM token
	    			String replace = tokenReplacer.replaceTokens(pair[1], mEntityId, mEntityTitle);
	    			
	    			// escape the value so it stays inside the JavaScript string literal
	    			if (replace != null) {
	    				// Backslashes are doubled first, so the backslashes added before quotes
	    				// are not doubled again. For example, a"b\c becomes a\"b\\c. A null result
	    				// is concatenated as the text null.
	    				replace = replace.replace("\\", "\\\\").replace("\"", "\\\"");
	    			}
	    			
	    			// use JavaScript to fill in the data
	    			view.loadUrl("javascript:document.getElementById(\"" + pair[0] + "\").value = \"" + replace + "\"");
	    		}
    		}    		
    	}

		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true means the URL was handled here. The "http" prefix also matches https,
			// and such URLs are loaded in this same WebView. A mailto URL is parsed into an email
			// intent and the current page is reloaded. Anything else returns false, which lets the
			// WebView load it itself.
			boolean success = true;
			
			Log.d("MitaTia", "^ OFFLINE_FB: Opening URL: " + url);

			if ((url.startsWith("http")) || (url.startsWith("HTTP"))) {
				// Load the URL
				view.loadUrl(url);
			} else if (url.startsWith("mailto") || url.startsWith("MAILTO")) {
	            MailTo mt = MailTo.parse(url);
	            
	            Intent intent = IntentFactory.newEmailIntent(SessionFeedbackOfflineActivity.this, 
	            											 mt.getTo(), mt.getSubject(),
	            											 mt.getBody(), mt.getCc());
	            startActivityCarefully(SessionFeedbackOfflineActivity.this, intent);
	            
	            // take back to main page
	            view.reload();
	        } else {
		    	// some other URL type we don't know how to deal with, reject it
		    	Log.w("MitaTia", "^ OFFLINE_FB: Unhandled URL load: " + url);
		    	
		    	success = false;
		    }
			
			return success;
		}
    }
    
    /**
     * JS extension code to retrieve the post body content
     */
    final class JavaScriptInterface {
    	@JavascriptInterface
    	public void processFormData(String data) {
    		// Called from page JavaScript through window.FORMOUT when a submit input is clicked.
    		// onPageFinished reads the stored string once the ".php" page finishes.
    		mPostBody = data;
    	}
    }
}
