/*
 * Checks how the rate button of a session page gathers feedback in three setups. With no
 * downloaded form it opens the event's external page, or refuses with a toast when offline. Once
 * the additional files are downloaded, it opens the offline HTML form, whose answers are queued
 * and reach the server after connectivity returns. When the config turns off external feedback, it
 * uses the built-in three-step form, which is sent as an email. All tests use the Day 1 keynote,
 * session 4001.
 */
package com.allerio.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebViewClient;

import com.allerio.android.R;
import com.allerio.android.activities.sessions.SessionDetailsActivity;
import com.allerio.android.activities.sessions.SessionFeedbackActivity;
import com.allerio.android.activities.sessions.SessionFeedbackOfflineActivity;
import com.allerio.android.services.ffq.FireAndForgetQueueService;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;

public class SessionFeedbackTest extends ContentTestBase {

	private static SessionDetailsActivity openKeynote(Activity home) throws Exception {
		return openSession(home, "Day 1", "Opening keynote");
	}

	@Test
	public void withoutAFormFeedbackOpensTheExternalPage() throws Exception {
		SessionDetailsActivity keynote = openKeynote(home());
		// With no downloaded form and a network, the rate button hands a web page to the system.
		tap(keynote.findViewById(R.id.btn_title_rate));
		Intent page = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The URL carries the event, the session id and the form-encoded title, so "Opening
		// keynote" becomes "Opening+keynote".
		assertEquals("http://127.0.0.1:18093/feedback/form?event=4403024&session_id=4001&session_title=Opening+keynote", page.getDataString());
	}

	@Test
	public void answersGivenOfflineOnTheDownloadedFormReachTheServerOnceOnline() throws Exception {
		Activity home = home();
		PreferenceActivity settings = openModule(home, "Settings");
		Preference files = settings.findPreference("update_navi");
		// The update_navi preference downloads the additional files; the toast confirms it, and
		// the rate button then opens the downloaded form below.
		files.getOnPreferenceClickListener().onPreferenceClick(files);
		assertEquals("Additional Files updated", toast());

		SessionDetailsActivity keynote = openKeynote(home);
		tap(keynote.findViewById(R.id.btn_title_rate));
		SessionFeedbackOfflineActivity form = next();
		WebView web = form.findViewById(R.id.web_content);
		String formUrl = shadowOf(web).getLastLoadedUrl();
		// The form is loaded from the app's local files, under feedback/sessions/__default.
		assertTrue(formUrl, formUrl.startsWith("file://") && formUrl.endsWith("/feedback/sessions/__default/index.html"));

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Finishing the page load makes the app add its script and register the FORMOUT interface
		// read below.
		client.onPageFinished(web, formUrl);
		// The injected script hands the filled-in form to FORMOUT; from SDK 17 on, the page reaches only methods marked @JavascriptInterface.
		Object formOut = shadowOf(web).getJavascriptInterface("FORMOUT");
		Method processFormData = formOut.getClass().getMethod("processFormData", String.class);
		assertTrue(processFormData.isAnnotationPresent(JavascriptInterface.class));
		// setAccessible lets reflection call the method even if the class behind the interface is
		// not public.
		processFormData.setAccessible(true);
		// The form-encoded answers the page would hand over, with "%20" for each space.
		processFormData.invoke(formOut, "send=Send&comments=More%20demos%20please&rating=4&event=4403024&visitor=&session_id=4001&session_title=Opening%20keynote");
		online(false);
		// Offline, the submit page finishing leads to the confirmation page from the local files.
		client.onPageFinished(web, "http://127.0.0.1:18093/feedback/submit.php");
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/feedback_confirmation/sessions/__default/index.html"));
		for (Intent queue : startedServices(FireAndForgetQueueService.class)) {
			run(queue);
		}
		// The queue services run while offline, so the server has no feedback yet.
		assertEquals("[]", serverItems("feedback"));

		online(true);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper delivers the connectivity broadcast, which starts the queue
		// service again for the loop below.
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent queue : startedServices(FireAndForgetQueueService.class)) {
			run(queue);
		}
		String stored = serverItems("feedback");
		// The server keeps decoded text, so "More%20demos%20please" arrives as "More demos
		// please".
		assertTrue(stored, stored.contains("\"session_id\":\"4001\"") && stored.contains("\"comments\":\"More demos please\"") && stored.contains("\"rating\":\"4\""));
	}

	@Test
	public void theBuiltInFormIsSentByMailWhenTheConfigSaysSo() throws Exception {
		JSONObject config = packagedConfig();
		// With useExternalFeedback false in the schedule widget's config, the rate button opens
		// the built-in form instead.
		config.getJSONObject("widgets").getJSONObject("schedule").put("useExternalFeedback", false);
		useConfig(config);
		SessionDetailsActivity keynote = openKeynote(home());
		tap(keynote.findViewById(R.id.btn_title_rate));
		SessionFeedbackActivity form = next();
		tapRow((ListView) form.findViewById(R.id.rating_list), "Good");
		tap(form.findViewById(R.id.next));
		tapRow((ListView) form.findViewById(R.id.expected_list), "Yes");
		tap(form.findViewById(R.id.next));
		((EditText) form.findViewById(R.id.comments)).setText("More demos please");
		// The third Next, after the comments, ends the form and sends it.
		tap(form.findViewById(R.id.next));

		// The started activity carries the mail intent in EXTRA_INTENT, as a chooser does.
		Intent mail = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("Opening keynote"));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Each chosen answer sits between blank lines in the mail body.
		assertTrue(body, body.contains("\n\nGood\n\n") && body.contains("\n\nYes\n\n") && body.contains("More demos please"));
	}

	@Test
	public void theExternalPageNeedsANetwork() throws Exception {
		SessionDetailsActivity keynote = openKeynote(home());
		online(false);
		tap(keynote.findViewById(R.id.btn_title_rate));
		assertEquals(keynote.getString(R.string.msg_requires_network), toast());
		// Offline, the external page is refused with a toast and no screen is started.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
