/*
 * Tests editing the signed-in visitor's profile from Find People: saving text and interests,
 * refusing a bad web address, confirming before networking is turned off, and uploading a picture.
 * Each test opens My Profile through findPeople and profile, acts on the screen, and then reads
 * visitor 501's record back from the shared server through alice. pickAMugShot stands in for the
 * gallery and the crop screen in turn by handing each started activity a result. It returns the
 * dialog that offers the upload.
 */
package com.allerio.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.allerio.android.R;
import com.allerio.android.activities.findpeople.FindPeopleFragmentActivity;
import com.allerio.android.activities.myprofile.MyProfileActivity;
import com.android_eg.camera.CropImage;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends SocialTestBase {

	@Before
	public void signIn() {
		signInAsAlice();
	}

	private static FindPeopleFragmentActivity findPeople() throws Exception {
		return searchFormShown(openModule(home(), "Find People"));
	}

	/** My Profile, opened from Find People's action bar as the user opens it. */
	private static MyProfileActivity profile(FindPeopleFragmentActivity findPeople) throws Exception {
		tap(findPeople.findViewById(R.id.btn_title_profile));
		return next();
	}

	/**
	 * Linear scan for visitor 501, or null if absent; getLong throws JSONException for a record
	 * without an id.
	 */
	private static JSONObject alice() throws Exception {
		JSONArray visitors = server.items("4403024", "visitors");
		for (int i = 0; i < visitors.length(); i++) {
			if (visitors.getJSONObject(i).getLong("id") == 501) {
				return visitors.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void viewEditAndSaveMyProfile() throws Exception {
		FindPeopleFragmentActivity findPeople = findPeople();
		MyProfileActivity profile = profile(findPeople);
		String shown = texts(profile);
		assertTrue(shown, shown.contains("Alice Smith\n"));
		assertTrue(shown, shown.contains("Acme Software Ltd\n"));
		EditText bio = (EditText) profile.findViewById(R.id.bio);
		assertEquals("Builds event apps and loves good coffee.", bio.getText().toString());

		// Non-ASCII letters check that the text reaches the server unchanged.
		bio.setText("Product manager for event apps in Łódź.");
		ListView list = (ListView) profile.findViewById(R.id.list_my_profile);
		// Tapping the Hardware row selects it, so the saved interests below include it.
		tapRow(list, "Hardware");
		tap(profile.findViewById(R.id.btn_ok));
		assertTrue(waitFor(profile::isFinishing));
		// A successful save returns RESULT_OK to the calling screen.
		assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());

		JSONObject saved = alice();
		assertEquals("Product manager for event apps in Łódź.", saved.getString("fullDescription"));
		assertEquals("[{\"name\":\"Cloud\"},{\"name\":\"Hardware\"},{\"name\":\"Mobile\"}]", saved.getJSONArray("interests").toString());
		// The company name is untouched by the save.
		assertEquals("Acme Software Ltd", saved.getString("companyName"));
	}

	@Test
	public void withoutSearchByInterestASaveKeepsTheSavedInterests() throws Exception {
		JSONObject config = packagedConfig();
		// The packaged configuration is changed in memory and installed before the profile opens,
		// so the screen reads the new setting.
		config.getJSONObject("widgets").getJSONObject("findpeople").put("searchByInterest", false);
		useConfig(config);
		String interests = alice().getJSONArray("interests").toString();
		assertTrue(interests, interests.contains("Cloud"));
		MyProfileActivity profile = profile(findPeople());
		tap(profile.findViewById(R.id.btn_ok));
		assertTrue(waitFor(profile::isFinishing));
		// With interest search off, saving an untouched profile leaves the interests identical,
		// compared as serialised JSON.
		assertEquals(interests, alice().getJSONArray("interests").toString());
	}

	@Test
	public void aBadWebAddressIsRefusedAndTurningNetworkingOffAsksFirst() throws Exception {
		FindPeopleFragmentActivity findPeople = findPeople();
		MyProfileActivity profile = profile(findPeople);
		// The web address field is found by its tag rather than an id.
		EditText www = (EditText) profile.getWindow().getDecorView().findViewWithTag("www");
		www.setText("not a web address");
		tap(profile.findViewById(R.id.btn_ok));
		// An invalid address is refused with a toast and the screen stays open.
		assertEquals(app().getString(R.string.error_invalid_web_url), toast());
		assertTrue(!profile.isFinishing());

		www.setText("127.0.0.1:18093/www/alice");
		((CheckBox) profile.findViewById(R.id.enable_networking)).setChecked(false);
		tap(profile.findViewById(R.id.btn_ok));
		// Unchecking networking makes OK ask first; the save runs only after the positive button.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.profile_disable_networking), shadowOf(ask).getTitle().toString());
		tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(waitFor(profile::isFinishing));
		// Networking off is stored on the server as showMe false.
		assertEquals(false, alice().getBoolean("showMe"));
		assertEquals("http://127.0.0.1:18093/www/alice", alice().getJSONObject("contact").getString("www"));

		// Back in Find People, the search gives way to a request to switch networking on.
		returnResult(findPeople, profile);
		assertTrue(waitFor(() -> texts(findPeople).contains(app().getString(R.string.profile_msg_update) + app().getString(R.string.profile_msg_enable))));
		// The shared server keeps this record across tests, so showMe is set back to true and
		// username and password fields are put on it.
		server.put("4403024", "visitors", alice().put("username", "alice@example.com").put("password", "alice").put("showMe", true));
	}

	/** Picks a picture from the gallery and crops it; returns the dialog that offers the upload. */
	private static Dialog pickAMugShot(MyProfileActivity profile) throws Exception {
		// The tappable area is the photo's parent; item 1 of the chooser is the gallery, which
		// starts an ACTION_PICK activity for result.
		tap((View) profile.findViewById(R.id.photo).getParent());
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		// The gallery hands back a picture.
		File picture = new File(app().getCacheDir(), "picked.png");
		// A 320 by 240 PNG is written to the cache directory and closed by try-with-resources
		// before its file Uri is handed back as the pick result.
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The crop screen the app starts writes the picture to its "output" Uri and hands back its result.
		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		// A real CropImage is built from the app's own intent and set up, and its result is passed
		// back to the profile screen.
		returnResult(profile, crop.intent, Robolectric.buildActivity(CropImage.class, crop.intent).setup().get());
		// Once the crop result is handled, the upload dialog is the latest dialog.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void uploadAMugShotFromTheGallery() throws Exception {
		MyProfileActivity profile = profile(findPeople());
		tap(pickAMugShot(profile).findViewById(R.id.mugshot_upload));
		assertTrue(waitFor(() -> "Upload succesful".equals(toast())));
		// The uploaded file's URL carries the visitor's id and is saved in the record; the photo
		// view holds the same URL as its tag.
		assertTrue(alice().getString("mugShotUrl"), alice().getString("mugShotUrl").startsWith("http://127.0.0.1:18093/uploads/mugshot-501-"));
		assertTrue(((ImageView) profile.findViewById(R.id.photo)).getTag().toString().startsWith("http://127.0.0.1:18093/uploads/mugshot-501-"));

		// Without a network the upload says so and fails.
		online(false);
		tap(pickAMugShot(profile).findViewById(R.id.mugshot_upload));
		assertTrue(waitFor(() -> "Upload failed".equals(toast())));
		assertTrue(ShadowToast.showedCustomToast(app().getString(R.string.msg_requires_network), R.id.text));
	}
}
