package com.allerio.android.content;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.allerio.android.AppTestBase;
import com.allerio.android.R;
import com.allerio.android.activities.others.SearchResultsListActivity;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.net.LoginManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** What the content screens' tests share: the texts a screen shows, rows, tabs, pages, results, searches, logins and config variants. */
@Config(shadows = {PhoneTabHostShadow.class, SearchDialogShadow.class})
public abstract class ContentTestBase extends AppTestBase {

	/**
	 * Robolectric keeps the app's static singletons from one test to the next (one class loader), so the
	 * datastore, its configs and databases would still point at an earlier test's files: drop them, as a
	 * new process would start without them.
	 */
	@Before
	public void freshProcessState() throws Exception {
		String[][] statics = {
				{"com.allerio.android.db.datastore.DataStoreSingleton", "mInstance", null},
				{"com.allerio.android.db.datastore.ConfigManagerSingleton", "instance", null},
				{"com.allerio.android.db.datastore.acl.Acl", "mInstance", null},
				{"com.allerio.android.utils.PersistentStringCache", "mInstance", null},
				{"com.allerio.android.net.MyReachabilityManager", "mInstance", null},
				{"com.allerio.android.utils.LocaleManager", "configLocale", null},
				{"com.allerio.android.net.LoginManager", "guestModeEnabled", "false"},
				{"com.allerio.android.services.DataSyncService", "isRunning", "false"},
				{"com.allerio.android.services.DataSyncService", "currentActionType", "-1"},
				{"com.allerio.android.services.LiveSyncService", "isRunning", "false"},
				{"com.allerio.android.services.ffq.FireAndForgetQueueService", "isRunning", "false"}};
		for (String[] s : statics) {
			Field f = Class.forName(s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, s[2] == null ? null : f.getType() == int.class ? (Object) Integer.valueOf(s[2]) : (Object) Boolean.valueOf(s[2]));
		}
	}

	/** Makes the app use this configuration, as after a config update (which reloads the config the app holds). */
	protected static void useConfig(JSONObject config) {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("app_config", config.toString()).commit();
		DataStoreSingleton.getInstance(app()).getConfig(app(), true);
	}

	/** The packaged event configuration (res/raw/config). */
	protected static JSONObject packagedConfig() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/res/raw/config")), StandardCharsets.UTF_8));
	}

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
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		tap(login.findViewById(R.id.login_button));
		if (!waitFor(() -> LoginManager.isVisitorAuthenticated(app()) && login.isFinishing())) {
			throw new AssertionError("login failed: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** The texts a view shows, one a line, lists included. */
	protected static String texts(View v) {
		StringBuilder out = new StringBuilder();
		texts(v, out);
		return out.toString();
	}

	protected static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				texts(list.getAdapter().getView(i, null, list), out);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Taps the first row of the list that shows the text, as the user does. */
	protected static void tapRow(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in\n" + texts(list));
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

	/** The text of the latest toast, whether plain or in the app's own toast layout. */
	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : toast.getView() instanceof ViewGroup ? texts(toast.getView()).trim() : ShadowToast.getTextOfLatestToast();
	}

	/** Hands the result of a screen started for a result back to the screen that started it, as Android does when it closes. */
	protected static void returnResult(Activity caller, Activity callee) {
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
				shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shows the page of a details screen as a tap on its title in the page indicator does. */
	protected static void showPage(Activity details, String title) {
		tap(find(details.findViewById(R.id.indicator), TextView.class, title));
	}

	/**
	 * Starts the content of a tab as TabHost does on a phone. Robolectric's TabHost only keeps the
	 * tab's intent (it has no LocalActivityManager), so the child is built here, with the host as its parent.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T tab(TabActivity host, String tag) throws Exception {
		ShadowTabHost tabs = shadowOf(host.getTabHost());
		Intent intent = shadowOf(tabs.getSpecByTag(tag)).getContentAsIntent();
		host.getTabHost().setCurrentTabByTag(tag);
		ActivityController<? extends Activity> child = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		shadowOf(child.get()).setParent(host);
		((ShadowActivityGroup) Shadow.extract(host)).setCurrentActivity(child.get());
		return (T) child.setup().get();
	}
}
