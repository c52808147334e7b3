/*
 * Walks the About module's info pages: the list of pages, an HTML page loaded into a WebView, a
 * link page that loads a URL and hands it to the browser, a secure page gated behind login, and
 * lists nested inside lists. Screens are opened by tapping rows and building the activity each tap
 * started. For nested lists, each started intent first passes through a Parcel, so the extras the
 * pages carry must survive the round trip a device gives them. Configs are edited by position:
 * About is the dashboard's first widget, with Welcome and Venue website as its first two children.
 */
package com.allerio.android.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;

import com.allerio.android.AppTestBase;
import com.allerio.android.R;
import com.allerio.android.activities.dashboard.DashboardGridActivity;
import com.allerio.android.activities.infopages.InfoPageActivity;
import com.allerio.android.activities.infopages.NavigationListActivity;
import com.allerio.android.activities.others.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class InfoPagesTest extends AppTestBase {

	@Test
	public void aboutListsItsPagesAndOpensAPage() throws Exception {
		// About opens as a navigation list whose texts are its title followed by its children in
		// order.
		Activity about = openModule(home(), "About");
		assertEquals(NavigationListActivity.class, about.getClass());
		assertEquals("About\nWelcome\nVenue website\n", texts(about));

		tapRow(about, "Welcome");
		Activity page = next();
		assertEquals(InfoPageActivity.class, page.getClass());
		assertTrue(texts(page), texts(page).startsWith("Welcome\n"));
		// The HTML page goes through loadDataWithBaseURL, so the last such call holds the body
		// wrapped in the htmlContainer class.
		String html = shadowOf((WebView) page.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<body class=\"htmlContainer\"><h1>Welcome</h1><p>Welcome to Example Expo 2015.</p></body>"));

		tap(page.findViewById(R.id.btn_title_home));
		Intent home = shadowOf(page).getNextStartedActivity();
		assertEquals(DashboardGridActivity.class.getName(), home.getComponent().getClassName());
		// The home button returns to the grid with CLEAR_TOP set; the flag is checked by masking,
		// so other flags don't matter.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void aLinkPageShowsTheSiteAndHandsItToTheBrowser() throws Exception {
		Activity about = openModule(home(), "About");
		tapRow(about, "Venue website");
		Activity page = next();
		assertEquals(InfoPageActivity.class, page.getClass());
		WebView web = (WebView) page.findViewById(R.id.web_content);
		// The link page loads the local server's URL directly, rather than HTML data.
		assertEquals("http://127.0.0.1:18093/www/venue", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_action_bar).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.btn_title_share).getVisibility());

		tap(page.findViewById(R.id.btn_title_view));
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:18093/www/venue", browser.getDataString());
	}

	@Test
	public void aSecurePageAsksTheVisitorToLogInBeforeShowingIt() throws Exception {
		JSONObject config = packagedConfig();
		JSONObject about = config.getJSONObject("widgets").getJSONObject("dashboard").getJSONArray("widgets").getJSONObject(0);
		// The first child of About, Welcome, is marked secure.
		about.getJSONObject("infoPage").getJSONArray("children").getJSONObject(0).put("isSecure", true);
		useConfig(config);
		Activity home = home();
		tapRow(openModule(home, "About"), "Welcome");
		Activity page = next();
		WebView web = (WebView) page.findViewById(R.id.web_content);
		// A secure page starts LoginActivity for a result with request code 1 and loads nothing
		// until that returns.
		ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1, login.requestCode);
		assertEquals(null, shadowOf(web).getLastLoadDataWithBaseURL());

		// Returning result code 1 for request 1 lets the page load its HTML.
		shadowOf(page).receiveResult(login.intent, 1, null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Welcome</h1>"));

		tapRow(openModule(home, "About"), "Welcome");
		Activity again = next();
		// A fresh page asks for login again, and returning RESULT_CANCELED to it finishes the
		// page.
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(again.isFinishing());
	}

	/** The screen an intent opens once it has crossed to the system and back, as every started screen's intent does on a phone. */
	private static Activity openParcelled(Intent intent) throws Exception {
		// Writing and reading back through a Parcel, rewound with setDataPosition(0) in between,
		// yields an intent built only from what was marshalled.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Extras are unmarshalled when first read, and this class loader is what those reads use
		// to load any Parcelable classes.
		received.setExtrasClassLoader(InfoPagesTest.class.getClassLoader());
		// The target class is taken from the intent's own component, so whichever screen the tap
		// chose is the one built.
		Class<? extends Activity> type = Class.forName(received.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, received).setup().get();
	}

	@Test
	public void listsInsideListsLeadToTheirPages() throws Exception {
		JSONObject config = packagedConfig();
		JSONObject about = config.getJSONObject("widgets").getJSONObject("dashboard").getJSONArray("widgets").getJSONObject(0).getJSONObject("infoPage");
		// Adds a new list page, 1004, under About (parent 1001), holding a copy of the Venue
		// website child reparented to 1004. The copy goes through toString, so the original child
		// stays under About unchanged.
		JSONObject travel = new JSONObject().put("id", 1004).put("name", "Getting there").put("type", "list").put("icon", "info")
				.put("parent", new JSONObject().put("id", 1001)).put("children", new JSONArray().put(new JSONObject(about.getJSONArray("children").getJSONObject(1).toString())
						.put("parent", new JSONObject().put("id", 1004))));
		about.getJSONArray("children").put(travel);
		useConfig(config);
		tapRow(home(), "About");
		// Each level is opened from the intent the previous tap started, after the parcel round
		// trip.
		Activity list = openParcelled(shadowOf(app()).getNextStartedActivity());
		assertEquals("About\nWelcome\nVenue website\nGetting there\n", texts(list));
		tapRow(list, "Getting there");
		Activity inner = openParcelled(shadowOf(app()).getNextStartedActivity());
		// The inner list shows its own title followed by the copied child.
		assertEquals("Getting there\nVenue website\n", texts(inner));
		tapRow(inner, "Venue website");
		Activity page = openParcelled(shadowOf(app()).getNextStartedActivity());
		assertEquals("http://127.0.0.1:18093/www/venue", shadowOf((WebView) page.findViewById(R.id.web_content)).getLastLoadedUrl());
	}
}
