package com.allerio.android.data;

import static com.allerio.android.data.DataSyncTest.TENANT;
import static com.allerio.android.data.LoginTest.serverFavourites;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allerio.android.db.access.AlleRioDatabase;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.net.LoginManager;
import com.allerio.android.services.LiveSyncService;
import com.allerio.android.utils.RequestQueue;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

/** Favourites a signed-in visitor marks while the server can't be reached wait in a queue and go with the next sync. */
public class OfflineFavouritesTest extends DataTestBase {

	private AlleRioDatabase db;

	@Before
	public void signedIn() throws Exception {
		LoginManager.setVisitorCredentials(app(), new LoginManager.LoginCredentials("alice@example.com", "alice", 501, "Ms Alice Smith", "V501", "alice@example.com", "Delegate"));
		restart();
		startedServices();
		db = DataStoreSingleton.getInstance(app()).getDB();
	}

	private static int queued(String kind) {
		return new RequestQueue(app(), "fav_" + kind).getCount();
	}

	/** The live sync that opening the home screen starts. */
	private static void liveSync() throws Exception {
		restart();
		run(startedService(LiveSyncService.class));
	}

	private static String serverAgenda() throws Exception {
		JSONArray all = server.items(TENANT, "agendaitems");
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < all.length(); i++) {
			ids.append(all.getJSONObject(i).getJSONObject("relatedSession").getLong("id")).append('\n');
		}
		return ids.toString();
	}

	@Test
	public void favouritesMarkedOfflineAreSentByTheNextSync() throws Exception {
		// As the exhibitor's and the session's pages mark them: offline, then with the server down.
		online(false);
		db.favorite(app(), "exhibitors", 2002, 4403024, true);
		db.favorite(app(), "exhibitors", 2001, 4403024, false);
		waitFor(() -> queued("exhibitors") == 2);
		online(true);
		server.stop();
		db.favorite(app(), "sessions", 4002, 4403024, true);
		waitFor(() -> queued("sessions") == 1);
		startServer();
		assertEquals(2, queued("exhibitors"));
		assertEquals("2001\n", serverFavourites(501));

		liveSync();
		assertEquals("2002\n", serverFavourites(501));
		assertEquals("4001\n4002\n", serverAgenda());
		assertEquals(0, queued("exhibitors"));
		assertEquals(0, queued("sessions"));
		assertEquals("2002\n", rows("SELECT exhibitor FROM favouriteexhibitors"));
		assertEquals("4001\n4002\n", rows("SELECT relatedSession FROM agendaitems ORDER BY relatedSession"));
		// Sent once only: a later sync sends nothing again.
		db.favorite(app(), "exhibitors", 2002, 4403024, false);
		waitFor(() -> {
			try {
				return serverFavourites(501).isEmpty();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		liveSync();
		assertEquals("", serverFavourites(501));
	}

	@Test
	public void aFavouriteTheServerRefusesStaysQueuedAndTheLocalListIsKept() throws Exception {
		online(false);
		db.favorite(app(), "exhibitors", 9999, 4403024, true);
		waitFor(() -> queued("exhibitors") == 1);
		online(true);
		liveSync();
		// Unknown on the server: kept for the next sync, and the local list is not replaced by the server's.
		assertEquals(1, queued("exhibitors"));
		assertTrue(new RequestQueue(app(), "fav_exhibitors").getUrls().get(0).endsWith("/secure/rest/exhibitors/9999/rpc/addtofavourites"));
		assertEquals("9999\n", rows("SELECT exhibitor FROM favouriteexhibitors"));
		// Signing out drops what is still waiting.
		LoginManager.signOut(app(), true, false);
		assertEquals(0, queued("exhibitors"));
	}
}
