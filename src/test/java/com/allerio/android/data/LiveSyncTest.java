/*
 * Checks that the live sync service copies new messages, articles and event entries from the
 * server into the app's database. It runs when the home screen opens or when
 * AlleRioActivity.syncLiveData asks for it. changeOnTheServer adds one of each to the server and
 * publishes a version that deletes message 10001. Each test then restarts the app, runs the
 * started LiveSyncService intent itself and reads the tables back with rows. The second test also
 * records each progress message's arg1 and every completion broadcast. It shows that a mismatched
 * server set or a stopped server leaves the local data as it was, while completion is still
 * broadcast each time.
 */
package com.allerio.android.data;

import static com.allerio.android.data.DataSyncTest.TENANT;
import static com.allerio.android.data.DataSyncTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.services.LiveSyncService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Live sync: messages, articles and the event list come from the server without a data version. */
public class LiveSyncTest extends DataTestBase {

	/**
	 * Adds message 10003, article 7003 and event 9002, and withdraws message 10001, so a test can
	 * tell fetched data from seeded data; freshStart restarts the server for each test, so the
	 * changes never leak into the next one.
	 */
	private void changeOnTheServer() throws Exception {
		server.put(TENANT, "messages", new JSONObject().put("id", 10003).put("liveStatus", 4).put("type", 1).put("subject", "Hall 3 closes at 5pm")
				.put("body", "Please leave by 5pm.").put("author", "Expo team").put("timestamp", "2015-06-09T12:00:00Z").put("noChildren", 0));
		// A copy of an article as new: the server stamps its modifiedDate.
		JSONObject article = server.items(TENANT, "articles").getJSONObject(0);
		article.remove("modifiedDate");
		server.put(TENANT, "articles", article.put("id", 7003).put("name", "Keynote moved to Hall 1").put("_id", "/secure/rest/articles/7003"));
		JSONObject event = server.items(TENANT, "apprefs").getJSONObject(0);
		// Copied through its JSON text, so the new id and name are put on a separate object rather
		// than on the one read from the server's list.
		server.put(TENANT, "apprefs", new JSONObject(event.toString()).put("id", 9002).put("name", "Example Expo 2016").put("_id", "/secure/rest/apprefs/9002"));
		// The welcome alert is withdrawn: the server records its deletion.
		server.publishVersion(TENANT, "v2", 1, new JSONObject(), list("messages", new JSONObject().put("key", "10001")));
	}

	@Test
	public void openingTheHomeScreenBringsNewMessagesArticlesAndEvents() throws Exception {
		changeOnTheServer();
		restart();
		// startedService waits for the sync intent that the restart caused; it is run here, and
		// the rows below are read only after it.
		run(startedService(LiveSyncService.class));
		assertEquals("10003 Hall 3 closes at 5pm\n", rows("SELECT id || ' ' || subject FROM messages WHERE type=1"));
		assertEquals("Keynote moved to Hall 1\n", rows("SELECT name FROM articles WHERE id=7003"));
		// Every server event, the seeded ones plus 9002, must be stored locally, so the count
		// equals the length of the server's list.
		assertEquals(server.items(TENANT, "apprefs").length() + "\n", rows("SELECT count(*) FROM apprefs"));
		assertEquals("Example Expo 2016\n", rows("SELECT name FROM apprefs WHERE id=9002"));
	}

	@Test
	public void eachStepIsReportedAndCompletionIsBroadcastEvenWhenNothingCanBeSynced() throws Exception {
		restart();
		// Drains the services the restart started, so startedService below returns the one that
		// syncLiveData starts.
		startedServices();
		final List<Integer> steps = new ArrayList<Integer>();
		final List<String> broadcasts = new ArrayList<String>();
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getAction());
			}
		}, new IntentFilter("com.allerio.android.LIVE_SYNC_COMPLETED"));
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				steps.add(msg.arg1);
			}
		};
		// As a news list does with its refresh: a handler hears of each step.
		AlleRioActivity.syncLiveData(app(), handler);
		run(startedService(LiveSyncService.class));
		// One sync reports three steps, with arg1 1, 2 and 3 in that order.
		assertEquals("[1, 2, 3]", steps.toString());
		assertEquals(1, broadcasts.size());

		// The server set the data came from is not the one selected now: nothing is fetched.
		changeOnTheServer();
		// With server set 3 selected, the stored data no longer matches the current set: message
		// 10001 survives although the server has withdrawn it.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("current_app_serverset", 3).commit();
		AlleRioActivity.syncLiveData(app(), handler);
		run(startedService(LiveSyncService.class));
		assertEquals("10001\n", rows("SELECT id FROM messages WHERE type=1"));
		assertEquals(2, broadcasts.size());
		// The step list is unchanged, so no step reached the handler in this run, yet completion
		// was still broadcast.
		assertEquals("[1, 2, 3]", steps.toString());

		// The server does not answer: nothing is fetched either.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("current_app_serverset", 0).commit();
		// With the server stopped the fetch cannot connect; the sync must still broadcast and
		// leave isRunning false.
		server.stop();
		AlleRioActivity.syncLiveData(app(), handler);
		run(startedService(LiveSyncService.class));
		assertEquals("10001\n", rows("SELECT id FROM messages WHERE type=1"));
		assertEquals("", rows("SELECT name FROM articles WHERE id=7003"));
		assertEquals(3, broadcasts.size());
		assertTrue(!LiveSyncService.isRunning());
		// Starts the server again, since freshStart stops it before each test.
		startServer();
	}
}
