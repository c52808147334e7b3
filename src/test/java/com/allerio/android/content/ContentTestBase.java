package com.allerio.android.content;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allerio.android.AppTestBase;
import com.allerio.android.R;
import com.allerio.android.activities.others.SearchResultsListActivity;
import com.allerio.android.activities.sessions.CalendarActivity;
import com.allerio.android.activities.sessions.CalendarTabsActivity;
import com.allerio.android.activities.sessions.SessionDetailsActivity;
import com.allerio.android.net.LoginManager;
import com.allerio.android.ui.BlockView;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** What the content screens' tests share: views by type and text, pages, searches, logins and the server's favourites. */
@Config(shadows = {PhoneTabHostShadow.class, SearchDialogShadow.class})
public abstract class ContentTestBase extends AppTestBase {

	/** The event's collection on the stand-in server, as text, e.g. "favouritespeakers". */
	protected static String serverItems(String entity) {
		try {
			return server.items("4403024", entity).toString();
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Logs the visitor in as the user does: Settings, "Sign in", the login form. */
	protected static void logIn(Activity home, String user, String password) throws Exception {
		PreferenceActivity settings = openModule(home, "Settings");
		Preference signIn = settings.findPreference("sign_in");
		signIn.getOnPreferenceClickListener().onPreferenceClick(signIn);
		Activity login = next();
		submitLogin(login, user, password);
		if (!waitFor(() -> LoginManager.isVisitorAuthenticated(app()) && login.isFinishing())) {
			throw new AssertionError("login failed: " + toast());
		}
	}

	/** The first view under v of that type that shows the text. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T find(View v, Class<T> type, String text) {
		if (type.isInstance(v) && v.getVisibility() == View.VISIBLE && texts(v).contains(text)) {
			return (T) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Searches from a screen as the user does: a tap on its search button opens the search dialog,
	 * and the query typed there goes to the app's searchable screen with the screen's app data.
	 */
	protected static <T extends Activity> T search(Activity from, String query) throws Exception {
		SearchDialogShadow.appData = null;
		tap(from.findViewById(R.id.btn_title_search));
		if (SearchDialogShadow.appData == null) {
			throw new AssertionError("no search from " + from.getClass().getSimpleName());
		}
		Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(app(), SearchResultsListActivity.class)
				.putExtra(android.app.SearchManager.QUERY, query).putExtra(android.app.SearchManager.APP_DATA, SearchDialogShadow.appData);
		@SuppressWarnings("unchecked")
		T results = (T) Robolectric.buildActivity(SearchResultsListActivity.class, intent).setup().get();
		return results;
	}

	/** Opens a session as the user does: Schedule, the day's tab, a tap on the session's block. */
	protected static SessionDetailsActivity openSession(Activity home, String day, String title) throws Exception {
		CalendarTabsActivity days = openModule(home, "Schedule");
		CalendarActivity schedule = tab(days, day);
		tap(find(schedule.getWindow().getDecorView(), BlockView.class, title));
		return next();
	}

	/** Shows the page of a details screen as a tap on its title in the page indicator does. */
	protected static void showPage(Activity details, String title) {
		tap(find(details.findViewById(R.id.indicator), TextView.class, title));
	}
}
