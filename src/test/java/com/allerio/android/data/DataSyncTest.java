/*
 * Tests the data sync against the local test server. Each test publishes versions or changes
 * server items, restarts the app, and runs the update check that the restart asks for. Then it
 * taps the update notification and runs the sync that the wait screen starts, and finally compares
 * database rows and the version kept in the default preferences. Cases covered: several versions
 * in order, mixed and unknown delta formats, a full initialise from the developer menu, and three
 * failures (a damaged delta, a refused login, an unreachable server). Each failure must leave the
 * data unchanged and offer the same version again.
 */
package com.allerio.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.allerio.android.activities.multievent.MultiEventTransformErrorActivity;
import com.allerio.android.activities.others.DataUpdateWaitActivity;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.services.DataSyncService;
import com.allerio.android.services.SyncUpdateCheckHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The update check at start, the data sync it offers, and the full re-initialise. */
public class DataSyncTest extends DataTestBase {

	/**
	 * The tenant key every server call here uses; it also appears as the event in the feedback
	 * URL.
	 */
	static final String TENANT = "4403024";

	/**
	 * The sync state is read from the default preferences: last_checked, data_update_available,
	 * data_update_version and current_version.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/**
	 * Builds one exhibitor as the server sends it; the nested locations become rows of
	 * exhibitors_locations, which the tests read back.
	 */
	static JSONObject exhibitor(long id, String name, String description) throws Exception {
		return new JSONObject().put("id", id).put("name", name).put("briefDescription", description).put("featured", 0)
				.put("category", new JSONObject().put("name", "Software")).put("subcategories", new JSONArray().put(new JSONObject().put("name", "Software")))
				.put("locations", new JSONArray().put(new JSONObject().put("name", "A1"))).put("tags", new JSONArray())
				.put("exhibitorType", new JSONObject().put("name", "Exhibitor")).put("createdDate", "2015-03-01T09:00:00Z");
	}

	/**
	 * Wraps rows under their table's name, e.g. {"exhibitors":[...]}, the shape of a version's
	 * updates and deletes alike.
	 */
	static JSONObject list(String entity, JSONObject... objects) throws Exception {
		return new JSONObject().put(entity, new JSONArray(java.util.Arrays.asList(objects)));
	}

	/** Runs the update check the start has asked for; true when an update is offered. */
	static boolean startCheck() throws Exception {
		run(startedService(DataSyncService.class));
		// The check writes last_checked when it is done, so the offer below is read only after
		// that.
		waitFor(() -> prefs().contains("last_checked"));
		return prefs().getBoolean("data_update_available", false);
	}

	/** Taps the update notification and lets the sync it starts run and report; returns the wait screen. */
	static DataUpdateWaitActivity tapUpdateNotification() throws Exception {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = shadowOf(nm).getNotification(SyncUpdateCheckHandler.NOTIFY_ID);
		// The notification's pending intent holds the intent for the wait screen, which is built
		// from it so that it starts the sync.
		Intent tap = shadowOf(note.contentIntent).getSavedIntent();
		DataUpdateWaitActivity wait = Robolectric.buildActivity(DataUpdateWaitActivity.class, tap).setup().get();
		// The wait screen only asks for the sync service; running it here does the sync before the
		// caller checks the rows.
		run(startedService(DataSyncService.class));
		return wait;
	}

	@Test
	public void aVersionPublishedOnTheServerIsOfferedAtStartAndSyncedIntoTheData() throws Exception {
		// publishVersion takes the tenant, the version name, the delta format, the updates and the
		// deletes.
		server.publishVersion(TENANT, "v2", 1, list("exhibitors", exhibitor(2003, "Initech Labs", "Research kits")), new JSONObject());
		Activity home = restart();
		assertTrue(startCheck());
		assertEquals("v2", prefs().getString("data_update_version", null));

		DataUpdateWaitActivity wait = tapUpdateNotification();
		assertTrue(wait.isFinishing());
		assertEquals("Initech Labs\n", rows("SELECT name FROM exhibitors WHERE id=2003"));
		assertEquals("v2", prefs().getString("current_version", null));
		assertFalse(prefs().getBoolean("data_update_available", true));
		// On success the wait screen finishes and the home screen is started again.
		assertEquals(home.getClass().getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void versionsAreAppliedInOrderWithDeletesAndChildRows() throws Exception {
		// 2001 moves from A1 to B2, so its child rows must be replaced, not added to.
		JSONObject renamed = exhibitor(2001, "Acme Software plc", "Renamed").put("locations", new JSONArray().put(new JSONObject().put("name", "B2")));
		server.publishVersion(TENANT, "v2", 2, list("exhibitors", renamed, exhibitor(2004, "Umbrella Kits", "First")),
				list("exhibitors", new JSONObject().put("key", "2002")));
		// The later version wins over the earlier one for the same row.
		server.publishVersion(TENANT, "v3", 2, list("exhibitors", exhibitor(2004, "Umbrella Kits Ltd", "Second")), new JSONObject());
		restart();
		assertTrue(startCheck());
		// Only the newest version is offered, yet one tap applies v2 and then v3.
		assertEquals("v3", prefs().getString("data_update_version", null));
		tapUpdateNotification();
		assertEquals("2001 Acme Software plc\n2004 Umbrella Kits Ltd\n", rows("SELECT id || ' ' || name FROM exhibitors ORDER BY id"));
		assertEquals("B2\n", rows("SELECT locations FROM exhibitors_locations WHERE exhibitors_id=2001"));
		// The deleted exhibitor's location rows are removed with it.
		assertEquals("", rows("SELECT locations FROM exhibitors_locations WHERE exhibitors_id=2002"));
		assertEquals("v3", prefs().getString("current_version", null));
		// Mixed formats take the V1 parser, which reads both files.
		server.publishVersion(TENANT, "v4", 1, list("exhibitors", exhibitor(2005, "Hooli", "V1")), new JSONObject());
		server.publishVersion(TENANT, "v5", 2, new JSONObject(), list("exhibitors", new JSONObject().put("key", "2004"))
				.put("permissiongroups", new JSONArray().put(new JSONObject().put("key", "9501"))));
		restart();
		assertTrue(startCheck());
		tapUpdateNotification();
		// v4 adds 2005 and v5 deletes 2004, leaving 2001 and 2005.
		assertEquals("2001\n2005\n", rows("SELECT id FROM exhibitors ORDER BY id"));
		// A deleted permission group takes its visitor groups' permission sets with it.
		assertEquals("", rows("SELECT permissiongroups_id FROM permissiongroups_visitorGroupPermissionSets"));
		assertEquals("v5", prefs().getString("current_version", null));
		// Up to date now.
		restart();
		// With v5 current there is nothing newer, so no update is offered.
		assertFalse(startCheck());
	}

	@Test
	public void anUnknownDeltaFormatFallsBackToAFullLiveDownload() throws Exception {
		server.publishVersion(TENANT, "v2", 3, list("exhibitors", exhibitor(2003, "Initech Labs", "Live")), list("exhibitors", new JSONObject().put("key", "2002")));
		restart();
		assertTrue(startCheck());
		tapUpdateNotification();
		// Format 3 is unknown, yet the end state matches the version: 2002 is gone and 2003 is
		// added.
		assertEquals("2001\n2003\n", rows("SELECT id FROM exhibitors ORDER BY id"));
		// Every other table was downloaded anew as well.
		assertEquals("2\n", rows("SELECT count(*) FROM speakers"));
		assertEquals("v2", prefs().getString("current_version", null));
	}

	@Test
	public void theDevelopersInitialiseMenuReloadsEverythingFromTheServer() throws Exception {
		// A change made on the server without a new version reaches the app only by a full initialise.
		server.put(TENANT, "speakers", new JSONObject(server.items(TENANT, "speakers").getJSONObject(0).toString()).put("lastNames", "Lee-Smith"));
		server.put(TENANT, "downloadables", new JSONObject(server.items(TENANT, "downloadables").getJSONObject(0).toString()).put("fullDescription", "Halls and services."));
		Activity home = restart();
		// menu_initialise is in the development build's home menu (home_dev).
		shadowOf(home).clickMenuItem(com.allerio.android.R.id.menu_initialise);
		DataUpdateWaitActivity wait = next();
		run(startedService(DataSyncService.class));
		// The initialise ends when the wait screen finishes, so that is polled for after the
		// service has run.
		waitFor(wait::isFinishing);
		assertTrue(wait.isFinishing());
		assertEquals("Lee-Smith\n", rows("SELECT lastNames FROM speakers WHERE id=3001"));
		assertEquals("Halls and services.\n", rows("SELECT fullDescription FROM downloadables WHERE id=6001"));
		// The exhibitors and the version are unchanged, since no version was published.
		assertEquals("2001\n2002\n", rows("SELECT id FROM exhibitors ORDER BY id"));
		assertEquals("v1", prefs().getString("current_version", null));
		// The initialise leaves a .data_populated marker file in the app's data directory.
		assertTrue(new java.io.File(app().getApplicationInfo().dataDir, ".data_populated").exists());
	}

	/** Runs a query on another of the app's threads, as a screen or service would, giving up after 10 s. */
	static String rowsFromAnotherThread(String sql) throws Exception {
		ExecutorService thread = Executors.newSingleThreadExecutor();
		try {
			return thread.submit(() -> {
				// The no-op update needs the database's write connection, so it waits while
				// another thread holds it; the 10 s limit then fails the test with a
				// TimeoutException instead of hanging it.
				DataStoreSingleton.getInstance(app()).getDB().getWritableDatabase().execSQL("UPDATE exhibitors SET featured=featured");
				return rows(sql);
			}).get(10, TimeUnit.SECONDS);
		} finally {
			// shutdownNow interrupts the thread if it is still waiting after the timeout.
			thread.shutdownNow();
		}
	}

	/** The wait screen stays and shows the error, and the notification offers the version again. */
	static void assertFailureOffered(DataUpdateWaitActivity wait, String version) {
		assertFalse(wait.isFinishing());
		// The error screen is started while the wait screen stays open.
		assertEquals(MultiEventTransformErrorActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = shadowOf(nm).getNotification(SyncUpdateCheckHandler.NOTIFY_ID);
		assertEquals(app().getString(com.allerio.android.R.string.notify_fail_title), shadowOf(note).getContentTitle().toString());
		// The notification's intent names the version to sync, so tapping it again retries that
		// same version.
		assertEquals(version, shadowOf(note.contentIntent).getSavedIntent().getStringExtra(DataSyncService.EXTRA_VERSION));
	}

	@Test
	public void aDamagedDeltaFileChangesNothingAndLeavesTheDatabaseFree() throws Exception {
		server.publishVersion(TENANT, "v2", 2, list("exhibitors", exhibitor(2003, "Initech Labs", "ok"), exhibitor(2004, "Umbrella Kits", "ok")), new JSONObject());
		// The replacement text keeps the first exhibitor intact and damages the second with a
		// comma before its closing brace.
		server.putDeltaText(TENANT, "v2", "[\n{\n\"deletes\":\n{\n}\n,\n\"updates\":\n{\n\"exhibitors\":[\n" + exhibitor(2003, "Initech Labs", "ok")
				+ "\n,\n{\"id\":2004,\"name\":\"Umbrella Kits\",}\n]\n}\n}\n]\n");
		restart();
		assertTrue(startCheck());
		DataUpdateWaitActivity wait = tapUpdateNotification();
		// All or nothing: the good line before the damaged one is not kept either.
		assertEquals("2001\n2002\n", rowsFromAnotherThread("SELECT id FROM exhibitors ORDER BY id"));
		// The default is also "v1", so the check passes whether the key is still v1 or was never
		// written.
		assertEquals("v1", prefs().getString("current_version", "v1"));
		assertFailureOffered(wait, "v2");
	}

	@Test
	public void aSyncRefusedByTheServerKeepsTheData() throws Exception {
		server.publishVersion(TENANT, "v2", 1, list("exhibitors", exhibitor(2003, "Initech Labs", "Research kits")), new JSONObject());
		// Alice signs in, so the sync needs her credentials on the server.
		signInAsAlice();
		restart();
		assertTrue(startCheck());
		// Her password is changed on the event's website before she takes the update: the server refuses her.
		server.put(TENANT, "visitors", server.items(TENANT, "visitors").getJSONObject(0).put("password", "changed"));
		DataUpdateWaitActivity wait = tapUpdateNotification();
		// Neither the exhibitors nor the speakers changed after the refusal.
		assertEquals("2001\n2002\n", rows("SELECT id FROM exhibitors ORDER BY id"));
		assertEquals("2\n", rows("SELECT count(*) FROM speakers"));
		assertEquals("v1", prefs().getString("current_version", "v1"));
		assertFailureOffered(wait, "v2");
	}

	@Test
	public void aSyncThatCannotReachTheServerKeepsTheDataAndTheOffer() throws Exception {
		server.publishVersion(TENANT, "v2", 1, list("exhibitors", exhibitor(2003, "Initech Labs", "Research kits")), new JSONObject());
		restart();
		assertTrue(startCheck());
		// The server is stopped after the check has offered v2, so only the sync itself fails to
		// reach it.
		server.stop();
		DataUpdateWaitActivity wait = tapUpdateNotification();
		assertEquals("", rows("SELECT name FROM exhibitors WHERE id=2003"));
		assertEquals("v1", prefs().getString("current_version", "v1"));
		// The offer is kept after the failure, not cleared.
		assertTrue(prefs().getBoolean("data_update_available", false));
		// The notification offers the same version again, under the failure title.
		assertFailureOffered(wait, "v2");
		startServer();
		// The restarted server must be given v2 again before the same notification is tapped once
		// more.
		server.publishVersion(TENANT, "v2", 1, list("exhibitors", exhibitor(2003, "Initech Labs", "Research kits")), new JSONObject());
		tapUpdateNotification();
		assertEquals("Initech Labs\n", rows("SELECT name FROM exhibitors WHERE id=2003"));
	}
}
