/*
 * Launches the home screen under different configured dashboard layouts and checks what each shows
 * and where its taps, menus and buttons lead. Screens are read as the newline-joined output of the
 * texts helper, and a local recursive search finds views in the tree. Badges are matched to grid
 * cells by the cell's last text line. Configurations are changed by editing a copy of the packaged
 * config, installing it with useConfig, and then launching home; the home chooser is also driven
 * directly through AppConfig without launching anything. A search-recording activity subclass and
 * reflection into ShadowTabHost expose what Robolectric otherwise keeps hidden.
 */
package com.allerio.android.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.allerio.android.AppTestBase;
import com.allerio.android.R;
import com.allerio.android.activities.dashboard.DashboardGridActivity;
import com.allerio.android.activities.dashboard.DashboardSplitBackgroundActivity;
import com.allerio.android.activities.dashboard.DashboardTabsActivity;
import com.allerio.android.activities.dashboard.DashboardTileActivity;
import com.allerio.android.activities.infopages.NavigationListActivity;
import com.allerio.android.activities.multievent.MultiEventSelectorActivity;
import com.allerio.android.activities.networking.MessageActivity;
import com.allerio.android.activities.others.DataUpdateWaitActivity;
import com.allerio.android.activities.others.PreferencesActivity;
import com.allerio.android.activities.speakers.SpeakerListActivity;
import com.allerio.android.db.config.AppConfig;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.readystatesoftware.viewbadger.BadgeView;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTabHost;

public class DashboardTest extends AppTestBase {

	/** The text of the badge shown on the grid cell of that module, or null when none shows. */
	private static String badgeOf(Activity home, String module) {
		// Only the first grid, dashboard_grid_1, is searched, so a module placed on another grid
		// is reported as no cell.
		GridView grid = (GridView) home.findViewById(R.id.dashboard_grid_1);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Adding a leading newline and matching "\n" + module + "\n" at the end makes the
			// module name the cell's whole last line. For example, a cell whose texts end "\nMy
			// Exhibitors\n" does not match "Exhibitors".
			if (("\n" + texts(grid.getChildAt(i))).endsWith("\n" + module + "\n")) {
				BadgeView badge = find(grid.getChildAt(i), BadgeView.class);
				// A badge that exists but isn't VISIBLE counts as no badge, the same as a cell
				// without one.
				return badge != null && badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
			}
		}
		// Failing on an unknown module stops a renamed or missing cell from passing as "no badge".
		throw new AssertionError("no cell " + module);
	}

	/**
	 * Depth-first and pre-order: it returns the view itself if it matches, otherwise the first
	 * match among the children in order, otherwise null. For a view that is not a ViewGroup, the
	 * loop ends at once.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * GridView creates child views only for cells that fit on screen, so the tall h1200dp screen
	 * puts the cells looked up by badgeOf among its children.
	 */
	@Test
	@Config(qualifiers = "h1200dp")
	public void gridShowsFavouriteCountsAndOpensSettingsFromItsMenu() throws Exception {
		// Favouriting exhibitor 2001 in event 4403024 before launch gives My Exhibitors a count of
		// 1; the inbox's 1 arrives with no set-up here.
		DataStoreSingleton.getInstance(app()).getDB().favorite(app(), "exhibitors", 2001, 4403024, true);
		Activity home = home();
		assertEquals(DashboardGridActivity.class, home.getClass());
		assertEquals(View.GONE, home.findViewById(R.id.dashboard_message_container).getVisibility());
		// Badge counts fill in after the screen starts, so the test waits until both show before
		// asserting.
		waitFor(() -> "1".equals(badgeOf(home, "My Exhibitors")) && "1".equals(badgeOf(home, "My Inbox")));
		assertEquals("1", badgeOf(home, "My Exhibitors"));
		assertEquals(null, badgeOf(home, "My Speakers"));
		assertEquals("1", badgeOf(home, "My Inbox"));
		assertEquals(null, badgeOf(home, "My Event"));

		// Only the intent started by the settings menu item is checked; no activity is built from
		// it.
		shadowOf(home).clickMenuItem(R.id.menu_settings);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), next.getComponent().getClassName());
	}

	/** The home screen of the app started with this dashboard layout. */
	private static Activity homeWithLayout(int layout) throws Exception {
		JSONObject config = packagedConfig();
		// Only widgets.dashboard.layout changes; the rest of the packaged config is kept as it is.
		config.getJSONObject("widgets").getJSONObject("dashboard").put("layout", layout);
		useConfig(config);
		return home();
	}

	/**
	 * First installs a navBarColour without its colour together with an unparseable background
	 * colour, then removes navBarColour altogether. In both cases the app must still start on the
	 * grid and list its modules.
	 */
	@Test
	public void aDesignWithoutANavBarColourOrWithAnUnreadableColourStillLoads() throws Exception {
		JSONObject config = packagedConfig();
		config.getJSONObject("design").getJSONObject("navBarColour").remove("colour");
		config.getJSONObject("design").getJSONObject("backgroundColour").put("colour", "light grey");
		useConfig(config);
		// The same object is edited again and installed a second time, so each broken form gets
		// installed in turn.
		config.getJSONObject("design").remove("navBarColour");
		useConfig(config);
		Activity home = home();
		assertEquals(DashboardGridActivity.class, home.getClass());
		assertTrue(texts(home), texts(home).contains("Speakers\n"));
	}

	@Test
	public void gridWithMessagesShowsTheLatestAlertAndOpensIt() throws Exception {
		// Layout 3 still uses the grid activity, but with the message panel showing the newest
		// alert.
		Activity home = homeWithLayout(3);
		assertEquals(DashboardGridActivity.class, home.getClass());
		View panel = home.findViewById(R.id.dashboard_message_container);
		// The message loads after the screen starts, so the test waits for a subject before
		// checking visibility.
		waitFor(() -> ((TextView) home.findViewById(R.id.message_subject)).getText().length() > 0);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("Welcome to Example Expo 2015", ((TextView) home.findViewById(R.id.message_subject)).getText().toString());
		assertEquals("Doors open at 9am in Hall 3.", ((TextView) home.findViewById(R.id.message_body)).getText().toString());

		tap(panel);
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
		// The started intent carries the alert's id, 10001, as entity_id.
		assertEquals(10001L, next.getLongExtra("entity_id", -1));
	}

	@Test
	public void tabsDashboardShowsFeaturedThenModulesThenMore() throws Exception {
		Activity home = homeWithLayout(2);
		assertEquals(DashboardTabsActivity.class, home.getClass());
		// Robolectric's TabHost keeps the added tab specs to itself instead of adding their indicators to
		// the TabWidget: read the indicators from the specs.
		Field specs = ShadowTabHost.class.getDeclaredField("tabSpecs");
		// The tabSpecs field is private to the shadow, so it is opened reflectively before
		// reading.
		specs.setAccessible(true);
		StringBuilder labels = new StringBuilder();
		for (Object spec : (List<?>) specs.get(shadowOf(((TabActivity) home).getTabHost()))) {
			labels.append(texts(shadowOf((TabHost.TabSpec) spec).getIndicatorAsView()));
		}
		// Tab order is the featured Home tab, then one tab per module, then More.
		assertEquals("Home\nAbout\nSpeakers\nSchedule\nMore\n", labels.toString());

		// The More tab's content is an intent. Building it into a NavigationListActivity lists the
		// modules the tabs leave out, starting with Exhibitors.
		Intent more = shadowOf(shadowOf(((TabActivity) home).getTabHost()).getSpecByTag("tab_more")).getContentAsIntent();
		Activity overflow = Robolectric.buildActivity(NavigationListActivity.class, more).setup().get();
		assertTrue(texts(overflow), texts(overflow).startsWith("More\nExhibitors\nMy Exhibitors\n"));
	}

	@Test
	public void splitDashboardShowsTheModuleGrid() throws Exception {
		Activity home = homeWithLayout(5);
		assertEquals(DashboardSplitBackgroundActivity.class, home.getClass());
		assertTrue(texts(home), texts(home).contains("About\nSpeakers\nSchedule\nExhibitors\n"));
		// The split layout's grid opens Speakers in the same way as the plain grid.
		assertEquals(SpeakerListActivity.class, openModule(home, "Speakers").getClass());
	}

	@Test
	public void tileDashboardShowsATilePerModule() throws Exception {
		// Layout 1007 selects tiles: 27 children in the flow layout, the second of which (index 1)
		// opens the speaker list.
		Activity home = homeWithLayout(1007);
		assertEquals(DashboardTileActivity.class, home.getClass());
		ViewGroup tiles = (ViewGroup) home.findViewById(R.id.dashboard_flowLayout);
		assertEquals(27, tiles.getChildCount());
		tap(tiles.getChildAt(1));
		assertEquals(SpeakerListActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	/** The home screen a configuration chooses. */
	private static Intent homeIntentFor(JSONObject config) {
		// Builds AppConfig straight from the JSON, so neither a launch nor the stored config is
		// involved.
		return new AppConfig(config).getWidgets().getHomeActivityIntent(app(), true);
	}

	@Test
	public void theConfigurationChoosesTheHomeScreen() throws Exception {
		// Each pair is a layout number and the home it must choose: 1, 3 and 7 the grid, 2, 4 and
		// 6 tabs, 5 the split background, 1007 tiles.
		Object[][] layouts = {{1, DashboardGridActivity.class}, {3, DashboardGridActivity.class}, {7, DashboardGridActivity.class},
				{2, DashboardTabsActivity.class}, {4, DashboardTabsActivity.class}, {6, DashboardTabsActivity.class},
				{5, DashboardSplitBackgroundActivity.class}, {1007, DashboardTileActivity.class}};
		JSONObject config = packagedConfig();
		JSONObject dashboard = config.getJSONObject("widgets").getJSONObject("dashboard");
		// One config object is edited in place each round. Every resulting intent must also mark
		// itself as home and carry open_multievent_selector.
		for (Object[] layout : layouts) {
			dashboard.put("layout", layout[0]);
			Intent home = homeIntentFor(config);
			assertEquals("layout " + layout[0], ((Class<?>) layout[1]).getName(), home.getComponent().getClassName());
			assertTrue(home.getBooleanExtra("is_home", false));
			assertTrue(home.getBooleanExtra("open_multievent_selector", false));
		}
		// Without a layout number the grid is the default, while a layoutType of "tabs" chooses
		// the tabs home.
		dashboard.remove("layout");
		assertEquals(DashboardGridActivity.class.getName(), homeIntentFor(config).getComponent().getClassName());
		dashboard.put("layoutType", "tabs");
		assertEquals(DashboardTabsActivity.class.getName(), homeIntentFor(config).getComponent().getClassName());

		// Layout 1 would give the grid, yet with appId 2244141 set the chooser returns tiles, so
		// this appId overrides the layout number.
		dashboard.put("layout", 1);
		config.put("appId", 2244141);
		assertEquals(DashboardTileActivity.class.getName(), homeIntentFor(config).getComponent().getClassName());

		// useEventSelectorAsHomescreen chooses the selector over the dashboard while a
		// multieventselector widget is configured. Once that widget is removed, the dashboard
		// choice returns.
		config.getJSONObject("setup").put("useEventSelectorAsHomescreen", true);
		Intent selector = homeIntentFor(config);
		assertEquals(MultiEventSelectorActivity.class.getName(), selector.getComponent().getClassName());
		assertTrue(selector.getBooleanExtra("is_home", false));
		config.getJSONObject("widgets").remove("multieventselector");
		assertEquals(DashboardTileActivity.class.getName(), homeIntentFor(config).getComponent().getClassName());
	}

	/** The grid home, recording the searches it asks for: Robolectric's SearchManager finds no searchable activity, so shows no search dialog. */
	public static class SearchRecordingGrid extends DashboardGridActivity {
		/**
		 * Null until startSearch runs; it is read after the search button is tapped.
		 */
		Bundle searchAppData;

		@Override
		public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch) {
			// Stored before the super call, so the bundle is kept even though the system search
			// has nothing to show.
			searchAppData = appSearchData;
			super.startSearch(initialQuery, selectInitialQuery, appSearchData, globalSearch);
		}
	}

	@Test
	public void theSearchButtonSearchesTheWholeEvent() throws Exception {
		// Built from the stored config's home intent so the subclass receives the same extras as
		// the real grid.
		Intent homeIntent = DataStoreSingleton.getInstance(app()).getConfig(app(), false).getWidgets().getHomeActivityIntent(app());
		SearchRecordingGrid home = Robolectric.buildActivity(SearchRecordingGrid.class, homeIntent).setup().get();
		View search = home.findViewById(R.id.btn_title_search);
		assertEquals(View.VISIBLE, search.getVisibility());
		tap(search);
		// The app search data must carry search_target 0; a -1 here would mean the key was never
		// put.
		assertEquals(0, home.searchAppData.getInt("search_target", -1));
	}

	@Test
	public void anAvailableDataUpdateIsAnnouncedInTheBarAndFetchedFromIt() throws Exception {
		DashboardGridActivity home = (DashboardGridActivity) home();
		// The flags are written after launch, and checkForNotifications is called directly, so the
		// title bar is rechecked without a restart.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean("data_update_available", true).putString("data_update_version", "v2").commit();
		home.checkForNotifications();
		View notification = home.findViewById(R.id.btn_title_notification);
		assertEquals(View.VISIBLE, notification.getVisibility());
		// The button pulses for as long as it shows; Robolectric's looper, whose clock each frame
		// advances, would never be idle while it does: stop the pulse before anything idles it.
		notification.clearAnimation();
		tap(notification);
		// The tap opens a popup listing the update. Tapping its first TextView starts
		// DataUpdateWaitActivity with action 1 and version v2.
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals("There are updates available\n", texts(popup));
		tap(find(popup, TextView.class));
		Intent update = shadowOf(app()).getNextStartedActivity();
		assertEquals(DataUpdateWaitActivity.class.getName(), update.getComponent().getClassName());
		assertEquals(1, update.getIntExtra("com.allerio.android.EXTRA_ACTION", 0));
		assertEquals("v2", update.getStringExtra("com.allerio.android.EXTRA_VERSION"));
	}
}
