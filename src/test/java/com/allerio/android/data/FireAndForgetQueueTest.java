package com.allerio.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.allerio.android.net.LoginManager;
import com.allerio.android.net.analytics.mitatia.Analytics;
import com.allerio.android.services.ffq.FireAndForgetQueueReceiver;
import com.allerio.android.services.ffq.FireAndForgetQueueService;

import java.util.List;

import org.junit.Test;

/** The fire-and-forget queue: the app's activity records reach the server, or wait in the queue. */
public class FireAndForgetQueueTest extends DataTestBase {

	/** Runs every queue service the app has started; returns how many. */
	private static int runQueue() throws Exception {
		List<Intent> intents = startedServices(FireAndForgetQueueService.class);
		for (Intent intent : intents) {
			run(intent);
		}
		return intents.size();
	}

	/** The queued rows, "ttl url" one a line. */
	private static String queued() {
		StringBuilder out = new StringBuilder();
		Cursor c = app().openOrCreateDatabase("ffqueue.db", 0, null).rawQuery("SELECT attemptTtl, requestTargetUrl FROM queue ORDER BY id", null);
		while (c.moveToNext()) {
			out.append(c.getLong(0)).append(' ').append(c.getString(1)).append('\n');
		}
		c.close();
		return out.toString();
	}

	private static String log() {
		return String.join("\n", server.activityLog());
	}

	@Test
	public void openingTheAppAndAModuleIsLoggedOnTheServer() throws Exception {
		openModule(restart(), "Speakers");
		assertTrue(runQueue() >= 3);
		String log = log();
		// App opened (first run), home opened from the app, Speakers opened from home.
		assertTrue(log, log.matches("(?s)timestamp=2\\S+&actiontype=3003&currentwidget=app\n.*"));
		assertTrue(log, log.contains("&actiontype=1000&currentwidget=app&associateddata=dashboard"));
		assertTrue(log, log.contains("&actiontype=1000&currentwidget=dashboard&associateddata=speakers"));
		assertEquals("", queued());
	}

	@Test
	public void recordsMadeOfflineWaitInTheQueueUntilItIsFired() throws Exception {
		online(false);
		restart();
		runQueue();
		assertEquals("", log());
		assertEquals("10 /secure/rest/apps/4403024/rpc/log_activity\n10 /secure/rest/apps/4403024/rpc/log_activity\n", queued());

		// Online again: a new record goes at once; the queue fires only when it holds a multiple of 20.
		online(true);
		Analytics.notifyLoginStateChange(app(), true);
		runQueue();
		assertTrue(log(), log().contains("actiontype=3000"));
		assertEquals(1, server.activityLog().size());
		assertEquals(2, queued().split("\n").length);

		// The queue's alarm fires it: everything waiting is sent, in order.
		new FireAndForgetQueueReceiver().onReceive(app(), new Intent(FireAndForgetQueueReceiver.FILTER));
		assertEquals(1, runQueue());
		assertEquals(3, server.activityLog().size());
		assertTrue(log(), log().contains("actiontype=3003"));
		assertEquals("", queued());
	}

	@Test
	public void recordsTheServerRefusesAreRetriedUntilTheirTimeRunsOut() throws Exception {
		restart();
		runQueue();
		int before = server.activityLog().size();
		// Recorded for a visitor whose password has since changed: the server answers 401.
		LoginManager.setVisitorCredentials(app(), new LoginManager.LoginCredentials("alice@example.com", "old", 501, "Alice Smith", "V501", "alice@example.com", "Delegate"));
		Analytics.notifyLoginStateChange(app(), true);
		runQueue();
		assertEquals("9 /secure/rest/apps/4403024/rpc/log_activity\n", queued());
		for (int ttl = 8; ttl >= 1; ttl--) {
			new FireAndForgetQueueReceiver().onReceive(app(), new Intent(FireAndForgetQueueReceiver.FILTER));
			runQueue();
			assertEquals(ttl + " /secure/rest/apps/4403024/rpc/log_activity\n", queued());
		}
		new FireAndForgetQueueReceiver().onReceive(app(), new Intent(FireAndForgetQueueReceiver.FILTER));
		runQueue();
		assertEquals("", queued());
		assertEquals(before, server.activityLog().size());

		// Offline, the alarm starts nothing.
		online(false);
		new FireAndForgetQueueReceiver().onReceive(app(), new Intent(FireAndForgetQueueReceiver.FILTER));
		assertEquals(0, runQueue());
	}
}
