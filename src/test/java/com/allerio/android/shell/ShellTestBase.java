package com.allerio.android.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.allerio.android.AppTestBase;
import com.allerio.android.R;
import com.allerio.android.db.datastore.DataStoreSingleton;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/** What the shell's tests share: a fresh app state per test, config variants, the texts a screen shows. */
public abstract class ShellTestBase extends AppTestBase {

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

	/** The packaged event configuration (res/raw/config). */
	protected static JSONObject packagedConfig() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/res/raw/config")), StandardCharsets.UTF_8));
	}

	/** Makes the app read this configuration, as after a config update, from its next start on. */
	protected static void useConfig(JSONObject config) {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("app_config", config.toString()).commit();
		DataStoreSingleton.getInstance(app()).getPrimaryConfig(app(), true);
	}

	/** The texts a screen shows, in view order, lists included, one a line. */
	protected static String shown(Activity activity) {
		StringBuilder out = new StringBuilder();
		texts(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	protected static void texts(View v, StringBuilder out) {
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

	/** Taps, as the user does, the first list row of the screen that shows this text. */
	protected static void tapRow(Activity activity, String text) {
		tapRow(activity.getWindow().getDecorView(), text);
	}

	/** Taps, as the user does, the first list row under this view that shows this text. */
	protected static void tapRow(View root, String text) {
		if (!tapRowIn(root, text)) {
			StringBuilder texts = new StringBuilder();
			texts(root, texts);
			throw new AssertionError("no row " + text + " in\n" + texts);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean tapRowIn(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				StringBuilder texts = new StringBuilder();
				texts(row, texts);
				if (("\n" + texts).contains("\n" + text + "\n")) {
					list.performItemClick(row, i, list.getAdapter().getItemId(i));
					return true;
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (tapRowIn(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The shown view with this text, e.g. a button. */
	protected static View withText(Activity activity, String text) {
		View found = withText(activity.getWindow().getDecorView(), text);
		if (found == null) {
			throw new AssertionError("nothing shows " + text + " in\n" + shown(activity));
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

	/** The text of the last toast, including the app's own toasts with a custom view. */
	protected static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null || toast.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
	}
}
