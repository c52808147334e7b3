/*
 * Shows an info page in a WebView, taking it either from a remote URL (type "link") or from HTML
 * stored in the local database (type "page"). onCreate reads the type, id and URL from the intent
 * extras and calls loadContent at once, unless the app is secure and the user is not yet
 * authenticated; in that case onLoginSuccess later loads from the same extras. The link path turns
 * the WebView into a small browser. CustomViewClient keeps http links inside it, sends mailto
 * links to an email intent and drives the action bar's loading indicator. Downloads go to an
 * external viewer, and the back key walks the WebView history before leaving.
 */
package com.allerio.android.activities.infopages;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.net.analytics.mixpanel.MixPanel;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.UserNotifications;
import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.string.MitaTiaTokenReplacer;

public class InfoPageActivity extends AlleRioActivity implements DownloadListener
{
    /**
     * Event category sent to the analytics call when a database page is opened.
     */
    private static final String ANALYTICS_KEY_ARTICLE = "ArticleReader";
    /**
     * Its value is compared case-insensitively with "link" and "page" in loadContent; any other
     * value loads nothing.
     */
    public static final String INFOPAGE_TYPE_EXTRA = "infopage_type";
    /**
     * Holds a URL that may contain tokens, which are replaced before loading.
     */
    public static final String REMOTE_HTML_EXTRA = "remote_html";

    private AlleRioDatabase db;
    private WebView mWebView;
    /**
     * Read from the "entity_id" extra with -1 as the default, so a missing id blocks the database
     * branch and the breadcrumb in onResume.
     */
    private long mInfopageID;
    private String mInfoPageType;
    private String mUrl;

    /**
     * Sets the WebView up for remote pages and is called only on the link path, so database pages
     * keep the default settings. It installs CustomViewClient so link clicks and errors are
     * handled here, enables JavaScript and DOM storage, and registers this activity for downloads.
     * Wide pages are fitted to the screen with pinch zoom, and the bottom bar holding back,
     * forward and reload is made visible.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void turnThisIntoABrowser()
    {
        mWebView.setWebViewClient(new CustomViewClient());
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        Log.d("MitaTia", "^ INFO: UA: " + mWebView.getSettings().getUserAgentString());

        mWebView.setDownloadListener(this);

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // setDisplayZoomControls only exists from Honeycomb on, so the runtime check hides the
        // on-screen zoom buttons there and skips the call on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mWebView.getSettings().setDisplayZoomControls(false);

        findViewById(R.id.bottom_action_bar).setVisibility(View.VISIBLE);
    }

    /**
     * Uses the fields set in onCreate, so onCreate must have stored them first. The bundle only
     * supplies "window_title" on the link path. A null bundle returns before the view is touched.
     */
    @SuppressWarnings("deprecation")
    private void loadContent(Bundle content)
    {
        if (content == null)
        {
            Log.w("MitaTia", "^ INFO: Content is null");
            return;
        }

        Log.d("MitaTia", "^ INFO: Loading page: '" + mInfopageID + "', hasUrl: " + (mUrl != null));

        // The same replacer fills tokens in both the remote URL and the stored HTML.
        MitaTiaTokenReplacer replacer = new MitaTiaTokenReplacer(this);

        // If this infopage has an external URL, use the built-in WebView
        if ("link".equalsIgnoreCase(this.mInfoPageType))
        {
            turnThisIntoABrowser();

            mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            // Load the remote webpage
            if (mUrl != null)
            {
                // Tokens are replaced before the URL is logged or loaded. A link page with a null
                // URL still gets the browser setup but shows nothing.
                String url = replacer.replaceTokens(this.mUrl);

                // Show share/view buttons when not in secure app
                if (!isSecure() && !getConfig().isSecureApp())
                {
                    getActionbar().displayShare(true);
                    getActionbar().displayView(true);
                }

                Log.d("MitaTia", "^ INFO: Loading URL: " + url);
                getActionbar().setTitle(content.getString("window_title"));
                mWebView.loadUrl(url);
            }
        }
        // If it's a local infopage, load it from the SQLite database
        else if ("page".equalsIgnoreCase(this.mInfoPageType) && mInfopageID >= 0)
        {
            Log.d("MitaTia", "^ INFO: Loading InfoPage id: "
                + mInfopageID);

            // Load the info page
            db = getDataStore(this).getDB();
            // If the cursor is empty because the id is unknown, the WebView stays blank; the
            // cursor is closed in both cases.
            Cursor infopage = db.getInfoPage(mInfopageID);
            if (infopage.getCount() > 0)
            {
                String htmlHeader, htmlContent, htmlFooter;
                AlleRioApplication.analyticsEvent(ANALYTICS_KEY_ARTICLE, "open",
                    mInfopageID + "");

                // HTML Header/footer
                htmlHeader = "<html><head>";
                htmlHeader += "<link rel=\"stylesheet\" type=\"text/css\" href=\"event.css\">";
                htmlHeader += "</head><body class=\"htmlContainer\">";
                htmlFooter = "</body></html>";

                // Infopage
                getActionbar().setTitle(infopage.getString(infopage
                    .getColumnIndexOrThrow("name")));
                htmlContent = infopage.getString(infopage
                    .getColumnIndexOrThrow("html"));

                // Replace the tokens in the HTML
                htmlContent = replacer.replaceTokens(htmlContent);
                // Tokens are replaced before the wrapper is added, so the header and footer markup
                // never goes through the replacer.
                htmlContent = htmlHeader + htmlContent + htmlFooter;

                mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

                mWebView.loadDataWithBaseURL("file:///android_asset/", htmlContent,
                    "text/html", "utf-8", null);
            }
            infopage.close();
        }

    }

    /*************************************************************************************
     * BROWSER CONTROLS
     *************************************************************************************/
    /** Go back in the webview history, if we can */
    public void onBrowserBack(View v)
    {
        // Also called from onKeyDown with a null view, so it must not use v; on the first page the
        // tap does nothing.
        if (mWebView.canGoBack())
            mWebView.goBack();
    }

    /** Go forward in the webview history, if we can */
    public void onBrowserForward(View v)
    {
        if (mWebView.canGoForward())
            mWebView.goForward();
    }

    /** Reload the current page */
    public void onBrowserReload(View v)
    {
        mWebView.reload();
    }

    /*************************************************************************************
     * ACTIVITY LIFECYCLE
     *************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Intent intent;
        Bundle info;

        // Parent onCreate()
        super.onCreate(savedInstanceState);

        // Layout view
        setContentView(R.layout.activity_infopage);
        mWebView = (WebView) this.findViewById(R.id.web_content);
        // Runs before loadContent so that the base class setup is in place before any page is
        // loaded or reconfigured.
        this.setupWebView(mWebView);

        // Handle intent
        intent = getIntent();
        info = intent.getExtras();
        // With no extras nothing is loaded, and the fields keep their Java defaults (null type, id
        // 0, null URL).
        if (info != null)
        {
            // Show the advert unless asked to hide it
            if (!info.getBoolean("hide_advert", false))
            this.showAdvert();

            // Get data
            this.mInfoPageType = info.getString(INFOPAGE_TYPE_EXTRA);
            this.mInfopageID = info.getLong("entity_id", -1L);
            this.mUrl = info.getString(REMOTE_HTML_EXTRA);

            // In a secure app, only load content once authenticated
            if (isSecure() && isAuthenticated())
                loadContent(info);
            // If not running on a secure app, just load content
            else if (!isSecure())
                loadContent(info);
        }

        Log.d("MitaTia", "^ INFO: Opening infopage! Type: " + mInfoPageType + ", id: "
            + mInfopageID);
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW instead of downloading inside the WebView;
     * the user agent, disposition, MIME type and length are ignored.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
        String mimetype, long contentLength)
    {
        Log.d("MitaTia", "^ INFO: Starting download");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivityCarefully(this, intent);
    }

    /**
     * Back is consumed while the WebView has history, and otherwise falls through to the activity.
     * For example, after following two links, two Back presses return to the first page and a
     * third leaves the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean rc = false;

        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack())
        {
            this.onBrowserBack(null);
            rc = true;
        }

        // If web content has not handled the keycode, let the activity
        if (!rc)
            rc = super.onKeyDown(keyCode, event);

        return rc;
    }

    @Override
    protected void onLoginSuccess()
    {
        // Reads the extras again from the launching intent, because onCreate skipped loading for
        // an unauthenticated secure app.
        loadContent(getIntent().getExtras());
    }

    @Override
    protected void onResume()
    {
        // The breadcrumb is sent only when the id is not the -1 "absent" default.
        if (mInfopageID >= 0)
        MixPanel.breadCrumbUpdate("infopage", "details",
            Long.valueOf(this.mInfopageID));

        super.onResume();
    }

    @Override
    public String getCurrentWidget()
    {
        String tracker = null;

        if (this.mInfopageID > 0)
        {

        }
        else
        {

        }

        return tracker;
    }

    public void onShareClick(View v)
    {
        Intent i;
        final String message;

        // The subject is the page title plus the app name; the body repeats it, then a blank line
        // and the current URL.
        message = mWebView.getTitle() + " - " + getString(R.string.app_name);
        i = IntentFactory.newShareIntent(this, message, message + "\n\n" + mWebView.getUrl());
        startActivityCarefully(this, Intent.createChooser(i, getString(R.string.share_title)));
    }

    public void onViewClick(View v)
    {
        Intent i;

        // Opens the page currently shown, which may differ from the starting URL after link
        // clicks, in an external app.
        i = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebView.getUrl()));
        startActivityCarefully(this, i);
    }

    /**
     * Installed only on the link path by turnThisIntoABrowser; database pages use the WebView's
     * default client.
     */
    private class CustomViewClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // The indicator is turned on when each page starts and off when it finishes, so it
            // tracks in-WebView navigation too.
            getActionbar().displayAppropriateIndicator(true, false);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            getActionbar().displayAppropriateIndicator(false, false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl)
        {
            // Shows the WebView's error description followed by the numeric error code in
            // parentheses.
            UserNotifications.showDefaultToast(InfoPageActivity.this, "There was an error loading the page:\n"
                + description
                + "("
                + errorCode + ")", true);
        }

        /**
         * Load http URLs in the same WebView and hand mailto URLs to an email intent
         * 
         * @param view
         *            The view that is to be used to display the page.
         * 
         * @param url
         *            The URL to be loaded.
         * 
         * @return True if the URL was handled here, false otherwise.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            boolean result = true;

            // Load the URL locally
            if (url.startsWith("http") || url.startsWith("HTTP"))
            {
                view.loadUrl(url);
            }
            // Create email for the given URL
            else if (url.startsWith("mailto") || url.startsWith("MAILTO"))
            {
                // MailTo splits the URL into recipient, subject, body and cc for the email intent.
                MailTo mt = MailTo.parse(url);
                Intent i = IntentFactory.newEmailIntent(InfoPageActivity.this, mt.getTo(), mt.getSubject(),
                    mt.getBody(), mt.getCc());
                InfoPageActivity.this.startActivity(i);
                view.reload();
            }
            // Can't handle this URL
            else
            {
                Log.w("MitaTia", "^ INFO: Unhandled URL load: " + url);
                result = false;
            }
            return result;
        }
    }

}
