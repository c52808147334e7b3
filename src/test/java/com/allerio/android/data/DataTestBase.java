package com.allerio.android.data;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.allerio.android.AppTestBase;
import com.allerio.android.db.datastore.DataStoreSingleton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * What the data tests share: each test starts from a fresh stand-in server (and, as every test, fresh
 * app singletons), and runs the services the app starts as Android does.
 */
public abstract class DataTestBase extends AppTestBase {

	/** A fresh server (its data as seeded) for each test, on a phone with a network and some space. */
	@Before
	public void freshStart() throws Exception {
		server.stop();
		startServer();
		online(true);
		// Robolectric's StatFs reports no space at all unless told; a phone has some.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
	}

	/** Turns the device's network on or off. */
	protected static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null);
	}

	/** Starts the app again from its launcher (screens started before are dropped) and returns the home screen. */
	protected static android.app.Activity restart() throws Exception {
		while (shadowOf(app()).getNextStartedActivity() != null) {
			// dropped
		}
		return home();
	}

	/** Waits for the app to start a service of that class and returns the latest such intent (the other started services are dropped). */
	protected static Intent startedService(Class<? extends Service> type) throws Exception {
		final List<Intent> found = new ArrayList<Intent>();
		waitFor(() -> {
			found.addAll(startedServices(type));
			return !found.isEmpty();
		});
		if (found.isEmpty()) {
			throw new AssertionError("no " + type.getSimpleName() + " started");
		}
		return found.get(found.size() - 1);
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

	/** The first column of every row of a query on the app's database, one a line. */
	protected static String rows(String sql, String... args) {
		StringBuilder out = new StringBuilder();
		Cursor c = DataStoreSingleton.getInstance(app()).getDB().getWritableDatabase().rawQuery(sql, args);
		while (c.moveToNext()) {
			out.append(c.getString(0)).append('\n');
		}
		c.close();
		return out.toString();
	}
}
