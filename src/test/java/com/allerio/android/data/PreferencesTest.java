/*
 * Drives the settings screen and the server-set choice through the running app against the local
 * event server, and checks the shared preferences, toasts and broadcasts each step leaves behind.
 * Each settings test reaches the screen the same way: it restarts the app and opens the Settings
 * module from its home. The tenant name, preference store and preference summaries come from
 * helpers imported from the data-sync and login tests. Each test that stops the server starts it
 * again before it ends, so later steps and tests find it answering.
 */
package com.allerio.android.data;

import static com.allerio.android.data.DataSyncTest.TENANT;
import static com.allerio.android.data.DataSyncTest.exhibitor;
import static com.allerio.android.data.DataSyncTest.list;
import static com.allerio.android.data.DataSyncTest.prefs;
import static com.allerio.android.data.LoginTest.click;
import static com.allerio.android.data.LoginTest.summary;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.CheckBoxPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Spinner;

import com.allerio.android.R;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.activities.others.PreferencesActivity;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.net.MyReachabilityManager;
import com.allerio.android.services.DataSyncService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The settings screen: data version, update check, auto update, config refresh; and the server probe. */
public class PreferencesTest extends DataTestBase {

	/**
	 * Restarts the app, takes the services that the restart started, and opens the Settings module
	 * from the resulting home screen, so each test begins on a freshly launched settings screen.
	 */
	private static PreferencesActivity settings() throws Exception {
		Activity home = restart();
		startedServices();
		return openModule(home, "Settings");
	}

	/**
	 * Only v1 is published at first, so the summaries show the tenant with v1, no secondary
	 * version and no check yet. A manual check then reports up to date, and after v2 is published
	 * the same check flags the update instead.
	 */
	@Test
	public void theSettingsShowTheDataAndCheckForUpdatesWhenAsked() throws Exception {
		PreferencesActivity settings = settings();
		assertEquals(TENANT + ", Data version: v1", summary(settings, "current_version"));
		assertEquals("N/A", summary(settings, "current_version_secondary"));
		assertEquals("Never", summary(settings, "last_checked"));
		// A production build hides the developer's entries.
		assertNull(settings.findPreference("dev_category"));

		// Clicking only starts the sync service; run(...) executes it in the test so its results
		// are in prefs before the asserts.
		click(settings, "check_now");
		run(startedService(DataSyncService.class));
		// The summary must show exactly the stored last_checked string, so it no longer reads
		// Never once a check has run.
		assertEquals(prefs().getString("last_checked", null), summary(settings, "last_checked"));
		assertEquals("Example Expo 2015 is up to date.", toast());
		assertFalse(prefs().getBoolean("data_update_available", true));

		// Publishing v2 with one new exhibitor gives the server a newer version than the app's v1,
		// so the next check must find an update rather than report up to date.
		server.publishVersion(TENANT, "v2", 1, list("exhibitors", exhibitor(2003, "Initech Labs", "new")), new JSONObject());
		click(settings, "check_now");
		run(startedService(DataSyncService.class));
		assertTrue(prefs().getBoolean("data_update_available", false));
		assertEquals("v2", prefs().getString("data_update_version", null));
	}

	/**
	 * Turning auto_update off must keep a restart from starting the sync service. Turning it back
	 * on directly in prefs restores exactly one start.
	 */
	@Test
	public void withAutoUpdateOffTheStartDoesNotCheck() throws Exception {
		PreferencesActivity settings = settings();
		CheckBoxPreference auto = (CheckBoxPreference) settings.findPreference("auto_update");
		assertTrue(auto.isChecked());
		// The click flips the checkbox, and the preference writes the new value through to the
		// shared prefs.
		click(settings, "auto_update");
		assertFalse(prefs().getBoolean("auto_update", true));
		restart();
		assertTrue(startedServices(DataSyncService.class).isEmpty());
		// commit() writes synchronously, so the restart that follows already reads true.
		prefs().edit().putBoolean("auto_update", true).commit();
		restart();
		assertEquals(1, startedServices(DataSyncService.class).size());
	}

	/**
	 * Starts from a stored config whose title differs from the server's. A refresh with the server
	 * down must fail, and a refresh with it back must succeed.
	 */
	@Test
	public void updatingTheConfigFromTheSettingsBringsTheEventsNewSetUp() throws Exception {
		// The app holds an older set-up of the event than the server's.
		JSONObject old = packagedConfig().put("title", "Example Expo (draft)");
		useConfig(old);
		PreferencesActivity settings = settings();

		// With the server down the update must fail, show its toast, and leave the old config
		// stored unchanged.
		server.stop();
		click(settings, "update_config");
		// The failure arrives asynchronously, so the test waits for the toast before asserting.
		waitFor(() -> "Config update failed!".equals(toast()));
		assertEquals("Config update failed!", toast());
		assertEquals(old.toString(), prefs().getString("app_config", null));
		startServer();

		// A successful update stores the server's config file byte for byte. It then relaunches to
		// the grid home, whose event name now comes from the new config.
		click(settings, "update_config");
		Activity home = next();
		assertEquals(new String(Files.readAllBytes(Paths.get(eventserver.EventServer.CONFIG_FILE)), StandardCharsets.UTF_8), prefs().getString("app_config", null));
		assertEquals(com.allerio.android.activities.dashboard.DashboardGridActivity.class, home.getClass());
		assertEquals("Example Expo 2015", DataStoreSingleton.getInstance(app()).getConfig(app(), false).getEventName());
	}

	/**
	 * Counts every server-check broadcast to measure probes and picks set index 5 in the CMS login
	 * spinner. It then checks that the choice is stored and that the reachability manager is not
	 * yet ready.
	 */
	@Test
	public void theServerProbeChoosesTheSetsServerAndRemembersItForAnHour() throws Exception {
		final List<String> checks = new ArrayList<String>();
		// LocalBroadcastManager delivers to this receiver on the main looper, which is why each
		// count below follows idling that looper.
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				checks.add(intent.getAction());
			}
		}, new IntentFilter("com.allerio.android.BROADCAST_SERVER_CHECK_COMPLETED"));
		// The proofer's (CMS user's) sign-in offers the server sets.
		LoginActivity cms = Robolectric.buildActivity(LoginActivity.class, new Intent(app(), LoginActivity.class)
				.putExtra(LoginActivity.LOGIN_TYPE_EXTRA, LoginActivity.LOGIN_TYPE_CMS_USER)).setup().get();
		// Position 5 of the spinner is the Local Test Server set, whose server is the
		// rest_server_url_local string checked below.
		Spinner sets = (Spinner) cms.findViewById(R.id.server_spinner);
		assertEquals("Local Test Server", sets.getItemAtPosition(5).toString());
		sets.setSelection(5);
		// Idling lets the spinner's selection listener run and store the chosen set.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		MyReachabilityManager reach = MyReachabilityManager.getInstance();
		assertEquals(5, prefs().getInt("seleceted_server_set", -1));
		assertEquals(5, reach.getSelectedServerSet());
		assertFalse(reach.isReady());

		// With the server answering, the set's local URL comes back and trying the current server
		// succeeds.
		assertEquals(app().getString(R.string.rest_server_url_local), reach.getServer(app(), "TEST"));
		assertTrue(reach.tryCurrentServer());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// At least one probe has completed; the exact count is kept as the baseline because more
		// than one may have run.
		int probes = checks.size();
		assertTrue(probes >= 1);
		// Within the hour the choice stands without a probe, even with the server gone.
		server.stop();
		assertEquals(app().getString(R.string.rest_server_url_local), reach.getServer(app(), "TEST"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(probes, checks.size());
		// tryCurrentServer does contact the server, so it now fails, while the remembered choice
		// above was served without a probe.
		assertFalse(reach.tryCurrentServer());
		// Choosing a set probes again; with no server answering the set's first server stays in use.
		reach.useServerSet(app(), 0);
		assertEquals(app().getString(R.string.rest_server), reach.getServer(app(), "TEST"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Exactly one more probe finishes for the newly chosen set.
		assertEquals(probes + 1, checks.size());
		// Restarts the server stopped above so later tests find it answering.
		startServer();
	}

	/**
	 * Wraps Robolectric's shadowOf for loopers, because this class has no static import of it.
	 */
	private static org.robolectric.shadows.ShadowLooper shadowOf(android.os.Looper looper) {
		return org.robolectric.Shadows.shadowOf(looper);
	}
}
