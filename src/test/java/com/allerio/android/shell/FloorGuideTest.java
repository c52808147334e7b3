/*
 * Checks the Floor Guide module, which launches a separate app described by the applaunch widget.
 * With the package installed, a tap starts a view intent to the guide's URI; without it, a dialog
 * offers the store page. The launch factory is also driven directly on edited copies of the widget
 * config, covering typed extras, intent data, and requirements that make the factory return null
 * and the home screen drop the entry.
 */
package com.allerio.android.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.allerio.android.AppTestBase;
import com.allerio.android.db.config.widgets.AppLaunchConfig;
import com.allerio.android.utils.intents.AppLaunchIntentFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FloorGuideTest extends AppTestBase {

	private static void tapFloorGuide(Activity home) {
		tapRow(home, "Floor Guide");
	}

	@Test
	public void floorGuideOpensTheInstalledGuideApp() throws Exception {
		PackageInfo guide = new PackageInfo();
		guide.packageName = "com.example.floorguide";
		// Registering the package with the shadow package manager is what makes the guide count as
		// installed.
		shadowOf(app().getPackageManager()).installPackage(guide);
		Activity home = home();
		tapFloorGuide(home);
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("exampleguide://event/4403024", open.getDataString());
		assertEquals("eventapp", open.getStringExtra("source"));
	}

	@Test
	public void floorGuideWithoutTheAppOffersItsStorePage() throws Exception {
		Activity home = home();
		tapFloorGuide(home);
		// No activity starts when the app is missing; the dialog appears instead.
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
		AlertDialog notFound = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Install the Floor Guide app to use this feature.", shadowOf(notFound).getMessage().toString());
		tap(notFound.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent market = shadowOf(app()).getNextStartedActivity();
		assertEquals("market://details?id=com.example.floorguide", market.getDataString());
	}

	@Test
	public void theLaunchFollowsTheConfiguredDataAndRequirements() throws Exception {
		JSONObject config = packagedConfig().getJSONObject("widgets").getJSONObject("applaunch");
		// Each extra declares its type. The int, float and bool values are parsed ("TRUE" reads as
		// true), while an extra whose value doesn't parse as its type ("x" as long) is left out
		// and the launch still gets an intent.
		config.put("androidAdditionalData", "<data><requirement><name>api</name><value>14</value></requirement>"
				+ "<extra><name>hall</name><value>3</value><type>int</type></extra>"
				+ "<extra><name>zoom</name><value>1.5</value><type>float</type></extra>"
				+ "<extra><name>guest</name><value>TRUE</value><type>bool</type></extra>"
				+ "<extra><name>broken</name><value>x</value><type>long</type></extra></data>");
		Intent launch = new AppLaunchIntentFactory().getIntent(app(), new AppLaunchConfig(config));
		assertEquals(3, launch.getIntExtra("hall", 0));
		assertEquals(1.5f, launch.getFloatExtra("zoom", 0), 0);
		assertTrue(launch.getBooleanExtra("guest", false));
		assertFalse(launch.hasExtra("broken"));
		assertEquals("com.example.floorguide", launch.getStringExtra(AppLaunchIntentFactory.INTENT_EXTRA_PACKAGENAME));

		// With androidIntentData set to tel:123, the built intent carries no data.
		config.put("androidIntentData", "tel:123");
		assertEquals(null, new AppLaunchIntentFactory().getIntent(app(), new AppLaunchConfig(config)).getData());


		// An api requirement of 99, or a feature requirement of nfc, makes the factory return
		// null. With the nfc form installed in the whole config, home shows no Floor Guide entry.
		config.put("androidAdditionalData", "<data><requirement><name>api</name><value>99</value></requirement></data>");
		assertEquals(null, new AppLaunchIntentFactory().getIntent(app(), new AppLaunchConfig(config)));
		config.put("androidAdditionalData", "<data><requirement><name>feature</name><value>nfc</value></requirement></data>");
		assertEquals(null, new AppLaunchIntentFactory().getIntent(app(), new AppLaunchConfig(config)));

		JSONObject whole = packagedConfig();
		whole.getJSONObject("widgets").put("applaunch", config);
		useConfig(whole);
		assertFalse(texts(home()).contains("Floor Guide"));
	}
}
