package com.allerio.android.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;

import com.allerio.android.AppTestBase;
import com.allerio.android.R;
import com.allerio.android.activities.dashboard.DashboardGridActivity;
import com.allerio.android.activities.others.DataUpdateWaitActivity;
import com.allerio.android.activities.others.ProoferAppSelection;
import com.allerio.android.activities.others.SplashActivity;
import com.allerio.android.db.datastore.DataStoreSingleton;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Where the splash screen goes, for the kinds of build (the build flags are resources) and with or without the database. */
public class SplashRoutingTest extends AppTestBase {

	/** Resources as a build with these flags has them. */
	static Resources withFlags(Resources resources, boolean development, boolean proofer) {
		return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
			@Override
			public boolean getBoolean(int id) {
				return id == R.bool.development ? development : id == R.bool.proofer_available ? proofer : super.getBoolean(id);
			}
		};
	}

	/** The splash of a development build, which loads the packaged data version when it has no database yet. */
	public static class DevelopmentSplash extends SplashActivity {
		@Override
		public Resources getResources() {
			return withFlags(super.getResources(), true, false);
		}
	}

	/** The splash of a proofer build, which lets a CMS user choose the event. */
	public static class ProoferSplash extends SplashActivity {
		@Override
		public Resources getResources() {
			return withFlags(super.getResources(), false, true);
		}
	}

	/** Starts that splash screen and returns where it goes. */
	private static Intent splash(Class<? extends SplashActivity> build) throws Exception {
		Robolectric.buildActivity(build).setup();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	private static boolean hasDatabase() {
		return !DataStoreSingleton.getInstance(app()).getDB().needsCreateOrUpgrade();
	}

	@Test
	public void aDevelopmentBuildLoadsThePackagedDataOnItsFirstStartOnly() throws Exception {
		Intent first = splash(DevelopmentSplash.class);
		assertEquals(DataUpdateWaitActivity.class.getName(), first.getComponent().getClassName());
		assertEquals(2, first.getIntExtra("com.allerio.android.EXTRA_ACTION", 0));
		assertEquals("v1", first.getStringExtra("com.allerio.android.EXTRA_VERSION"));

		assertTrue(hasDatabase());
		Intent second = splash(DevelopmentSplash.class);
		assertEquals(DashboardGridActivity.class.getName(), second.getComponent().getClassName());
		assertTrue(second.getBooleanExtra("is_home", false));
	}

	@Test
	public void aProoferBuildOpensTheEventChoiceUntilACmsUserHasLoggedIn() throws Exception {
		Intent first = splash(ProoferSplash.class);
		assertEquals(ProoferAppSelection.class.getName(), first.getComponent().getClassName());
		assertTrue(hasDatabase());
		Intent again = splash(ProoferSplash.class);
		assertEquals(ProoferAppSelection.class.getName(), again.getComponent().getClassName());
		assertTrue(again.getBooleanExtra("is_home", false));
	}
}
