package com.allerio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.net.LoginManager;
import com.allerio.android.net.MyReachabilityManager;
import com.urbanairship.UAirship;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import eventserver.EventServer;

/**
 * Base of the app's tests: the stand-in event server runs beside the app, each test starts the app
 * as a new process does, screens are reached from the start as the user reaches them, and
 * background work is awaited on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static EventServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = EventServer.start(18093);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Robolectric keeps the app's static fields from one test to the next (one class loader), while each
	 * test gets a new application and data directory: the datastore, its configs and databases would still
	 * point at an earlier test's files. The app's process-wide singletons and flags start anew, as in a
	 * new process, and get what the application's start gives them (its onCreate and its set-up task,
	 * which ran before this, on the earlier ones).
	 */
	@Before
	public void freshProcessState() throws Exception {
		// The application's set-up task runs on the AsyncTask executor; it ends before the state is set anew.
		FutureTask<Void> setUpTaskDone = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(setUpTaskDone);
		setUpTaskDone.get(20, TimeUnit.SECONDS);
		String[][] statics = {
				{"android.support.v4.content.LocalBroadcastManager", "mInstance", null},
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
		// Push has not taken off in a new process (the packaged event has no push key).
		Field flying = UAirship.class.getDeclaredField("mFlying");
		flying.setAccessible(true);
		flying.set(UAirship.shared(), false);
		DataStoreSingleton.getInstance(app());
		MyReachabilityManager.getInstance().useServerSet(app(), PreferenceManager.getDefaultSharedPreferences(app()).getInt("seleceted_server_set", 0));
		MyReachabilityManager.getInstance().getServer(app(), "INIT");
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper, and lets background threads work, until the condition holds (20 s at most). A
	 * condition that throws, on a screen still on its way (a progress dialog where a list comes next), does
	 * not hold yet; if it never holds, its last exception is thrown.
	 */
	protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		RuntimeException notYet = null;
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.getAsBoolean()) {
					return true;
				}
				notYet = null;
			} catch (RuntimeException e) {
				notYet = e;
			}
			Thread.sleep(50);
		}
		if (notYet != null) {
			throw notYet;
		}
		return false;
	}

	/** Turns the device's network on or off. */
	protected static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null);
	}

	/** The services the app has started since the last call, in order. */
	protected static List<Intent> startedServices() {
		List<Intent> all = new ArrayList<Intent>();
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;) {
			all.add(i);
		}
		return all;
	}

	/** The started services of one class, in order (the others are dropped). */
	protected static List<Intent> startedServices(Class<? extends Service> type) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent i : startedServices()) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
				found.add(i);
			}
		}
		return found;
	}

	/** Runs a started service as Android does, waits until its worker has handled the intent, then runs the main looper. */
	@SuppressWarnings("unchecked")
	protected static <T extends Service> T run(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
		if (service instanceof IntentService) {
			Field f = IntentService.class.getDeclaredField("mServiceLooper");
			f.setAccessible(true);
			shadowOf((Looper) f.get(service)).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	/** The packaged event configuration (res/raw/config). */
	protected static JSONObject packagedConfig() throws Exception {
		try (InputStream in = app().getResources().openRawResource(R.raw.config)) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Makes the app use this configuration for its event, as after a config update: stores it where the
	 * app keeps it and reloads the config the app holds.
	 */
	protected static void useConfig(JSONObject config) {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("app_config", config.toString()).commit();
		DataStoreSingleton.getInstance(app()).getPrimaryConfig(app(), true);
	}

	/** Signs Alice in as the app's login screen leaves her: its own LoginManager keeps her credentials. */
	protected static void signInAsAlice() {
		LoginManager.setVisitorCredentials(app(), new LoginManager.LoginCredentials("alice@example.com", "alice", 501, "Alice Smith", "V501",
				"alice@example.com", "Delegate"));
	}

	/** Fills in the login screen and taps its login button, as the user does. */
	protected static void submitLogin(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		tap(login.findViewById(R.id.login_button));
	}

	/** Starts the launcher activity and returns the home screen it routes to, going on as a guest where it asks. */
	protected static Activity home() throws Exception {
		Activity home = StartApp.launch();
		StartApp.goOnAsGuest(home);
		return home;
	}

	/** Builds, as Android would, the next activity that the app has started. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		return (T) Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/** Hands the result of a screen started for a result back to the screen that started it, as Android does when it closes. */
	protected static void returnResult(Activity caller, Activity callee) {
		returnResult(caller, shadowOf(caller).getNextStartedActivityForResult().intent, callee);
	}

	/** Hands the result of the screen this request started back to the screen that made the request, as Android does when it closes. */
	protected static void returnResult(Activity caller, Intent request, Activity callee) {
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the home screen's module of that name as a tap on it does, and returns the screen it starts. */
	protected static <T extends Activity> T openModule(Activity home, String name) throws Exception {
		AdapterView<?> grid = moduleGrid(home.getWindow().getDecorView(), name);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (texts(grid.getAdapter().getView(i, null, grid)).equals(name + "\n")) {
				grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
				return next();
			}
		}
		throw new AssertionError("no module " + name);
	}

	/** The home screen's grid (or list) of modules under v that shows the module of that name, or null. */
	protected static AdapterView<?> moduleGrid(View v, String name) {
		if (v instanceof AdapterView) {
			return texts(v).indexOf(name + "\n") >= 0 ? (AdapterView<?>) v : null;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			AdapterView<?> found = moduleGrid(((ViewGroup) v).getChildAt(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Starts the content of a tab as TabHost does on a phone. Robolectric's TabHost only keeps the
	 * tab's intent (it has no LocalActivityManager), so the child is built here, with the host as its parent.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T tab(TabActivity host, String tag) throws Exception {
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		host.getTabHost().setCurrentTabByTag(tag);
		ActivityController<? extends Activity> child = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		shadowOf(child.get()).setParent(host);
		((ShadowActivityGroup) Shadow.extract(host)).setCurrentActivity(child.get());
		return (T) child.setup().get();
	}

	/** Taps a view as the user does. */
	protected static void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts a view shows, in view order, lists included, one a line. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		StartApp.texts(view, out);
		return out.toString();
	}

	/** The texts a screen shows, in view order, lists included, one a line. */
	protected static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The shown view of the screen with this text, e.g. a button the layout gives no id. */
	protected static View withText(Activity activity, String text) {
		View found = withText(activity.getWindow().getDecorView(), text);
		if (found == null) {
			throw new AssertionError("nothing shows " + text + " in\n" + texts(activity));
		}
		return found;
	}

	private static View withText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The position of the first row of the list that shows this text as a line (or these lines), or -1. */
	protected static int row(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (("\n" + texts(list.getAdapter().getView(i, null, list))).contains("\n" + text + "\n")) {
				return i;
			}
		}
		return -1;
	}

	/** Taps, as the user does, the row of the list at this position. */
	protected static void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps, as the user does, the first list row of the screen that shows this text. */
	protected static void tapRow(Activity activity, String text) {
		tapRow(activity.getWindow().getDecorView(), text);
	}

	/** Taps, as the user does, the first row that shows this text of a list shown under this view (or of this list). */
	protected static void tapRow(View root, String text) {
		if (!tapRowIn(root, text)) {
			throw new AssertionError("no row " + text + " in\n" + texts(root));
		}
	}

	private static boolean tapRowIn(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			int position = row((AdapterView<?>) v, text);
			if (position >= 0) {
				tapRow((AdapterView<?>) v, position);
			}
			return position >= 0;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (tapRowIn(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The text of the latest toast, plain or in the app's own toast layout; null when none was shown. */
	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		View text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.text);
		return text instanceof TextView ? ((TextView) text).getText().toString() : ShadowToast.getTextOfLatestToast();
	}
}
