/*
 * Drives visitor sign-in and sign-out through the settings and login screens as a user would. It
 * then checks the stored credentials, the push alias, the visitor's rows in the app database and
 * what the server holds. click, summary, signIn and loginAsked do under Robolectric what taps and
 * the activity-for-result round trip do on a device. signIn taps the sign_in preference, builds
 * the LoginActivity from the intent the settings requested, submits, and waits until the screen
 * either finishes or re-enables its button. It then hands a success back to the settings.
 * serverFavourites lists the server's favourites for one visitor, and OfflineFavouritesTest reuses
 * it.
 */
package com.allerio.android.data;

import static com.allerio.android.data.DataSyncTest.TENANT;
import static com.allerio.android.data.DataSyncTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.StartApp;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.activities.others.PreferencesActivity;
import com.allerio.android.db.datastore.DataStoreSingleton;
import com.allerio.android.net.LoginManager;
import com.allerio.android.services.ffq.FireAndForgetQueueService;
import com.allerio.android.utils.RequestQueue;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Visitor sign-in and sign-out from the settings, guest mode, and what they do to the visitor's data. */
public class LoginTest extends DataTestBase {

	/** Taps a preference of the settings screen as the user does. */
	static void click(PreferenceActivity settings, String key) {
		// Throws if the key is not on the screen, for example sign_out while nobody is signed in.
		Preference p = settings.findPreference(key);
		p.performClick(settings.getPreferenceScreen());
		// Idling the main looper runs what the click posted, such as a started screen or a dialog,
		// before the caller looks for it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String summary(PreferenceActivity settings, String key) {
		Preference p = settings.findPreference(key);
		// Null both when the preference is absent and when it has no summary.
		return p == null || p.getSummary() == null ? null : p.getSummary().toString();
	}

	/** Opens the sign-in screen from the settings and signs in; returns the login screen (finished on success). */
	static LoginActivity signIn(PreferencesActivity settings, String user, String password) throws Exception {
		click(settings, "sign_in");
		// The login screen is built from the very intent the settings requested, so it gets the
		// same extras.
		Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
		submitLogin(login, user, password);
		// Success finishes the screen and failure re-enables login_button, so either way the
		// server has answered before this returns.
		waitFor(() -> login.isFinishing() || login.findViewById(R.id.login_button).isEnabled());
		if (login.isFinishing()) {
			// Only a finished login passes its result to the settings; on failure the settings
			// hear nothing.
			returnResult(settings, request, login);
		}
		return login;
	}

	/** The sign-in request a screen has made, or null. */
	static Intent loginAsked(Activity screen) {
		// Pops each started-for-result intent and skips those for other screens; they are
		// consumed, so a later call sees only newer requests.
		for (ShadowActivity.IntentForResult i; (i = shadowOf(screen).getNextStartedActivityForResult()) != null;) {
			if (new ComponentName(app(), LoginActivity.class).equals(i.intent.getComponent())) {
				return i.intent;
			}
		}
		return null;
	}

	/** Server ids of the visitor's favourite exhibitors there. */
	static String serverFavourites(long visitor) throws Exception {
		JSONArray all = server.items(TENANT, "favouriteexhibitors");
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < all.length(); i++) {
			// optLong gives 0 for a record with no visitor, so such a record never matches a
			// visitor id such as 501.
			if (all.getJSONObject(i).optLong("visitor") == visitor) {
				ids.append(all.getJSONObject(i).getJSONObject("exhibitor").getLong("id")).append('\n');
			}
		}
		return ids.toString();
	}

	@Test
	public void aVisitorSignsInFromTheSettingsAndGetsHerDataWhileHerLocalFavouritesGoUp() throws Exception {
		Activity home = restart();
		// An event whose push has taken off: the alias follows who is signed in.
		UAirship.takeOff(app(), AirshipConfigOptions.loadDefaultOptions(app()));
		// A favourite marked before signing in.
		DataStoreSingleton.getInstance(app()).getDB().favorite(app(), "exhibitors", 2002, 4403024, true);
		PreferencesActivity settings = openModule(home, "Settings");
		assertNotNull(settings.findPreference("sign_in"));
		assertNull(settings.findPreference("sign_out"));

		// The spaces around the user name are trimmed: the stored username below has none.
		LoginActivity login = signIn(settings, " alice@example.com ", "alice");
		assertTrue(login.isFinishing());
		assertEquals(LoginActivity.LOGIN_RESULT_AUTHENTICATED, shadowOf(login).getResultCode());
		LoginManager.LoginCredentials me = LoginManager.getVisitorCredentials(app());
		assertEquals("alice@example.com", me.getUsername());
		assertEquals("Ms Alice Smith", me.getName());
		assertEquals("Delegate", me.getVisitorGroupName());
		assertEquals(501, me.getUserId());
		// The alias joins event 4403024 and user 501 with an underscore.
		assertEquals("4403024_501", PushManager.shared().getAlias());
		// Stored encrypted, under the event's namespace.
		String stored = prefs().getString(TENANT + "_visitor_pass", "");
		assertTrue(stored.length() > 0 && !stored.contains("alice"));

		// 2001 was already on the server; 2002, marked before sign-in, has been sent up.
		assertEquals("2001\n2002\n", serverFavourites(501));
		assertEquals("2001\n2002\n", rows("SELECT exhibitor FROM favouriteexhibitors ORDER BY exhibitor"));
		assertEquals("4001\n", rows("SELECT relatedSession FROM agendaitems"));
		assertEquals("11001\n", rows("SELECT id FROM meetings"));
		// Her messages arrive after the other data, so the test waits for message 10002.
		waitFor(() -> rows("SELECT id FROM messages WHERE id=10002").length() > 0);
		assertEquals("Hello from Globex\n", rows("SELECT subject FROM messages WHERE id=10002"));
		// The local favourite went to the server directly, so nothing waits in the favourites
		// queue.
		assertTrue(new RequestQueue(app(), "fav_exhibitors").isEmpty());

		// The settings come back showing who is signed in.
		assertEquals(app().getString(R.string.login_success), toast());
		PreferencesActivity again = next();
		// The sign_out entry now names the user, and sign_in is gone.
		assertEquals("Signed in as: alice@example.com", summary(again, "sign_out"));
		assertNull(again.findPreference("sign_in"));
	}

	@Test
	public void aWrongPasswordOrAMissingNameSignsNobodyIn() throws Exception {
		PreferencesActivity settings = openModule(restart(), "Settings");
		LoginActivity login = signIn(settings, "alice@example.com", "wrong");
		// A wrong password keeps the screen open with its button usable again, and no meetings are
		// fetched.
		assertFalse(login.isFinishing());
		assertTrue(login.findViewById(R.id.login_button).isEnabled());
		assertEquals(app().getString(R.string.login_failed), toast());
		assertNull(LoginManager.getVisitorCredentials(app()));
		assertEquals("", rows("SELECT id FROM meetings"));

		((EditText) login.findViewById(R.id.username)).setText("   ");
		tap(login.findViewById(R.id.login_button));
		// A name made only of spaces gets its own message, not the one for a failed login.
		assertEquals(app().getString(R.string.login_invalid_username), toast());
		assertTrue(login.findViewById(R.id.login_button).isEnabled());

		// Back leaves the screen, telling the settings that nobody signed in.
		login.onBackPressed();
		assertEquals(LoginActivity.LOGIN_RESULT_CANCELLED, shadowOf(login).getResultCode());
	}

	@Test
	public void signingOutFromTheSettingsForgetsTheVisitorAndHerData() throws Exception {
		PreferencesActivity settings = openModule(restart(), "Settings");
		signIn(settings, "alice@example.com", "alice");
		waitFor(() -> rows("SELECT id FROM messages WHERE id=10002").length() > 0);
		PreferencesActivity signedIn = next();
		// Drains the services started so far, so the queue services run below come from the
		// sign-out.
		startedServices();

		click(signedIn, "sign_out");
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Sign-out asks for confirmation first; nothing is cleared until the positive button is
		// pressed and the looper idles.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertNull(LoginManager.getVisitorCredentials(app()));
		// The stored username is left as an empty string, not removed.
		assertEquals("", prefs().getString(TENANT + "_visitor_uname", null));
		assertEquals("", rows("SELECT exhibitor FROM favouriteexhibitors"));
		assertEquals("", rows("SELECT id FROM agendaitems"));
		assertEquals("", rows("SELECT id FROM meetings"));
		// Her messages go; the event's alerts stay.
		assertEquals("10001\n", rows("SELECT id FROM messages"));
		// The server hears of it; the settings come back offering to sign in.
		for (Intent i : startedServices(FireAndForgetQueueService.class)) {
			run(i);
		}
		// Once the queue services have run, the server has received a record with actiontype=3001.
		assertTrue(String.join("\n", server.activityLog()).contains("actiontype=3001"));
		PreferencesActivity signedOut = next();
		assertNotNull(signedOut.findPreference("sign_in"));
		assertNull(signedOut.findPreference("sign_out"));
	}

	@Test
	public void theHomeScreenAsksOnceAGuestGoesOnAndTheSignInScreenOffersRegisterAndAForgottenPassword() throws Exception {
		Activity home = StartApp.launch();
		// goOnAsGuest returns the login screen the home screen opened; choosing guest finishes it
		// and keeps home open.
		LoginActivity login = (LoginActivity) StartApp.goOnAsGuest(home);
		assertTrue(LoginManager.isGuestModeEnabled());
		assertTrue(login.isFinishing());
		assertFalse(home.isFinishing());
		assertEquals(View.VISIBLE, login.findViewById(R.id.section_pleaseRegister).getVisibility());
		// The registration link points at the test server's register page.
		assertEquals("http://127.0.0.1:18093/www/register", ((TextView) login.findViewById(R.id.label_registrationUrl)).getUrls()[0].getURL());
		tap(login.findViewById(R.id.forgot_password));
		Intent page = shadowOf(login).getNextStartedActivity();
		assertEquals("http://127.0.0.1:18093/login/forgottenpassword.jsp?appId=4403024", page.getDataString());
		// Fetches the forgotten-password page itself to check that it serves a form with an email
		// field.
		try (InputStream in = new URL(page.getDataString()).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("name=\"email\""));
		}

		// A guest is not asked again; signing out ends guest mode.
		assertNull(loginAsked(restart()));
		LoginManager.signOut(app(), false, false);
		// After signOut a new launch asks again, so goOnAsGuest finds a login screen.
		assertNotNull(StartApp.goOnAsGuest(StartApp.launch()));
	}
}
