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
		StringBuilder shown = new StringBuilder();
		StartApp.texts(home.getWindow().getDecorView(), shown);
		assertTrue(shown.toString(), shown.toString().startsWith("Example Expo 2015\nAbout\nSpeakers\nSchedule\nExhibitors\n"));
		assertTrue(shown.toString(), shown.toString().endsWith("Places\nMy Places\n"));

		assertEquals(SpeakerListActivity.class, openModule(home, "Speakers").getClass());
	}
}
