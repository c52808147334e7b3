/*
 * Opens the grid home of a proofer build and follows the extra menu items that build adds. The
 * resources check lists the app's string resources, reset reports that there is nothing to reset,
 * and initialise starts the data update screen with action 2.
 */
package com.allerio.android.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;

import com.allerio.android.AppTestBase;
import com.allerio.android.R;
import com.allerio.android.activities.dashboard.DashboardGridActivity;
import com.allerio.android.activities.others.DataUpdateWaitActivity;
import com.allerio.android.activities.others.ResourcesCheckActivity;
import com.allerio.android.db.datastore.DataStoreSingleton;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The home screen's menu of a proofer build (the build flags are resources): the tools it adds. */
public class DeveloperMenuTest extends AppTestBase {

	/** The grid home of a proofer build. */
	public static class ProoferGrid extends DashboardGridActivity {
		/**
		 * Every resource lookup passes through SplashRoutingTest.withFlags with false and true,
		 * and those flags make this grid a proofer build.
		 */
		@Override
		public Resources getResources() {
			return SplashRoutingTest.withFlags(super.getResources(), false, true);
		}
	}

	private static Activity prooferHome() {
		// Uses the stored config's home intent so the subclass starts like the real grid.
		Intent homeIntent = DataStoreSingleton.getInstance(app()).getConfig(app(), false).getWidgets().getHomeActivityIntent(app());
		return Robolectric.buildActivity(ProoferGrid.class, homeIntent).setup().get();
	}

	@Test
	public void theResourcesCheckListsTheAppsStringsAndIcons() throws Exception {
		Activity home = prooferHome();
		shadowOf(home).clickMenuItem(R.id.menu_resources);
		Activity resources = next();
		assertEquals(ResourcesCheckActivity.class, resources.getClass());
		// The strings list is found by its view tag and must hold over 50 entries, one of them
		// pairing qrcode_label with its text.
		View strings = resources.getWindow().getDecorView().findViewWithTag("STRINGS");
		assertTrue(((ListView) strings).getAdapter().getCount() > 50);
		String shown = texts(strings);
		assertTrue(shown, shown.contains("qrcode_label\nQR codes\n"));
	}

	@Test
	public void resetAndInitialiseFromTheMenu() throws Exception {
		Activity home = prooferHome();
		shadowOf(home).clickMenuItem(R.id.menu_reset);
		assertEquals("Nothing to reset!", toast());

		shadowOf(home).clickMenuItem(R.id.menu_initialise);
		Intent initialise = shadowOf(app()).getNextStartedActivity();
		assertEquals(DataUpdateWaitActivity.class.getName(), initialise.getComponent().getClassName());
		// Initialise hands action 2 to the wait screen, whereas the update from the title bar
		// passed action 1.
		assertEquals(2, initialise.getIntExtra("com.allerio.android.EXTRA_ACTION", 0));
	}
}
