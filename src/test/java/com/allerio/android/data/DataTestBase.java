package com.allerio.android.data;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.allerio.android.AppTestBase;
import com.allerio.android.db.datastore.DataStoreSingleton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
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
