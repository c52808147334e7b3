/*
 * Checks that the launcher, with a guest going on where sign-in is asked, lands on the dashboard
 * grid listing the packaged configuration's modules, and that a tap on Speakers opens the speaker
 * list.
 */
package com.allerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.allerio.android.activities.dashboard.DashboardGridActivity;
import com.allerio.android.activities.speakers.SpeakerListActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void launcherReachesTheDashboardWithTheConfiguredModules() throws Exception {
		Activity home = home();
		assertEquals(DashboardGridActivity.class, home.getClass());
		String shown = texts(home);
		// Only the head and tail of the module list are pinned, so modules between them can
		// change.
		assertTrue(shown, shown.startsWith("Example Expo 2015\nAbout\nSpeakers\nSchedule\nExhibitors\n"));
		assertTrue(shown, shown.endsWith("Places\nMy Places\n"));

		assertEquals(SpeakerListActivity.class, openModule(home, "Speakers").getClass());
	}
}
